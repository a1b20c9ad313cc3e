/*
 * Converts between ktor GMTDate values and fixed-layout ISO-8601 text, and reads the current clock
 * in milliseconds; the JvmName-renamed functions let Java callers use the extensions as ordinary
 * methods.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.validate.ValidationError
import io.ktor.util.date.GMTDate
import io.ktor.util.date.Month
import io.ktor.util.date.getTimeMillis

object DateUtils {

  /**
   * Each field is zero-padded to a fixed width, so month ordinal 0 becomes "01", and the fraction
   * is always written as ".000".
   */
  fun GMTDate.toIso8601Date(): String {
    val year = padZero(year, 4)
    val month = padZero(month.ordinal + 1, 2)
    val day = padZero(dayOfMonth, 2)
    val hours = padZero(hours, 2)
    val minutes = padZero(minutes, 2)
    val seconds = padZero(seconds, 2)

    return "$year-$month-${day}T$hours:$minutes:$seconds.000Z"
  }

  fun String.fromIso8601ToGmtDate(): GMTDate {
    val date = trim()
    return try {
      // All other fields are located relative to the first '-' after the year
      val dash = date.indexOf('-')
      val year = date.substring(0, dash).toInt()
      val month = date.substring(dash + 1, dash + 3).toInt()
      // The offsets step over separators: dash+3 is the second '-' and dash+6 the 'T', so every
      // field is two digits, and the text after the seconds, including any fraction and zone, is
      // never read.
      val day = date.substring(dash + 4, dash + 6).toInt()
      val hour = date.substring(dash + 7, dash + 9).toInt()

      val minute = date.substring(dash + 10, dash + 12).toInt()
      val seconds = date.substring(dash + 13, dash + 15).toInt()

      // Month.from takes a zero-based index, hence month - 1.
      GMTDate(seconds, minute, hour, day, Month.from(month - 1), year)
    } catch (cause: Throwable) {
      throw ValidationError.forType(
        data = date,
        path = "",
        type = "string with pattern 'YYYY-MM-ddThh:mm:ss.***Z'",
        message = "Failed to parse date string: \"$this\".",
        cause = cause
      )
    }
  }

  @JvmName("fromIso8601ToGmtDateOf") fun fromIso8601ToGmtDate(date: String) = date.fromIso8601ToGmtDate()
  @JvmName("toIso8601DateOf") fun toIso8601Date(date: GMTDate) = date.toIso8601Date()

  @get:JvmName("nowMillis") val nowMillis: Long get() = getNowMillis()

  private fun padZero(value: Int, length: Int): String {
    return value.toString().padStart(length, '0')
  }

  fun getNowMillis(): Long {
    return getTimeMillis()
  }

}
