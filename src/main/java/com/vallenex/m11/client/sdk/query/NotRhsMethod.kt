/*
 * Value-level $not is true when the value fails the nested constraint.
 */
package com.vallenex.m11.client.sdk.query

internal object NotRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(row: Any?, value: Any?): Boolean = !QueryImpl.lhs.rhs.satisfies(row, value)
}
