/*
 * Marks a String key persisted and re-sets its stored data and expiry; List elements go to
 * persist, other types are ignored.
 */
package com.vallenex.m11.client.sdk

internal suspend fun Session.persistKey(key: Any) {
    when (key) {
        is List<*> -> key.forEach { persist(it as Any) }
        is String -> {
            persistedCollections.value[key] = true
            val recordObject = _storage.getRecord(key)
            val data = Utils.getByKey(recordObject, "data")
            // Without data the key stays marked but is not re-set.
            if (data != null) {
                set(key, data, Utils.toLong(Utils.getByKey(recordObject, "exp")))
            }
        }
    }
}
