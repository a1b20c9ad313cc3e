/*
 * Implements $like as a case-sensitive substring test; non-string values give false.
 */
package com.vallenex.m11.client.sdk.query

internal object LikeRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean = (value as? String)?.contains(constraint as String) ?: false
}
