/*
 * Joins the elements of a list input into one string, using a separator from the definition, and
 * rejects any input that is not a list.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.ValidationError

object ArrayJoin : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? {

        if (input !is List<*>)
            throw ValidationError.forType(definition, "", "array")

        // A char or definition that is not a string yields null here, so the separator falls back
        // to a comma.
        val char = (Utils.getByKey(definition, "char") ?: definition) as? String

        return input.joinToString(separator = char ?: ",")
    }
}
