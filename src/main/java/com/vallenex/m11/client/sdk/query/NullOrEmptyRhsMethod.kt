/*
 * Value-level $nullOrEmpty matches when Utils.isNullOrEmpty of the value equals the operand's
 * boolean coercion, so {$nullOrEmpty: false} demands content.
 */
package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.transformations.Coerce

internal object NullOrEmptyRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        return Utils.isNullOrEmpty(value) == Coerce.coerceBoolean(constraint)
    }
}
