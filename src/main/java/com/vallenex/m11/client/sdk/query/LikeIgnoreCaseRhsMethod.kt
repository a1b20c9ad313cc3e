package com.vallenex.m11.client.sdk.query

/**
 * Both the value and the operand are lowercased; a non-string value gives false.
 */
internal object LikeIgnoreCaseRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean = (value as? String)?.lowercase()?.contains((constraint as String).lowercase()) ?: false
}
