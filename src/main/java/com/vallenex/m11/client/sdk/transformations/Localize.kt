package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * Picks the value for the current language, falling back to English or the first value
 */
object Localize : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input !is Map<*, *>) {
            return null
        }

        // The environment is projected from the definition's "$env" entry, and its "ln" field
        // picks the language.
        val env = projector.project(input, Utils.getByKey(definition, "\$env"), options)

        // Select language
        val language = Utils.getByKey(env, "ln")
        // Lookup order is the current language, then "en", then the first value in map order.
        return input[language] ?: input["en"] ?: input.values.firstOrNull()
    }
}
