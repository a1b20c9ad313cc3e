package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

import io.ktor.http.decodeURLPart

/**
 * Transform the input (string), decoding using Url decoding
 */
internal object UrlDecode : Transform {
    /**
     * A null input passes through as null, and any other value is decoded from its toString()
     * form.
     */
    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: CallOptions
    ): Any? = input?.toString()?.decodeURLPart()
}
