package com.vallenex.m11.client.sdk.query

/**
 * Null, lists, maps and dates are all reported as "object".
 */
internal object TypeRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * The type name of the value ("boolean", "number", "string", otherwise "object")
         * must equal the constraint.
         * eg: true === 10.5.$type { $type: 'number' }
         * eg: false === 10.5.$type { $type: 'boolean' }
         */
        val type = when (value) {
            is Boolean -> "boolean"
            is Number -> "number"
            is String -> "string"
            else -> "object"
        }
        return constraint == type
    }
}
