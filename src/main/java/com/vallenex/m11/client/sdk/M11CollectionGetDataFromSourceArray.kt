package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Retrieves and combines data from multiple source items concurrently.
 *
 * @param scope Coroutine scope for concurrent execution
 * @param source Array of source specifications to resolve
 * @param args Arguments to pass to each source retrieval
 * @param bindings Configuration bindings
 * @param options Additional options for source retrieval
 *
 * @return List - Combined collection data from all sources
 */
suspend fun M11Collection.getDataFromSourceArray(scope: CoroutineScope, source: List<Any?>, args: Any?, bindings: Any?, options: Map<String, Any?>): List<Any?> =
    source.map { scope.async { getDataFromSourceItem(args, it, bindings, options) } }
        .awaitAll().flatMap { when (it) {
            is List<*> -> it
            else -> listOf(it)
        } }
