/*
 * Classifies throwables by SDK error type and reads the response map of a ResponseError, with
 * JvmName-renamed wrappers for Java callers.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.validate.ValidationError
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

object Errors {

    fun Throwable.isValidation(): Boolean {
        return this is ValidationError
    }

    fun Throwable.isSession(): Boolean {
        return this is SessionError
    }

    /**
     * A coroutine timeout is also a CancellationException, so it is excluded and only real
     * cancellations count.
     */
    fun Throwable.isCancel(): Boolean {
        return this is CancellationException && this !is TimeoutCancellationException
    }

    fun Throwable.response(): Map<String, Any?>? = (this as? ResponseError)?.response

    @JvmName("isCancelOf") fun isCancel(e: Throwable) = e.isCancel()
    @JvmName("isSessionOf") fun isSession(e: Throwable) = e.isSession()
    @JvmName("isClientErrorOf") fun isClientError(e: Throwable) = e.isClientError()
    @JvmName("responseOf") fun response(e: Throwable) = e.response()

    /**
     * Yields false for anything that is not a ResponseError, as well as when its flag is false.
     */
    fun Throwable.isClientError(): Boolean {
      return (this as? ResponseError)?.isClientError == true
    }

}
