/*
 * Computes end minus start for two values read from a map input along the definition's start and
 * end paths. The values are optionally parsed as ISO 8601 dates, and the result is divided by 1000
 * when seconds is true.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.Utils

internal object Timedelta : Transform {
    override fun transform(input: Any?, definition: Any?, projector: Projector, options: Map<String, Any?>?): Any? {
        // The definition must contain both start and end keys; non-map input, or a path that
        // reaches no string, yields null.
        if (input !is Map<*, *>) return null

        val start: String =
            Utils.asArray(Utils.getByKey(definition, "start")!!).fold<Any?, Any?>(input) { obj: Any?, key: Any? ->
                obj?.let { Utils.getByKey(it, key) }
            } as String? ?: return null
        val end: String = Utils.asArray(Utils.getByKey(definition, "end")!!).fold(input) { obj: Any?, key: Any? ->
            obj?.let { Utils.getByKey(it, key) }
        } as String? ?: return null
        val seconds: Boolean =
            Utils.asArray("seconds").fold<Any?, Any?>(definition) { obj: Any?, key: Any? ->
                obj?.let { Utils.getByKey(it, key) }
            } as Boolean? == true
        val datetime: Boolean =
            Utils.asArray("datetime").fold<Any?, Any?>(definition) { obj: Any?, key: Any? ->
                obj?.let { Utils.getByKey(it, key) }
            } as Boolean? == true

        // With datetime true, each value is parsed as ISO 8601 and reduced to its timestamp;
        // otherwise it must be a numeric string for Utils.toLong.
        fun toTime(value: String): Long {
            return if (datetime) {
                DateUtils.fromIso8601ToGmtDate(value).timestamp
            } else {
                Utils.toLong(value)!!
            }
        }

        val endInt: Long = toTime(end)
        val startInt: Long = toTime(start)

        // For example, start "1000" and end "4500" give 3500, or 3 with seconds true, because Long
        // division truncates.
        val diff: Long = endInt - startInt
        return if (seconds) {
            diff / 1000
        } else {
            diff
        }
    }

}
