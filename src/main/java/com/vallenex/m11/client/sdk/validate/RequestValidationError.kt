/*
 * Gathers per-parameter validation errors into one ValidationError whose message counts them and
 * names the single key or the key list, with the map itself kept as params. create flattens nested
 * request errors so keys map straight to leaf errors.
 */
package com.vallenex.m11.client.sdk.validate

/**
 * Validation error specific to the [ServiceRequest]
 */
internal class RequestValidationError(
        val errors: Map<String, ValidationError>
) :
    ValidationError(
            "${errors.size} request validation ${if (errors.size == 1) "error" else "errors"} for ${if (errors.size == 1) "parameter" else "parameters"} - ${if (errors.size == 1) errors.keys.first() else errors.keys}",
            ValidationErrorData(null, "", "", errors)
    ) {

    companion object {

        fun create(errors: Map<String, ValidationError>): RequestValidationError {
            val collected = mutableMapOf<String, ValidationError>()
            errors.forEach {
                val error = it.value
                // Example: {a: RequestValidationError{x, y}, b: e} gives {x, y, b} and the message
                // "3 request validation errors for parameters - [x, y, b]"; the outer key a is
                // dropped and a later duplicate key overwrites an earlier one.
                if (error is RequestValidationError) {
                    // nested request errors are flattened into this one
                    @Suppress("UNCHECKED_CAST")
                    collected.putAll(error.data.params as Map<String, ValidationError>)
                } else {
                    collected[it.key] = error
                }
            }
            return RequestValidationError(collected)
        }
    }
}
