package com.vallenex.m11.client.sdk

/*
 *  Add or remove a storage entry.
 */
internal suspend fun Session.setEntry(entry: Map<String, Any>, key: String) {
    // A missing "data" field removes the key, so an entry without data deletes rather than stores.
    entry["data"]?.also { _storage.set(key, it, Utils.toLong(entry["exp"])) } ?: run { _storage.unset(key) }
}
