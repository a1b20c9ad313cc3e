/*
 * Object registered in QueryImpl's rhs operator table under the $deepEquals key.
 */
package com.vallenex.m11.client.sdk.query

internal object DeepEqualsRhsMethod : Function2<Any?, Any?, Boolean> {

    override fun invoke(value: Any?, constraint: Any?): Boolean {
        TODO("\$deepEquals not implemented")
    }
}
