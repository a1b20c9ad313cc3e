/*
 * Splits a string input on the definition's "char" separator, or "," when it is absent, as a
 * literal, so "a,,b" gives ["a", "", "b"]; non-string input throws a ValidationError.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.ValidationError

internal object Split : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val separator = (Utils.getByKey(definition, "char") as? String) ?: ","
        if (input is String) {
            return input.split(separator)
        }
        throw ValidationError.forType(input, "", "string")
    }
}
