/*
 * Passes any input, null included, to Serializer.serialize and returns its result; the definition
 * is ignored.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Serializer

/**
 * serialize object to string
 */
object JsonStringify : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return Serializer.serialize(input)
    }
}
