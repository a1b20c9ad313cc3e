/*
 * Converts the input to the type named by the definition's type key or by the definition string
 * itself, and throws on a missing or unknown type. Scalar types are applied element by element
 * when the input is a list, while array wraps the input as a list and turns null into an empty
 * one.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError

object Coerce : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? {
        val type = Utils.getByKey(definition, "type") ?:
        definition as String? ?:
        DefinitionError.throwDefinition("Coercion type is missing", "transformation")

        return when (type) {
            "boolean" -> coerceWith(input) { coerceBoolean(it) }
            "integer" -> coerceWith(input) { coerceInt(it) }
            "number" -> coerceWith(input) { coerceNumber(it) }
            "string" -> coerceWith(input) { coerceString(it) }
            "array" -> (if (input != null) Utils.asArray(input) else null) ?: emptyList<Any>()
            else -> DefinitionError.throwDefinition(
                "Coercion type is invalid: '$type'",
                "transformation"
            )
        }
    }

    /**
     * Only one level of list is mapped; nested lists are handed to the coercer whole.
     */
    private fun coerceWith(input: Any?, coerce: (input: Any?) -> Any): Any =
            if (input is List<*>) input.map(coerce) else coerce(input)


    /**
     * Null input throws a not-null error; any conversion failure, including a null from toLong, is
     * reported as an integer type error.
     */
    private fun coerceInt(input: Any?): Long = input ?.run {
            try {
                Utils.toLong(input)!!
            } catch (e: Throwable) {
                throw ValidationError.forType(input, "", "integer")
            }
        } ?: throw ValidationError.forType(input, "", "not null")

    private fun coerceNumber(input: Any?): Double = input ?.run {
        try {
            input.toString().toDouble()
        } catch (e: Throwable) {
            throw ValidationError.forType(input, "", "number")
        }
    } ?: throw ValidationError.forType(input, "", "not null")

    private fun coerceString(input: Any?): String = input.toString()

    /**
     * Strings count as true when non-empty, so "false" gives true; numbers count as true when
     * non-zero; any other non-null value except Unit is true.
     */
    fun coerceBoolean(input: Any?): Boolean = when (input) {
        null -> false
        is Boolean -> input
        is String -> input.isNotEmpty()
        is Number -> input.toDouble() != 0.0
        else -> input !is Unit
    }

}
