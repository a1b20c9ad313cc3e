/*
 * Delegates to the projector's filter, passing the input as a list (null stays null) and the
 * condition key or the whole definition.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

object Filter : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? =

        projector.filter(input?.let { Utils.asArray(it) },
            Utils.getByKey(definition, "condition") ?: definition, options)

}
