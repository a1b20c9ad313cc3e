/*
 * Left-pads the pretty-printed input to size characters with the first character of the
 * definition's character entry, defaulting to 0 and 3, e.g. 7 gives 007.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * pad a number
 */
object Pad : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val character = (Utils.getByKey(definition, "character") as? String) ?: "0"
        val size = (Utils.getByKey(definition, "size") as? Number)?.toInt() ?: 3
        return Utils.prettyNumber(input).toString().padStart(size, character[0])
    }
}
