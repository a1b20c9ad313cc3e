/*
 * Slices a list input to one page using page and size values projected from the definition's env
 * entry; non-list input passes through unchanged.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.providers.normalizations.Paging

/**
 * pagination
 */
object Paginate : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        if (input !is List<*>) {
            return input
        }
        val env = projector.project(input, Utils.getByKey(definition, "\$env"), options)
        val page: Int = Utils.toUInt(Utils.getByKey(env, "page")) ?: 0
        val size: Int = Utils.toUInt(Utils.getByKey(env, "size")) ?: 0
        val offset = page * size
        // An offset past the end, e.g. page 5 of size 10 on 30 items, returns an empty list before
        // Paging is consulted.
        return if (offset > input.size) {
            emptyList<Any?>()
        } else {
            Paging.paginate(input, page, size, input.size)
        }
    }
}
