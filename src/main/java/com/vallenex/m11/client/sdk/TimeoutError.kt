package com.vallenex.m11.client.sdk

/*
 *  TimeoutError defines the `ERR_TIMEOUT` error.
 */
open class TimeoutError(message: String?, data: Map<String, Any?>?, cause: Throwable? = null, val requestTimeout: Long = (data?.get("request_timeout") as? Long) ?: -1L): ResponseError(message, ErrorCode.ERR_TIMEOUT, data, cause)
