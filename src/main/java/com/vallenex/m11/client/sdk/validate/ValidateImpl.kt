/*
 * Walks a value against a schema map, recursing into object properties and list items under names
 * such as order.items[2], and throws on the first failed keyword. A schema that is not a map, or a
 * null value, passes unchecked, so presence is left to "required" on the parent.
 */
package com.vallenex.m11.client.sdk.validate

import com.vallenex.m11.client.sdk.Utils

/**
 * Checks values against the JSON-schema keywords of a definition (type, enum, minimum, maximum,
 * minLength, maxLength, pattern, required, properties, items) and returns the value; a failure
 * throws [ValidationError].
 */
internal object ValidateImpl {

    fun validate(value: Any?, schema: Any, name: String): Any? {
        @Suppress("UNCHECKED_CAST")
        val definition = schema as? Map<String, Any?> ?: return value
        if (value == null) return value
        validateType(value, definition, name)
        (definition["enum"] as? List<*>)?.let { if (it.none { e -> e == value || Utils.toDoubleOrNull(e)?.equals(Utils.toDoubleOrNull(value)) == true }) throw ValidationError.forOption("Should be one of $it", value, name, "enum", it) }
        // Bounds apply only to Number values and are inclusive: with minimum 0, -1 fails and 0
        // passes.
        val number = value as? Number
        if (number != null) {
            Utils.toDoubleOrNull(definition["minimum"])?.let { if (number.toDouble() < it) throw ValidationError.forOption("Should be >= $it", value, name, "minimum", it) }
            Utils.toDoubleOrNull(definition["maximum"])?.let { if (number.toDouble() > it) throw ValidationError.forOption("Should be <= $it", value, name, "maximum", it) }
        }
        // Lengths count UTF-16 chars; pattern only needs a match somewhere in the string unless it
        // is anchored.
        if (value is String) {
            Utils.toInt(definition["minLength"])?.let { if (value.length < it) throw ValidationError.forOption("Should not be shorter than $it characters", value, name, "minLength", it) }
            Utils.toInt(definition["maxLength"])?.let { if (value.length > it) throw ValidationError.forOption("Should not be longer than $it characters", value, name, "maxLength", it) }
            (definition["pattern"] as? String)?.let { if (!Regex(it).containsMatchIn(value)) throw ValidationError.forOption("Should match pattern \"$it\"", value, name, "pattern", it) }
        }
        // A required key whose value is null counts as missing; a property absent from the map is
        // validated as null and so passes.
        if (value is Map<*, *>) {
            (definition["required"] as? List<*>)?.forEach { if (value[it] == null) throw ValidationError.forOption("Should have required property '$it'", value, "$name.$it", "required", it) }
            (definition["properties"] as? Map<*, *>)?.forEach { (key, propertySchema) -> if (propertySchema != null) validate(value[key], propertySchema, "$name.$key") }
        }
        if (value is List<*>) {
            // Every item is checked against the same items schema.
            definition["items"]?.let { itemSchema -> value.forEachIndexed { index, item -> validate(item, itemSchema, "$name[$index]") } }
        }
        return value
    }

    /**
     * Checks the value against the definition's "type" (one name or a list of names); an unknown
     * type name passes.
     */
    fun validateType(value: Any, definition: Map<String, Any?>, context: String): Any? {
        // A definition without type skips the check.
        val types = Utils.asArray(definition["type"] ?: return value)
        if (types.any { matchesType(value, it) }) return value
        // The error path prefers the definition's own parameter path name over context; expected
        // types are joined as string|number.
        throw ValidationError.forType(value, Utils.getParameterPathName(definition).ifEmpty { context }, types.joinToString("|"))
    }

    /**
     * integer takes any Number without a fraction, so 3.0 passes and 3.5 fails; unknown names
     * match anything.
     */
    private fun matchesType(value: Any, type: Any?): Boolean = when (type) {
        "string" -> value is String
        "number" -> value is Number
        "integer" -> value is Number && value.toDouble() % 1.0 == 0.0
        "boolean" -> value is Boolean
        "object" -> value is Map<*, *>
        "array" -> value is List<*>
        "null" -> false
        else -> true
    }
}
