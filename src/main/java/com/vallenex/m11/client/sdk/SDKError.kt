/*
 * Base SDK error whose message is prefixed with its ErrorCode.
 */
package com.vallenex.m11.client.sdk

abstract class SDKError(message: String?, val code: ErrorCode, cause: Throwable?) : Error("$code - $message", cause)
