package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

import java.util.Locale

/**
 * Transform the input, converting it to upper case
 *
 * input - string
 * output - string
 */
internal object UpperCase : Transform {
    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: CallOptions
    ): Any? {
        // A null input becomes an empty string, so this transform never returns null.
        val inputAsString = input?.toString() ?: ""

        // Locale.ROOT keeps the result independent of the device locale, so "i" never turns into a
        // dotted capital I.
        return inputAsString.uppercase(Locale.ROOT)
    }
}
