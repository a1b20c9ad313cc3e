package com.vallenex.m11.client.sdk.query

import io.ktor.util.date.GMTDate

/**
 * All comparisons are false for mismatched or unsupported types.
 */
internal object LtRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Use < among ALL values. An empty list is considered truthy.
         *
         * eg: 'A' < { $lt: 'B' }
         * eg: 'B' < { $lt: 'A' } => false
         */
        when (value) {
            is List<*> -> {
                // All elements must be smaller; an empty list returns true.
                value.all { rowLevelValue: Any? ->
                    QueryImpl.lhs.rhs.invokeRhsMethod("\$lt", rowLevelValue, constraint)
                }
                    .let { r ->
                        if (r) return r // an array acts as a logical AND in folding < [...$value]
                    }
                return false
            }
        }

        return when {
            // Primitive number comparison
            // eg: 1 < { $lt: 2 }
            value is Number && constraint is Number -> {
                value.toDouble() < constraint.toDouble()
            }
            // String comparison
            // eg: "C" < { $lt: "D" }
            value is String && constraint is String -> {
                value < constraint // operator overload (a > b) => (a.compareTo(b) > 0)
            }
            // Short-circuting GMTDate
            // eg: now < { $lt: now - 1 } => false
            value is GMTDate && constraint is GMTDate -> { // operator overload (a > b) => (a.compareTo(b) > 0)
                return value < constraint
            }
            // Non-iterable key-value map. No iteration. No BETWEEN
            // eg: literal< { $lt: [1=2] }
            else -> false
        }
    }
}
