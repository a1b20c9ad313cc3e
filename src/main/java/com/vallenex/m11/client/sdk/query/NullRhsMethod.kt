package com.vallenex.m11.client.sdk.query

/**
 * The operand is passed along but never inspected; only the value decides the result.
 */
internal object NullRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * An array acts as a logical AND in folding { $null: true } over [...$value]
         * eg: [] === $null => true
         * eg: "" === $null => true
         * eg:(10 !== $null) => false
         */
        return if (value != "" && value != null) {
            // Every element must itself be null or empty, e.g. ["", null] is true but ["", 1] is
            // false.
            val bool: Boolean = if (value is List<*>) {
                value.all { x -> QueryImpl.lhs.rhs.invokeRhsMethod("\$null", x, constraint) }
            } else {
                /**
                 * A non-empty scalar or object is never null
                 *
                 * eg: { value: {}, $null } => false
                 */
                false
            }
            bool
        } else {
            true
        }
    }
}
