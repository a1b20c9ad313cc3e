package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Requests nested collections for multiple items concurrently.
 *
 * @param scope Coroutine scope for concurrent execution
 * @param data Array of items to request nested data for
 * @param opts Options for nested collection requests
 *
 * @return List - Array of nested collection data
 */
suspend fun M11Collection.requestNestedResults(scope: CoroutineScope, data: Iterable<Any?>, opts: Map<String, Any?>?): List<Any?> =
    data.map { scope.async { requestNestedItem(opts, it) } }.awaitAll()
