/*
 * Publishes a copy of _restoreLocks without restoreKey; absent keys leave its contents unchanged.
 */
package com.vallenex.m11.client.sdk

internal fun Session.releaseRestoreLock(restoreKey: String, options: Map<String, Any>) {
    val locks = _restoreLocks.value.toMutableMap()
    locks.remove(restoreKey)
    _restoreLocks.value = locks
}
