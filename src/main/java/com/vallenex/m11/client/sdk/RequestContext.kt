package com.vallenex.m11.client.sdk

/**
 * An object containing information about a request that was sent to the
 * backend.
 */
data class RequestContext(
    /**
     * The name of the service the call was for.
     */
    val service: String,

    /**
     * The name of the operation the call was for.
     */
    val operation: String,

    /**
     * The name of the collection the call was for (if any).
     */
    val collection: String,

    /**
     * The unserialized arguments of the call.
     */
    val args: Map<String, Any?>,

    /**
     * Any custom request options provided for the request.
     */
    val requestOptions: RequestOptions?,

    /**
     * Debug data, if any.
     */
    val debug: Map<String, Any?>
)
