/*
 * Reports the entry count of a map, the element count of a list or the character length of a
 * string; any other input, null included, gives 0.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

internal object Size : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return when (input) {
            is Map<*, *> -> input.size
            is List<*> -> input.size
            is String -> input.length
            else -> 0
        }
    }
}
