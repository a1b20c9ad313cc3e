package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils

/**
 * All listed constraint objects must match the row; an empty operand yields true.
 */
internal object AndLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean {
        /**
         * Treat an array as an AND conditional of a set of
         * superceded constraints. Eg:
         * { status: { whatever: 3, clause: [{status: 1}, {rating: [{num:1}, {num:2}]}]} } =>
         * { status: { clause: { $and: [{status: 1}, {rating: {$any: [{num:1}, {num:2}]}}] } }
         */
        val objectifiedValue = if (value is List<*>) value else QueryImpl.objectify(value as Map<String, Any?>)
        // A null sub-constraint fails the non-null assertion instead of being skipped.
        return Utils.objectKeys(objectifiedValue)
                .all { subField ->
                    QueryImpl.lhs.rowSatisfies(row, Utils.getByKey(objectifiedValue, subField)!!, getter)
                }
    }
}
