/*
 * Row-level $nor negates the $or row operator, applied with the same row, operand and getter.
 */
package com.vallenex.m11.client.sdk.query

internal object NorLhsMethod : Function3<Any?, Any?, Function2<Any?, Any?, Any?>, Boolean> {
    override fun invoke(row: Any?, value: Any?, getter: Function2<Any?, Any?, Any?>): Boolean = !QueryImpl.lhs.invokeLhsMethod("\$or", row, value, getter)
}
