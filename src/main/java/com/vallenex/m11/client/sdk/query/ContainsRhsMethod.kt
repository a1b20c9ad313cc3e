/*
 * True only when the value is a list holding an element equal to the operand; otherwise false.
 */
package com.vallenex.m11.client.sdk.query

internal object ContainsRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean =
            (value as? List<*>)?.indexOf(constraint)?.let { i -> i >= 0 } ?: false
}
