/*
 * Replaces the first literal occurrence of the definition's searchValue with replaceValue in a
 * string input. The input is returned unchanged when either value is missing or the input is not a
 * string.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

internal object Replace : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        var replacement: String? = null

        if (definition is Map<*, *>) {
            val searchValue = definition["searchValue"] as String?
            val replaceValue = if (searchValue != null) definition["replaceValue"] as String? else null
            if (searchValue != null && replaceValue != null && input is String) {
                replacement = input.replaceFirst(searchValue, replaceValue)
            }
        }

        return replacement ?: input
    }

}
