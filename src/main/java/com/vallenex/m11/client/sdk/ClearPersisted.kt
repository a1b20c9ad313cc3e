/*
 * Unsets every key of persisted from _storage; the Boolean values are ignored.
 */
package com.vallenex.m11.client.sdk

internal suspend fun Session.clearPersisted(persisted: Map<String, Boolean>) {
    persisted.keys.forEach { _storage.unset(it) }
}
