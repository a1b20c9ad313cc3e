/*
 * Takes a key name from a string definition or from its key entry and hands it with the input to
 * Utils.keyBy.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * Keys the input by the key taken from the definition
 */
object KeyBy : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        // Any other definition type gives a null key.
        val key = when {
            definition is String -> definition
            definition is Map<*, *> -> definition["key"] as String?
            else -> null
        }
        return Utils.keyBy(key, input)
    }
}
