/*
 * Turns a numeric timestamp input into a GMTDate. It is read as milliseconds unless the
 * definition's seconds key is true, in which case it is multiplied by 1000. Non-numeric input
 * passes through unchanged.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import io.ktor.util.date.GMTDate

object DateFromTimestamp : Transform {

    override fun transform(
        input: Any?,
        definition: Any?,
        projector: Projector,
        options: Map<String, Any?>?
    ): Any? =
        Utils.toLong(input)?.let {
            GMTDate(it * if (Utils.getByKey(definition, "seconds") == true) 1000L else 1L)
        } ?: input

}
