/*
 * Serializable pair of a type name and a contextually serialized value.
 */
package com.vallenex.m11.client.sdk

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
internal data class AnyValueSurrogate(
    val type: String,
    @Contextual val value: Any?
)
