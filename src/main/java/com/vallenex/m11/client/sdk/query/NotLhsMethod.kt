/*
 * Row-level $not is true when the row fails the nested constraint object under the same getter.
 */
package com.vallenex.m11.client.sdk.query

internal object NotLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean = !QueryImpl.lhs.rowSatisfies(row, value, getter)
}
