package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

import io.ktor.http.encodeURLParameter

/**
 * Transform the input (string), encoding using Url encoding
 */
internal object UrlEncode : Transform {
    /**
     * A null input stays null, and other values are encoded from toString() as a single query
     * parameter value.
     */
    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: CallOptions
    ): Any? = input?.toString()?.encodeURLParameter()
}
