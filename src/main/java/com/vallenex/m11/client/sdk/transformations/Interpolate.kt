package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * string interpolation
 */
object Interpolate : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        // A non-string definition with no "expression" key yields the text "null".
        var result = if (definition is String) {
            definition
        } else {
            Utils.getByKey(definition, "expression")
        }.toString()
        if (input is Map<*, *>) {
            // Map keys replace "$key" placeholders. The key is used as regex text, and the value
            // text is inserted literally.
            input.forEach { (key, value) ->
                result = result.replace(Regex("\\$$key"), Regex.escapeReplacement(value.toString()))
            }
        } else {
            (if (input is List<*>) input else listOf(input)).forEachIndexed { index, value ->
                result = result.replace(Regex("\\$${index + 1}"), Regex.escapeReplacement(value.toString()))
            }
        }

        return result
    }
}
