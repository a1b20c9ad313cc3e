package com.vallenex.m11.client.sdk.query

/**
 * Compares length for strings and element count for lists; 2.9 becomes 2 before the comparison.
 */
internal object SizeRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Size of subvalue must match constraint
         * eg: [] === { $size: 0 }
         * eg: [1, 2] === { $size: 2 }
         * eg: {} !== {$size...}
         */
        return (if (constraint is Number) constraint.toInt() else constraint).let { c ->
            when (value) {
                is String -> c is Int && value.length == c
                is List<*> -> c is Int && value.size == c
                else -> false
            }
        }
    }
}
