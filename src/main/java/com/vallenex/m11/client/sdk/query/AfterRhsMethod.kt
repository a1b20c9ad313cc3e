/*
 * Implements $after by parsing any ISO 8601 string value or operand into a GMT date, then
 * delegating to $gte, so an equal instant also matches.
 */
package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.DateUtils

internal object AfterRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Operator polyfills atop date comparison
         */
        val timeConstraint = constraint.let { x -> if (x is String) x.let(DateUtils::fromIso8601ToGmtDate) else x }
        val timeRef = value.let { x -> if (x is String) x.let(DateUtils::fromIso8601ToGmtDate) else x }
        return QueryImpl.lhs.rhs.invokeRhsMethod("\$gte", timeRef, timeConstraint)
    }
}
