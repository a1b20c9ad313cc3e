package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.transformations.Coerce

/**
 * Counts how many sub-constraints in $constraints the row satisfies, then tests that count against
 * the $constraint operand.
 */
internal object CountLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    /**
     * Both $constraints and $constraint are required; a missing one fails with a cast or null
     * error.
     */
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean {
        /**
         * Mini grammar: Get COUNT of something
         * eg: { $constraints: [ { $eq: 'test' }, 2 ] }
         * eg: { $constraints: [ {}, { $type: 'boolean' } ], $constraint: { $gt: 1 } }
         * eg: { $count: { $constraints: [ {}, { $type: 'number' } ] } }
         */
        return (Utils.getByKey(value, "\$constraints") as List<*>)
                .map { s -> QueryImpl.satisfies(row, s, getter) }
                .filter { c -> Coerce.coerceBoolean(c) }
                .size
                .let { count -> QueryImpl.lhs.rhs.satisfies(count, Utils.getByKey(value, "\$constraint")!!) }
    }
}
