/*
 * Implements $endsWith; a non-string value gives false, and the operand is cast to String.
 */
package com.vallenex.m11.client.sdk.query

internal object EndsWithRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean = value is String && value.endsWith(constraint as String)
}
