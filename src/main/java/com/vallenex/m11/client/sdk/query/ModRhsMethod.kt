/*
 * Implements $mod: the value modulo the operand list's first entry must equal its second, after
 * each is converted by Utils.toInt.
 */
package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils

internal object ModRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        val c = constraint as List<Any>
        // A null from any conversion gives false; 10 with [7, 3] leaves remainder 3, which is a
        // match.
        return Utils.toInt(value)?.let { subValue ->
            Utils.toInt(c[0])?.let { divisor ->
                val remainder = subValue % divisor
                Utils.toInt(c[1])?.let { modVal ->
                    (remainder == modVal)
                }
            }
        } ?: false
        /**
         * Value modulo constraint[0] must equal constraint[1]
         * eg: 10 === { $mod: [7, 3] }
         * eg: false === 3 { $mod: [5, 4] }
         */
    }
}
