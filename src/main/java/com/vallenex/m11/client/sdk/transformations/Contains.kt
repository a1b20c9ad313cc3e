package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

object Contains : Transform {

    /* There is no validation that pattern or value can only be on the inside, not outside this
    directive. */

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? {
        // Null input never contains anything.
        if (input == null) return false
        val list = Utils.asArray(input)

        // With a "pattern", any element that Match accepts counts; otherwise the "value" or bare
        // definition is compared by equality.
        return if (Utils.getByKey(definition, "pattern") != null)
            list.any { Match.transform(it, definition, projector, options) != null}
        else
            list.indexOf(Utils.getByKey(definition, "value") ?: definition) != -1


    }

}
