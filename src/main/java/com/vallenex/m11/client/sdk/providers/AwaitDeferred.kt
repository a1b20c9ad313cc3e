/*
 * Suspends until the given deferred task completes, then returns its result.
 */
package com.vallenex.m11.client.sdk.providers

internal suspend fun awaitDeferred(deferred: DeferredTask<Any?>): Any? = deferred.await()
