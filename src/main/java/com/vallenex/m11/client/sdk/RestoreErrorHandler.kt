/*
 * Builds a callback failing originLock with err, skipping null errors, ones Errors.isCancel flags,
 * and already completed locks.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CompletableDeferred

internal fun restoreErrorHandler(originLock: CompletableDeferred<Any?>, keys: String): (err: Throwable?) -> Unit {
    return { err: Throwable? ->
        if (err != null && !Errors.isCancel(err) && originLock.isActive) {
            originLock.completeExceptionally(err)
        }
    }
}
