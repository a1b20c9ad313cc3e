/*
 * Encodes the string form of any non-null input as Base64; null input gives null.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import io.ktor.util.encodeBase64

object Base64Encode : Transform {

    override fun transform(
        input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?
    ): Any? = input?.toString()?.encodeBase64()

}
