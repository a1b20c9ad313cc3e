package com.vallenex.m11.client.sdk.query

import io.ktor.util.date.GMTDate

/**
 * Mixed types, such as a number against a string, compare as false rather than throwing.
 */
internal object GteRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Use >= among ALL values. An empty list is considered truthy.
         *
         * eg: 'B' >= { $gte: 'A' }
         * eg: 'B' >= { $gte: 'B' }
         * eg: 'A' >= { $gte: 'B' } => false
         */
        if (value is List<*>) {
            // Every element must pass, so [] matches and [3, 1] against {$gte: 2} does not.
            return value.all { rowLevelValue ->
                QueryImpl.lhs.rhs.invokeRhsMethod("\$gte", rowLevelValue, constraint)
            }
        }

        return when {
            // Primitive number comparison
            // eg: 5 >= { $gte: 2 }
            value is Number && constraint is Number -> {
                value.toDouble() >= constraint.toDouble()
            }
            // String comparison
            // eg: 'B' >= { $gte: 'A' }
            value is String && constraint is String -> {
                value >= constraint // operator overload (a > b) => (a.compareTo(b) > 0)
            }
            // Short-circuting GMTDate
            // eg: now >= { $gte: now }
            value is GMTDate && constraint is GMTDate -> { // operator overload (a > b) => (a.compareTo(b) > 0)
                value >= constraint
            }
            // Non-iterable key-value map. No iteration. No BETWEEN
            // eg: [num: 9] >= { $gte: [num=1] }
            else -> false
        }
    }
}
