/*
 * Writes a value into the input at the definition's path through Utils.setValueAtPath. Without a
 * path, the input is returned as it is.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

internal object Set :
    Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val valueEnv: Any? = Utils.getByKey(definition, Transformation.KEY_ENV)
        val valuePath: Any = Utils.getByKey(definition, "path") ?: return input
        // A non-null literal "value" wins; otherwise the $env definition is projected against the
        // input, and with neither the input is returned unchanged.
        val value: Any? = Utils.getByKey(definition, "value") ?: if (valueEnv != null) projector.project(
            input,
            valueEnv,
            options
        ) else return input
        return Utils.setValueAtPath(valuePath, value, input)
    }
}
