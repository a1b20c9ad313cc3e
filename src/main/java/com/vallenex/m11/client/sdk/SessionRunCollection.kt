/*
 * Requests one collection with empty arguments, awaits it, and releases its session lock even when
 * the request fails.
 */
package com.vallenex.m11.client.sdk

/*
 *  Run a Collection.
 */
internal suspend fun Session.runCollection(collection: Any?, options: Map<String, Any?>, collections: Any?) = try {
    m11Context.request(collection as String, emptyMap<String, Any>(), options, context = m11Context.suspendSupervisedContext()).await()
} finally {
    unlockCollection(collection, collections)
}
