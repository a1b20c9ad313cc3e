package com.vallenex.m11.client.sdk

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder

typealias PlainList = List<Any?>
typealias PlainMap = Map<String, Any?>

/**
 * JSON text to and from plain values (maps, lists, strings, booleans, numbers as Double, null)
 * through [PlainSerializer].
 */
object Serializer {
    fun serialize(value: Any?): String = Json.encodeToString(PlainSerializer, value)

    @Suppress("UNCHECKED_CAST")
    fun <T> deserialize(json: String): T = Json.decodeFromString(PlainSerializer, json) as T

    /**
     * Plain text of a value (a query parameter): strings as they are, whole numbers without ".0".
     */
    fun asString(value: Any?): String = value as? String ?: Utils.prettyNumber(value).toString()
}

internal fun Decoder.asJsonDecoder(): JsonDecoder = this as? JsonDecoder
    ?: throw IllegalStateException("This serializer can be used only with Json format, got ${this::class}")

/**
 * Throws for any non-Json decoder; the returned decoder is not needed here.
 */
internal fun Decoder.verify() {
    asJsonDecoder()
}
