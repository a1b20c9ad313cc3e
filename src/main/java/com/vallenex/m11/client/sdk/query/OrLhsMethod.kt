package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils

/**
 * The row matches when any listed constraint object matches; an empty list or map yields false.
 */
internal object OrLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean {
        /**
         * Treat an array as an OR conditional of a set of
         * superceded constraints. Eg:
         * { status: { whatever: 3, clause: [{status: 1}, {rating: [{num:1}, {num:2}]}] }} =>
         * {status: { clause: { $or: [{status: 1}, {rating: {$any: [{num:1}, {num:2}]}}] } }
         */
        val objectifiedValue = if (value is List<*>) value else QueryImpl.objectify(value)
        // For a list, Utils.objectKeys is expected to yield indexes so each element is read back
        // by position.
        return Utils.objectKeys(objectifiedValue)
                .any { subField ->
                    QueryImpl.lhs.rowSatisfies(row, Utils.getByKey(objectifiedValue, subField)!!, getter)
                }
    }
}
