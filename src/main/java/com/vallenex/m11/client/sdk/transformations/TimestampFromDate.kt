/*
 * Turns an ISO 8601 string input into its timestamp. In relative mode it instead adds the numeric
 * input, as an offset, to a base taken from the projected $env definition. The result is divided
 * by 1000 when seconds is true.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils
import io.ktor.util.date.getTimeMillis

internal object TimestampFromDate : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        val seconds: Boolean = Utils.getByKey(definition, "seconds") == true

        var timestamp: Long

        if (Utils.getByKey(definition, "relative") == true) {
            val projectOptions: Any? = projector.project(input, Utils.getByKey(definition, Transformation.KEY_ENV), options)
            val from: Any? = Utils.getByKey(projectOptions, "from")
            // A string base is parsed as ISO 8601 and a number is used as is; anything else is
            // replaced by the current time in milliseconds.
            val fromVal: Long = when (from) {
                is String -> {
                    DateUtils.fromIso8601ToGmtDate(from).timestamp
                }
                is Number -> {
                    from.toLong()
                }
                else -> getTimeMillis()
            }
            // Under seconds the offset is scaled up by 1000 first, so from 10000 and input 5 give
            // 15000, which becomes 15 at the end.
            val relativeVal: Long = Utils.toULong(input)?.times(if(seconds) 1000 else 1) ?: 0
            timestamp = fromVal + relativeVal
        } else {
            if (input !is String) return input
            timestamp = DateUtils.fromIso8601ToGmtDate(input).timestamp
        }
        if (Utils.getByKey(definition, "seconds") == true) {
            timestamp = timestamp / 1000
        }
        return timestamp
    }
}
