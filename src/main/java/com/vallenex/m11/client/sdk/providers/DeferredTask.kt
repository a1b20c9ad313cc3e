/*
 * Wraps a CompletableDeferred by delegation, carrying the request options alongside the result.
 */
package com.vallenex.m11.client.sdk.providers

import kotlinx.coroutines.CompletableDeferred

internal class DeferredTask<T>(
    deferred: CompletableDeferred<T>,
    val options: Map<String, Any?>?,
) : CompletableDeferred<T> by deferred
