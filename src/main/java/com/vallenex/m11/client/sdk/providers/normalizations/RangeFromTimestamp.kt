/*
 * Splits a requested time span into fixed-size windows and later filters the returned rows back
 * down to that span. `normalize` reads the from/to arguments, aligns a start to midnight (or to
 * the first of the month for windows longer than a day) and emits one copy of the arguments per
 * window. `denormalize` keeps only the rows whose own from/to interval overlaps the requested
 * span. Both directions look up the argument key names from the same options through `getFromArgs`
 * and `getToArgs`, so they must be given the same options to agree.
 */
package com.vallenex.m11.client.sdk.providers.normalizations

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError
import io.ktor.util.date.GMTDate

object RangeFromTimestamp
    : Normalization {

    private const val SECONDS_IN_HOUR = 60 * 60
    private const val SECONDS_IN_DAY = 24 * SECONDS_IN_HOUR
    private const val MAX_ALLOWED_RANGES = 20

    // The key names come from the options at args.from, args.to, response.from and response.to,
    // and each defaults to "from" or "to" when that path is absent.
    private fun getFromArgs(obj: Map<String, Any?>): String = Utils.getValueAtPath(listOf("args", "from"), obj) ?: "from"
    private fun getToArgs(obj: Map<String, Any?>): String = Utils.getValueAtPath(listOf("args", "to"), obj) ?: "to"

    private fun getFromResponse(obj: Map<String, Any?>): String = Utils.getValueAtPath(listOf("response", "from"), obj) ?: "from"
    private fun getToResponse(obj: Map<String, Any?>): String = Utils.getValueAtPath(listOf("response", "to"), obj) ?: "to"

    // Reads the `datetime` flag from the `response` options map, defaulting to false; when set,
    // `denormalize` parses row bounds as ISO 8601 strings.
    private fun getUseDateTimes(obj: Map<String, Any?>): Boolean = Utils.getValueAtPath("datetime", obj) ?: false

    // truncates the timestamp to the start of its day, or to the start of its month for ranges longer than a day
    private fun getRangeBase(from: Long, rangeSeconds: Int) =
        GMTDate(from)
            .let { GMTDate(0, 0, 0, if (rangeSeconds > SECONDS_IN_DAY) 1 else it.dayOfMonth, it.month, it.year) }
            .timestamp


    // returns a list of pairs (timestamp_from, timestamp_to) in a compact fashion
    private fun generateDateTimeRanges(from: Long, to: Long, rangeSeconds: Int, limit: Int = MAX_ALLOWED_RANGES): MutableList<Pair<Long, Long>> {
        // Windows start at the aligned base, not at `from`. For example, with from at 03:00, to at
        // 13:00 and a 6 hour size, the windows are [00:00,06:00), [06:00,12:00) and [12:00,18:00).
        val ranges = mutableListOf<Pair<Long, Long>>()
        // A zero limit gives an empty list.
        if(rangeSeconds > 0 && limit > 0) {
            val range = rangeSeconds * 1000L
            // Long arithmetic: with the default limit of 20 and a 6 hour size this is 432000000 ms,
            // i.e. five days.
            val maxRange = range * limit
            // The limit check uses the raw `to - from`, not the aligned span.
            if(to - from > maxRange) DefinitionError.throwDefinition("Start/end time range exceeds the maximum allowed limit: $maxRange", "operation")
            var rangeFrom = getRangeBase(from, rangeSeconds)
            var rangeTo = rangeFrom + range

            while (rangeFrom < to) {
                // Skips aligned windows that end at or before `from`, which happens when the base
                // is a month start.
                if (rangeTo > from) {
                    ranges.add(Pair(rangeFrom, rangeTo))
                }
                rangeFrom += range
                rangeTo = rangeFrom + range
            }
        }
        return ranges
    }

    private fun rangeFromTimestamp(args: Map<String, Any?>, options: Map<String, Any?>): Any {
        // `size` is in seconds (default 21600, six hours) and `limit` is the maximum window count
        // (default 20).
        val size = Utils.toInt(options["size"]) ?: 6 * SECONDS_IN_HOUR
        val limit = Utils.toUInt(options["limit"]) ?: MAX_ALLOWED_RANGES
        val fromArg = getFromArgs(options)
        val toArg   = getToArgs  (options)

        // the generated ranges keep the argument type: GMTDate when given as dates, timestamps otherwise
        val fromValue = args[fromArg]
        val useDateTimes = fromValue is GMTDate

        // `GMTDate` inputs are converted to epoch milliseconds, so both bounds are compared in the
        // same unit.
        val from = if (fromValue is GMTDate) fromValue.timestamp else Utils.toULong(fromValue)
        val toValue = args[toArg]
        val to   = if (toValue is GMTDate) toValue.timestamp else Utils.toULong(toValue)

        val error = mutableMapOf<String, ValidationError>()

        if(from == null) error[fromArg] = ValidationError.forType(args[fromArg], fromArg, "positive integer")
        if(to   == null) error[toArg  ] = ValidationError.forType(args[toArg], toArg, "positive integer")

        // All missing or invalid bounds are collected and reported together.
        if(!error.isEmpty()) throw RequestValidationError.create(error)

        // Equal bounds pass this check.
        if(from!! > to!!) DefinitionError.throwDefinition("Range start should be greater than range end but ($from !< $to)", "operation")

        // A size of zero or less is rejected here, before any window is generated.
        if(size <= 0) throw ValidationError.forType(size, "size", "positive integer")

        return generateDateTimeRanges(from, to, size, limit)
            .map {
                    // Converts each window bound back to a `GMTDate` when the input was a date,
                    // and otherwise leaves it as milliseconds.
                    val toTime = { timestamp: Long ->
                        useDateTimes
                            .takeIf { it }
                            ?.let { GMTDate(timestamp) as Comparable<Any> }
                            ?: timestamp as Comparable<Any>
                    }

                    // Each window gets its own copy of the arguments, so the non-range keys carry
                    // over and the windows share no map.
                    val newArgs = args
                                    ?.takeIf { it is Map<*, *> }
                                    ?.let  { mutableMapOf<String, Any?>().apply { putAll(it) } }
                                    ?: mutableMapOf()

                    newArgs[fromArg] = toTime(it.first)
                    newArgs[toArg  ] = toTime(it.second)

                    newArgs
                }
    }

    override val normalize : (Map<String, Any?>, Map<String, Any?>) -> Any = this::rangeFromTimestamp

    private fun timeFromDateString(item: Map<String, Any?>, key: String) =
        DateUtils.fromIso8601ToGmtDate(item[key] as String).timestamp

    private fun timeFromTimestampString(item: Map<String, Any?>, key: String) =
            Utils.toULong(item[key])

    private fun filterByRangeTimestamp(rows: List<Any?>, options: Map<String, Any?>, args: Map<String, Any?>): Any {
        val fromArg      = getFromArgs(options)
        val toArg        = getToArgs(options)
        val fromResponse = getFromResponse(options)
        val toResponse   = getToResponse(options)

        val fromValue = args[fromArg]
        val (fromTime, toTime) =
            if (fromValue is GMTDate) fromValue.timestamp to (args[toArg] as GMTDate).timestamp
            else timeFromTimestampString(args, fromArg) to timeFromTimestampString(args, toArg)

        // Each bound is checked separately, so only the first missing one is reported.
        if(fromTime == null) throw ValidationError.forType(fromTime, fromArg, "long")
        if(toTime   == null) throw ValidationError.forType(toTime, toArg, "long")

        // `options["response"]` must be a map, or the cast fails.
        val useDateTimes = getUseDateTimes(options["response"] as Map<String, Any?>)

        // Keeps rows overlapping the half-open span [fromTime, toTime). For a 03:00 to 13:00
        // request, a row from 00:00 to 06:00 is kept, while a row from 13:00 to 19:00 is dropped.
        val filter: (Map<String, Any?>) -> Boolean =
            if(useDateTimes)
                { item -> (timeFromDateString(item, fromResponse) < toTime) && (timeFromDateString(item, toResponse) > fromTime) }
            else
                { item -> (timeFromTimestampString(item, fromResponse)!! < toTime) && (timeFromTimestampString(item, toResponse)!! > fromTime) }

        return (rows as List<Map<String, Any?>>).filter(filter)
    }

    override val denormalize : (List<Any?>, Map<String, Any?>, Map<String, Any?>) -> Any = this::filterByRangeTimestamp
}
