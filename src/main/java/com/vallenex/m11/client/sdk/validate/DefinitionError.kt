/*
 * Reports a faulty definition as an SDKError whose message is prefixed with the definition type
 * and whose code defaults to ERR_DEFINITION.
 */
package com.vallenex.m11.client.sdk.validate

import com.vallenex.m11.client.sdk.ErrorCode
import com.vallenex.m11.client.sdk.SDKError

/**
 * Error during validation of any part of definition
 */
open class DefinitionError internal constructor(
    message: String,
    val definitionType: String,
    errorCode: ErrorCode = ErrorCode.ERR_DEFINITION,
    cause: Throwable? = null
) :
    SDKError("Definition of '$definitionType' - $message", errorCode, cause) {

    companion object {

        fun throwDefinition(
            message: String,
            definitionType: String,
            inner: Throwable? = null
        ): Nothing {
            // Returns Nothing, so it can end an expression branch; the error code always stays the
            // default.
            throw DefinitionError(message, definitionType, cause = inner)
        }
    }
}
