package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.validate.DefinitionError

/**
 * A non-list operand throws a definition error instead of returning false.
 */
internal object InRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, inRef: Any?): Boolean {
        if (inRef !is List<*>) DefinitionError.throwDefinition("\$in requires an array operand", "request")

        /**
         * An array acts as a logical OR in folding a constraint over [...$value] (Const lhs)
         * eg: 10 in [10, 5, 'A'] => true
         */
        return when (value) {
            is List<*> -> value.any { element -> inRef.indexOf(element) >= 0 || inRef.any { z -> QueryImpl.lhs.rhs.satisfies(element, z) } }
            else -> QueryImpl.lhs.rhs.invokeRhsMethod("\$in", listOf(value), inRef)
        }
    }
}
