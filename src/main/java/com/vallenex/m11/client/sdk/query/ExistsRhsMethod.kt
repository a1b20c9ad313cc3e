/*
 * Implements $exists: a non-null value matches a truthy operand, and a null value matches a falsy
 * one.
 */
package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.transformations.Coerce

internal object ExistsRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        return (value != null) == Coerce.coerceBoolean(constraint)
    }
}
