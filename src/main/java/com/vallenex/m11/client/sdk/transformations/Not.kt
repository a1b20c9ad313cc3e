package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

/**
 * Negation of the input coerced to boolean
 */
object Not : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        // The result is always a boolean, whatever the input type.
        return !Coerce.coerceBoolean(input)
    }
}
