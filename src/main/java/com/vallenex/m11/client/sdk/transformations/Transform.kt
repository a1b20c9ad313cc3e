/*
 * Declares the contract that each transformation implements, plus a CallOptions alias for its
 * options map.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector

typealias CallOptions = Map<String, Any?>?

interface Transform {
    fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any?
}
