/*
 * Returns what ProjectorUtils.satisfies reports for the input against the definition's condition
 * entry, a Boolean, as IndexOf also uses it as a predicate.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.ProjectorUtils
import com.vallenex.m11.client.sdk.Utils

/**
 * Checks whether the input satisfies the definition's condition
 */
object MatchQuery : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return ProjectorUtils.satisfies(projector, input, Utils.getByKey(definition, "condition"), options)
    }
}
