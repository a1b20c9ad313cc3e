/*
 * Awaits a deferred task under a time limit and ends the task by cancelling it or completing it
 * exceptionally when the wait fails, then clears the task's pending entry.
 */
package com.vallenex.m11.client.sdk.providers

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun runDeferredWithTimeout(timeoutMs: Long, deferred: DeferredTask<Any?>, id: String?) {
  try {
    withTimeout(timeoutMs) { awaitDeferred(deferred) }
  } catch (e: Throwable) {
    // A timeout throws TimeoutCancellationException, which is a CancellationException, so a 500 ms
    // limit that expires cancels the task rather than failing it.
    if (e is CancellationException) deferred.cancel(e) else deferred.completeExceptionally(e)
  } finally {
    // The pending entry is dropped on the main dispatcher whatever the outcome.
    id?.let { key ->
      withContext(Dispatchers.Main) { pending.remove(key) }
    }
  }
}
