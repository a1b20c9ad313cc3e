/*
 * Flattens a list input by a depth read from the definition, and rejects any input that is not a
 * list.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.ValidationError

object ArrayFlat : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? {

        if (input !is List<*>)
            throw ValidationError.forType(definition, "", "array")

        // The depth is the depth key or the bare definition; if that gives no unsigned int, 1 is
        // used.
        val depth = Utils.toUInt(Utils.getByKey(definition, "depth") ?: definition) ?: 1

        return Utils.flattenList(input, depth)
    }
}
