/*
 * Implements $ne by negating rhs.satisfies, so a list operand negates membership.
 */
package com.vallenex.m11.client.sdk.query

internal object NotEqualRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, inRef: Any?): Boolean = !QueryImpl.lhs.rhs.satisfies(value, inRef)
}
