package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.Utils

/**
 * Match something to an array. Similar to _.Any, but down-one in grammar.
 */
internal object ElemMatchRhsMethod : Function2<Any?, Any?, Boolean> {
    /**
     * A null value never matches; a single value is treated as a one-element array.
     */
    override fun invoke(value: Any?, constraint: Any?): Boolean {
        /**
         * Match something to an array. Similar to _.Any, but down-one in grammar.
         *
         * eg: [{ name: 'Tom' }] === { genre: { $elemMatch: { name: 'Tom' } } }
         * eg: [{ name: 'Tom' }] === { genre: { $elemMatch: { name: 'Jake' } } } => false
         */
        return value?.let {
            Utils.asArray(it).any { l -> QueryImpl.lhs.rowSatisfies(l, constraint) }
        } ?: false
    }
}
