package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Requests nested data for multiple source items concurrently.
 *
 * @param scope Coroutine scope for concurrent execution
 * @param source Array of source items to resolve and use for nested requests
 * @param nested Nested collection or definition
 * @param opts Options for the nested requests
 *
 * @return List - Array of nested collection data results
 */
suspend fun M11Collection.requestNestedFromSourceResults(scope: CoroutineScope, source: Iterable<Any?>, nested: Any?, opts: Map<String, Any?>?): List<Any?> =
    source.map { scope.async { requestNestedFromSourceItem(it, nested, opts) } }.awaitAll()
