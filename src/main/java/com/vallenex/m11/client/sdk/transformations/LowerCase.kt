/*
 * Lowercases the input's string form; null becomes an empty string, e.g. 42 gives "42".
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

/**
 * converting to lower case string
 */
object LowerCase : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return input?.toString().orEmpty().lowercase()
    }
}
