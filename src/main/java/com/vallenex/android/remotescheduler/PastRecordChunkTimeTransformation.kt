/*
 * Converts a past-record chunk string into epoch milliseconds by parsing the ISO 8601 date after
 * its last '@'. Empty, malformed or unparseable input yields the 0L default.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.utils.ItvLog

import java.text.ParseException

class PastRecordChunkTimeTransformation(): ResponseDataMapper.ValueTransformation<String, Long>(
    "", 0L
) {
    override fun transform(time: String): Long {
        var timeS = defaultValue!!
        if (time.isNotEmpty()) {
            // the ISO 8601 date follows the last '@'
            val pos = time.lastIndexOf('@')
            // Skips parsing when '@' is missing, at index 0, or the final character; for example,
            // "chunk@" returns 0.
            if (pos > 0 && pos < time.length - 1) {
                val date = time.substring(pos + 1)
                // Takes a formatter from RecAsset's shared pool, which is handed back after the
                // try/catch.
                val df = RecAsset.ISO8601_FORMAT.take()
                try {
                    // Rewrites a "Z" suffix as "+00:00" so that UTC times are parsed as an
                    // explicit offset. A null parse result is treated like a parse failure.
                    timeS = df.parse(date.replace("Z", "+00:00"))?.time ?: throw ParseException(date, 0)
                } catch (e: ParseException) {
                    ItvLog.w(e.toString(), "failed to parse PastRecordChunk date $date", e)
                }
                RecAsset.ISO8601_FORMAT.recycle(df)
            }
        }
        return timeS
    }
}
