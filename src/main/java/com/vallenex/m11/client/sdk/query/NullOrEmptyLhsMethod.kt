/*
 * Row-level $nullOrEmpty compares Utils.isNullOrEmpty on the whole row with the operand coerced to
 * a boolean; the getter is ignored.
 */
package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.transformations.Coerce

internal object NullOrEmptyLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean = Utils.isNullOrEmpty(row) == Coerce.coerceBoolean(value)
}
