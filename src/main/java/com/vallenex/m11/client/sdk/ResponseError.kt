/*
 * Turns any Throwable into an SDK error while letting cancellation through untouched. Existing
 * SDKErrors are returned as they are. Ktor timeout exceptions become TimeoutError, and everything
 * else becomes ResponseError. Both get synthetic response data with status -1, since no HTTP
 * response exists.
 */
package com.vallenex.m11.client.sdk

import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.HttpRequestTimeoutException
import java.util.concurrent.CancellationException

open class ResponseError(
    message: String? = null,
    code: ErrorCode,
    data: Map<String, Any?>? = null,
    cause: Throwable? = null,
    val isClientError: Boolean = cause != null && Errors.isClientError(cause)
) : SDKError(getResponseErrorMessage(message, data), code, cause) {
    /**
     * Keys in data come after "code" in the sum, so a "code" entry in data replaces the error code
     * name.
     */
    val response: Map<String, Any?> = mapOf("code" to code.name) + data.orEmpty()
    /**
     * This is empty when data is null or its "url" is not a String.
     */
    val requestUrl: String = data?.get("url") as? String ?: ""

    companion object {
        fun wrap(error: Throwable, url: String = "", requestTimeout: Long = -1): Throwable {
            // A CancellationException is returned unchanged rather than wrapped.
            return if (error is CancellationException) {
                error
            } else {
                makeSdkError(error, url, requestTimeout)
            }
        }

        private fun makeSdkError(error: Throwable, url: String = "", requestTimeout: Long) =
            when (error) {
                is SDKError -> error
                is ConnectTimeoutException, is HttpRequestTimeoutException, is SocketTimeoutException -> {
                    TimeoutError(error.message, getResponseErrorData(error, url, requestTimeout), error)
                }
                else -> ResponseError(error.message, getResponseErrorCode(error), getResponseErrorData(error, url), error)
            }

        /**
         * filterValues removes "request_timeout" when it is null, which happens on the
         * ResponseError path. The timeout path always passes a Long, which is -1 unless a timeout
         * was given.
         */
        private fun getResponseErrorData(error: Throwable, url: String, requestTimeout: Long? = null): Map<String, Any?> = mapOf(
            "body" to emptyMap<String, Any>(),
            "headers" to emptyMap<String, Any>(),
            "status" to -1,
            "statusText" to (error.message ?: "$error"),
            "redirected" to false,
            "url" to url,
            "request_timeout" to requestTimeout
        ).filterValues { it != null }
    }
}
