/*
 * Removes a single trailing slash from a string input, so "a/b//" becomes "a/b/"; any other input
 * is returned unchanged.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

internal object StripTrailingSlash : Transform {
    private val trailingSlash = Regex("/$")

    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return if (input is String) {
            return trailingSlash.replace(input, "")
        } else return input
    }

}
