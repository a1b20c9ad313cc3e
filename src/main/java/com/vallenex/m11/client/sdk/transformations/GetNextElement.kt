/*
 * Picks the list element after the one the projector finds for the condition, wrapping to the
 * first element when the match is last or not found; non-list or empty input yields null.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * Get next element
 */
object GetNextElement : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input is List<*> && input.isNotEmpty()) {
            val condition = Utils.getByKey(definition, "condition") ?: definition
            val currElement = projector.find(input, condition, options)
            // With duplicates indexOf gives the first equal element, so in [a, b, a] a found third
            // a still yields b.
            val currIdx = input.indexOf(currElement)
            return when (currIdx) {
                    -1 -> input.first()
                    input.size - 1 -> input.first()
                    else -> input[currIdx + 1]
                }
        }

        return null
    }
}
