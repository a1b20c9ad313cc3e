package com.vallenex.m11.client.sdk

/*
 *  SessionError defines the `ERR_SESSION` error.
 */
open class SessionError(message: String?, data: Map<String, Any?>?, cause: Throwable? = null) : ResponseError(message, ErrorCode.ERR_SESSION, data, cause)
