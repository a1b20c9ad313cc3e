package com.vallenex.m11.client.sdk.query

import io.ktor.util.date.GMTDate

/**
 * Ints and Doubles compare as doubles, e.g. 3 > 2.5 is true.
 */
internal object GtRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, inRef: Any?): Boolean {
        /**
         * Use > among ALL values. An empty list is considered truthy.
         *
         * eg: 'B' > { $gt: 'A' }
         * eg: 'A' > { $gt: 'B' } => false
         */
        if (value is List<*>) {
            // Every element must be greater, and an empty list passes.
            return value.all { rowLevelValue: Any? ->
                QueryImpl.lhs.rhs.invokeRhsMethod("\$gt", rowLevelValue, inRef)
            }
        }

        return when {
            // Primitive number comparison
            // eg: 5 > { $gt: 2 }
            value is Number && inRef is Number -> {
                value.toDouble() > inRef.toDouble()
            }
            // String comparison
            // eg: 'b' > { $gt: 'A' }
            value is String && inRef is String -> {
                value > inRef // operator overload (a > b) => (a.compareTo(b) > 0)
            }
            // Short-circuting GMTDate
            // eg: now > { $gt: now - 1 }
            value is GMTDate && inRef is GMTDate -> {
                value > inRef // operator overload (a > b) => (a.compareTo(b) > 0)
            }
            // Non-iterable key-value map. No iteration. No BETWEEN
            // eg: [num: 9] > { $gt: [num=1] }
            else -> false
        }
    }
}
