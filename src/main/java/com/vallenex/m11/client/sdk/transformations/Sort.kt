/*
 * Returns a list input sorted by a key read from each item, ascending unless the definition's
 * order is "descending"; non-list input passes through.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

internal object Sort : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input !is List<*>) return input

        // Without a "by" key the definition itself is the path; the path from Utils.asArray is
        // walked one key at a time from each item, giving null once any step is null.
        val by: Any = (Utils.getByKey(definition, "by") ?: definition) as Any
        val order: Any? = Utils.getByKey(definition, "order")

        // Sort key of an item: the value found by following the "by" path
        val comparator: (Any?) -> Comparable<Any>? = { item ->
            Utils.asArray(by).fold<Any?, Any?>(item) { obj: Any?, key: Any? ->
                obj?.let { Utils.getByKey(it, key) }
            } as Comparable<Any>?
        }

        // sortedBy places null keys first, while sortedByDescending places them last.
        return if (order.toString() == "descending") {
            input.sortedByDescending(comparator)
        } else input.sortedBy(comparator)
    }
}
