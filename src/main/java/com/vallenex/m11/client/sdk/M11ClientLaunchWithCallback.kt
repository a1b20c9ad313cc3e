/*
 * Runs a suspend block in async, wraps its value or failure in M11Result, delivers that result to
 * an optional callback on Dispatchers.Main, and returns the Deferred as a Job.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.models.M11Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

    internal fun CoroutineScope.launchWithCallback(
        functionName: String? = null,
        block: suspend CoroutineScope.() -> Any?,
        callback: ((res: M11Result<Any?>) -> Unit)?
    ): Job {
        return async {
            try {
                if (functionName != null) Logger.debug("M11Client.$functionName start!")
                // The !! turns a null block result into a thrown exception, which the catch below
                // handles as a failure.
                val res = M11Result<Any?>(block()!!)
                // If the callback throws, the catch below calls it again with a failure.
                callback?.let { withContext(Dispatchers.Main) { it(res) } }
                if (functionName != null) Logger.debug("M11Client.$functionName end!")
                res
            } catch (e: Throwable) {
                val errorRes = M11Result<Any?>(M11Result.createFailure2(e))
                // Cancellations are returned silently, without logging or notifying the callback
                if (!Errors.isCancel(e)) {
                    Logger.e("M11Client.$functionName FAILED!" to e)
                    withContext(Dispatchers.Main) { callback?.invoke(errorRes) }
                }
                errorRes
            }
        }
    }
