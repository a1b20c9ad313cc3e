/*
 * Finds the index of an element in a list or of a substring in a string, returning -1 when nothing
 * is found or the input is neither.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.ProjectorUtils
import com.vallenex.m11.client.sdk.Utils

/**
 * Get index of element
 */
object IndexOf : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val condition = Utils.getByKey(definition, "condition") ?: definition
        return when {
            input is List<*> -> {
                // Conditions that Utils.isObject accepts are tested with satisfies on each
                // element; other values use equality, e.g. [1, 2, 3] with condition 2 gives 1.
                if (Utils.isObject(condition)) {
                    input.indexOfFirst { ProjectorUtils.satisfies(projector, it, condition, options) }
                } else {
                    input.indexOf(condition)
                }
            }
            input is String && condition is String -> {
                input.indexOf(condition)
            }
            else -> {
                -1
            }
        }
    }
}
