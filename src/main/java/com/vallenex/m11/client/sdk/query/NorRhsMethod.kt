/*
 * Value-level $nor is the negation of rhs.or on the same operands.
 */
package com.vallenex.m11.client.sdk.query

internal object NorRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(row: Any?, value: Any?): Boolean = !QueryImpl.lhs.rhs.or(row, value)
}
