/*
 * Runs a regex pattern from the definition against a string input and returns the first match's
 * full text and group values, or null when nothing matches or the pattern fails to compile.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * String query
 */
object Match : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val pattern: String = when (definition) {
            is String -> definition
            else -> Utils.getByKey(definition, "pattern") as? String ?: return null
        }

        if (input !is String) {
            return null
        }

        val flags = mutableSetOf<RegexOption>()
        val definitionFlags = Utils.getByKey(definition, "flags") as? String
        // Only the letters i and m in flags are read; any other letters are ignored.
        if (definitionFlags?.contains("i") == true) {
            flags.add(RegexOption.IGNORE_CASE)
        }
        if (definitionFlags?.contains("m") == true) {
            // multi-line
            flags.add(RegexOption.MULTILINE)
        }

        try {
            // groupValues starts with the whole match, e.g. a(b) on xab gives [ab, b].
            return Regex(pattern, flags).find(input)?.groupValues
        } catch (e: Throwable) {
            Logger.e("Invalid match pattern: $pattern", e)
        }

        return null
    }
}
