/*
 * Describes an expected validation failure as an SDKError with code ERR_VALIDATION plus a
 * ValidationErrorData record of the offending value, its path, a keyword and parameters. The
 * companion factories fill that record for three cases: a wrong type, a violated limit option and
 * a dependency cycle.
 */
package com.vallenex.m11.client.sdk.validate

import com.vallenex.m11.client.sdk.ErrorCode
import com.vallenex.m11.client.sdk.SDKError

/**
 * Expected error during validation of service request
 */
open class ValidationError internal constructor(
    message: String,
    val data: ValidationErrorData,
    override val cause: Throwable? = null
) :
    SDKError(message, ErrorCode.ERR_VALIDATION, cause) {

    companion object {

        /**
         * The default message reads, for example, "Should be string but it is Int - 5"; a null
         * value gives "Should be string but it is null - null".
         */
        internal fun forType(
            data: Any?,
            path: String,
            type: String,
            message: String = "Should be $type but it is ${data?.let { it::class.simpleName }} - $data",
            cause: Throwable? = null
        ): ValidationError {
            return ValidationError(
                message = message,
                data = ValidationErrorData(
                    data = data,
                    path = path,
                    keyword = "type",
                    params = mapOf("type" to type)
                ),
                cause = cause
            )
        }

        /**
         * The name argument becomes the whole message, and the option value is stored under the
         * params key limit.
         */
        internal fun forOption(name:String, data: Any?, path: String, keyword: String, option: Any?): ValidationError {
            return ValidationError(
                message = name,
                data = ValidationErrorData(
                    data = data,
                    path = path,
                    keyword = keyword,
                    params = mapOf("limit" to option)
                ),
                cause = null
            )
        }

        internal fun forCyclicDependency(message: String, data: Any?): ValidationError {
            // A list such as [a, b, a] becomes the path a>b>a; any other value must be a String,
            // or the cast throws ClassCastException.
            val path = when (data) {
                is List<*> -> data.joinToString (">"){ it.toString() }
                else -> data as String
            }
            return ValidationError(
                message = message,
                data = ValidationErrorData(
                    data = data,
                    path = path,
                    keyword = "collection",
                    params = mapOf("cyclicDependency" to path)
                ),
                cause = null
            )
        }

    }
}
