package com.vallenex.m11.client.sdk

/**
 * Callers sharing a key await one request; the map entry is removed after any await finishes,
 * success or failure.
 */
internal suspend fun Session.assertRequest(key: String, newOptions: Map<String, Any?>, token: Set<String>): Any? {
    // Reuse an in-flight request for the same key if there is one
    val pending = pendingCollections.value[key]?.second ?: run {
        val p = m11Context.request(key, emptyMap(), newOptions, context = m11Context.suspendSupervisedContext())
        pendingCollections.value[key] = token to p
        p
    }
    return try {
        pending.await()
    } finally {
        pendingCollections.value.remove(key)
    }
}
