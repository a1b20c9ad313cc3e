/*
 * Converts untyped values to and from JSON with kotlinx.serialization. Serializing first passes
 * the value through Utils.prettyNumber, then picks an encoding by runtime type: maps and lists go
 * to PlainMapSerializer and PlainListSerializer, and GMTDate becomes an ISO-8601 string.
 * Deserializing reads one JsonElement and rebuilds it recursively as nested Lists, Maps, Strings,
 * Booleans and Doubles.
 */
package com.vallenex.m11.client.sdk

import io.ktor.util.date.GMTDate
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull

@Suppress("UNCHECKED_CAST")
object PlainSerializer : KSerializer<Any?> {
    override val descriptor: SerialDescriptor = AnyValueSurrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: Any?) {
        // Branches test the prettyNumber result, but the fallback stringifies the original value;
        // any unmatched type, such as Byte or Char, is written as its toString text.
        when (val valuePretty = Utils.prettyNumber(value)) {
            is Map<*, *> -> encoder.encodeSerializableValue(PlainMapSerializer, valuePretty as PlainMap)
            is List<*> -> encoder.encodeSerializableValue(PlainListSerializer, valuePretty)
            is Double -> encoder.encodeDouble(valuePretty)
            is Float -> encoder.encodeFloat(valuePretty)
            is Long -> encoder.encodeLong(valuePretty)
            is Int -> encoder.encodeInt(valuePretty)
            is Short -> encoder.encodeShort(valuePretty)
            is Boolean -> encoder.encodeBoolean(valuePretty)
            is String -> encoder.encodeString(valuePretty)
            is GMTDate -> encoder.encodeString(DateUtils.toIso8601Date(valuePretty))
            null -> encoder.encodeNull()
            else -> encoder.encodeString(value.toString())
        }
    }

    override fun deserialize(decoder: Decoder): Any? {
        // The decoder must be JSON-backed, because the whole subtree is read at once as a
        // JsonElement.
        return transform(decoder.asJsonDecoder().decodeJsonElement())
    }

    private fun transform(element: JsonElement): Any? {
        return when (element) {
            is JsonArray -> element.map { transform(it) }
            is JsonObject -> transformJsonObject(element)
            is JsonPrimitive -> transformPrimitive(element)
            else -> throw IllegalStateException("Can't decode element $element")
        }
    }

    //maybe use flattenEntries() instead?
    private fun transformJsonObject(jsonObject: JsonObject): Map<String, Any?> {
        // associate builds a LinkedHashMap, so key order from the JSON object is kept.
        return jsonObject.entries.associate { (k, v) -> k to transform(v) }
    }

    private fun transformPrimitive(element: JsonPrimitive): Any? {
        return if (element.isString) {
            element.contentOrNull
        } else {
            // Non-string numbers always come back as Double, so 3 decodes to 3.0. JSON null fails
            // both parses and yields null.
            element.booleanOrNull ?: element.doubleOrNull
        }
    }

    // Returns the number as an Int when it has no fractional part, otherwise as a Double
    private fun getMaybeDoubleMaybeIntOrMaybeWhat(element: JsonPrimitive) =
        element.doubleOrNull?.let { dbl ->
            val asInt = dbl.toInt()
            if (asInt < dbl) {
                dbl
            } else {
                asInt
            }
        }
}
