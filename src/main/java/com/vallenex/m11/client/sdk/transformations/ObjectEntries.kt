/*
 * Turns each key from Utils.objectKeys into a map with key and value entries, the value read
 * through Utils.getByKey, e.g. {a: 1} gives [{key: a, value: 1}].
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * get object entries
 */
object ObjectEntries : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): List<Any> {
        return Utils.objectKeys(input).map {
            mapOf("key" to it, "value" to Utils.getByKey(input, it))
        }
    }
}
