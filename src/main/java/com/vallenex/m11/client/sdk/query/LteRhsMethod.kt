package com.vallenex.m11.client.sdk.query

import io.ktor.util.date.GMTDate

/**
 * Inclusive bound; numbers compare as doubles, so 2 <= 2.0 is true.
 */
internal object LteRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Use <= among ALL values. An empty list is considered truthy.
         *
         * eg: 'B' <= { $lte: 'A' } => false
         * eg: 'B' <= { $lte: 'B' }
         * eg: 'A' <= { $lte: 'B' }
         */
        when (value) {
            is List<*> -> {
                // Any element above the operand fails the whole list; an empty list returns true.
                value.all { rowLevelValue: Any? ->

                    QueryImpl.lhs.rhs.invokeRhsMethod("\$lte", rowLevelValue, constraint)
                }
                    .let { r ->
                        if (r.not()) return r // an array acts as a logical AND in folding <= [...$value]
                    }
                return true
            }
        }

        return when {
            // Primitive number comparison
            // eg: 1 <= { $lte: 2 }
            value is Number && constraint is Number -> {
                value.toDouble() <= constraint.toDouble()
            }
            // String comparison
            // eg: "B" <= { $lte: "D" }
            value is String && constraint is String -> {
                value <= constraint // operator overload (a > b) => (a.compareTo(b) > 0)
            }
            // Short-circuting GMTDate
            // eg: now <= { $lte: now - 1 } => false
            value is GMTDate && constraint is GMTDate -> { // operator overload (a > b) => (a.compareTo(b) > 0)
                return value <= constraint
            }
            // Non-iterable key-value map. No iteration. No BETWEEN
            // eg: literal <= { $lte: [1=2] }
            else -> false
        }
    }
}
