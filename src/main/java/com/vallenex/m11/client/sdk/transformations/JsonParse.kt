/*
 * Parses a string input as JSON through Serializer, handing back the original string when parsing
 * throws; non-string input raises a type validation error.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.validate.ValidationError

/**
 * parse json
 */
object JsonParse : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input !is String) {
            throw ValidationError.forType(input, "", "string")
        }

        return try {
            Serializer.deserialize<Any?>(input)
        } catch (e: Throwable) {
            input
        }
    }
}
