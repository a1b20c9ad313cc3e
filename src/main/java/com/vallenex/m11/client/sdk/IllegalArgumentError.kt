/*
 * Signals an invalid argument as an SDKError with ERR_ILLEGAL_ARGUMENT.
 */
package com.vallenex.m11.client.sdk

class IllegalArgumentError(
    message: String,
) : SDKError(
    message = message,
    code = ErrorCode.ERR_ILLEGAL_ARGUMENT,
    cause = null,
)
