/*
 * Walks the input along a key path, a string or a list taken from the path key or the definition,
 * and returns default when the input or any step is null; any other path type gives null.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

object Get : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ) = (Utils.getByKey(definition, "path") ?: definition).let { path ->
        if (path !is List<*> && path !is String) null
        else (input?.let {inObj: Any ->
            Utils.asArray(path).fold<Any?, Any?>(inObj) {acc, key ->
                acc?.let { Utils.getByKey(acc, key) }
            }
        } ?: Utils.getByKey(definition, "default"))
    }
}
