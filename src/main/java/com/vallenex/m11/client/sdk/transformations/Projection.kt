/*
 * Projects the input with the definition's env entry as the projection, passing options through
 * unchanged.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

/**
 * projection extension
 */
object Projection : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        return projector.project(input, Utils.getByKey(definition, "\$env"), options)
    }
}
