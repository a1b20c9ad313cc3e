/*
 * Concatenates two lists read from a map input, each found by following the definition's left or
 * right key path through nested values; non-map input yields an empty list.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * join objects
 */
object Join : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input is Map<*, *>) {
            val leftKey = Utils.getByKey(definition, "left")!!
            val leftKeys = Utils.asArray(leftKey)
            val left = if (leftKeys.isEmpty()) {
                input as List<*>
            } else {
                // Each key descends one level, e.g. left [a, b] on {a: {b: [1]}} yields [1]; once
                // a step is null it stays null and becomes an empty list.
                leftKeys.fold(input) { acc: Any?, key: Any? ->
                    (acc?.let(
                        { Utils.getByKey(it, key) }))
                } as List<*>?
            }.let { Utils.asArray(it ?: emptyList<Any?>()) }

            val rightKey = Utils.getByKey(definition, "right")!!
            val rightKeys = Utils.asArray(rightKey)
            val right = if (rightKeys.isEmpty()) {
                input as List<*>
            } else {
                rightKeys.fold(input) { acc: Any?, key: Any? ->
                    (acc?.let(
                        { Utils.getByKey(it, key) }))
                } as List<*>?
            }.let { Utils.asArray(it ?: emptyList<Any?>()) }
            // Left elements come first, then right, with capacity sized for both up front.
            return ArrayList<Any?>(left.size + right.size).apply {
                addAll(left)
                addAll(right)
            }
        }

        return emptyList<Any?>()
    }
}
