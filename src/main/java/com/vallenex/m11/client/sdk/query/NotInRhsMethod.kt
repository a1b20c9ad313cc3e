/*
 * Implements $nin as the negation of $in on the same value and list.
 */
package com.vallenex.m11.client.sdk.query

internal object NotInRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        return !QueryImpl.lhs.rhs.invokeRhsMethod("\$in", value, constraint)
    }
}
