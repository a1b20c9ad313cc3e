/*
 * Signals an invalid state as an SDKError with ERR_ILLEGAL_STATE.
 */
package com.vallenex.m11.client.sdk

class IllegalStateError(
    message: String,
) : SDKError(
    message = message,
    code = ErrorCode.ERR_ILLEGAL_STATE,
    cause = null,
)
