/*
 * Builds an image URL from a map's URLprefix and URLsuffix plus size and offset values from the
 * definition; input that lacks either part, or is not a map, is returned unchanged.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * genned url from image properties
 */
object ImageUrl : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input is Map<*, *>) {
            val prefix = input["URLprefix"]
            val suffix = input["URLsuffix"]
            return if (prefix != null && suffix != null) {
                // Defaults give 128 by 128 at offset 0, 0 in png, e.g. prefix p and suffix s give
                // p/128/128/0/0/s.png; left comes before top in the path.
                val width = Utils.toUInt(Utils.getByKey(definition, "width")) ?: 128
                val height = Utils.toUInt(Utils.getByKey(definition, "height")) ?: 128
                val top = Utils.toUInt(Utils.getByKey(definition, "top")) ?: 0
                val left = Utils.toUInt(Utils.getByKey(definition, "left")) ?: 0
                val ext = Utils.getByKey(definition, "ext") ?: "png"
                "$prefix/$width/$height/$left/$top/$suffix.$ext"
            } else { input }
        }

        return input
    }
}
