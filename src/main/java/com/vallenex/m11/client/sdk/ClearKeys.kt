/*
 * Unsets every listed key from _storage in turn; empty lists do nothing.
 */
package com.vallenex.m11.client.sdk

internal suspend fun Session.clearKeys(keys: List<String>) {
    keys.forEach { _storage.unset(it) }
}
