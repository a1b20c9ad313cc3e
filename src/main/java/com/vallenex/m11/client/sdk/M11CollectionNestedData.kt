/*
 * Requests nested data for every path concurrently in the caller's scope, one async task each, and
 * returns the results in the order of nestedPaths.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

suspend fun CoroutineScope.resolveNestedData(
    collection: M11Collection,
    nestedPaths: List<Any>,
    responseData: Any?,
    sourceNestedOptions: Options
): List<Any?> {
    return nestedPaths
        .map { path ->
            async {
                collection.requestNestedFromSourceAsync(path, responseData, sourceNestedOptions)
            }
        }
        .awaitAll()
}
