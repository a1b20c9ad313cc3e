package com.vallenex.m11.client.sdk.query

/**
 * The operand must already be a compiled Regex; a string operand fails the cast.
 */
internal object RegexRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Use RegExp in dot chain with $regex to get complex rhs case into "key":"value" prop
         *  eg: ['Thor:Ragnarok'] === { key: { $regex: 'R.*?$' } }
         *  eg: ['thor:ragnarok'] === { key: { $regex: /^t/, $options: 'm' } }
         *  eg: [['thor:ragnarok']] === { key: { $any: { $regex: 'r.*?k$' } } }
         */
        if (value is List<*>) {
            // Every element must be a String or the cast throws; one partial match anywhere is
            // enough.
            value
                    .any { rowLevelValue ->
                        (constraint as Regex).containsMatchIn(rowLevelValue as String)
                    }
                    .let { r ->
                        /**
                         * Ultimately, an array here acts as an implicit logical OR.
                         */
                        if (r) return true
                    }
            return false
        }

        return QueryImpl.lhs.rhs.invokeRhsMethod("\$regex", listOf(value), constraint)
    }
}
