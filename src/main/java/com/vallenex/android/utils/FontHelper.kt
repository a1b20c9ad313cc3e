package com.vallenex.android.utils

import android.graphics.Typeface

object FontHelper {
	const val FONT_FAMILY_CONDENSED = "sans-serif-condensed"
	const val FONT_FAMILY_NORMAL = "sans-serif"

	private val TYPEFACES = HashMap<String, Typeface>()

	fun getByFontFamily(fontFamily: String): Typeface {
		return TYPEFACES.getOrPut(fontFamily) {
			Typeface.create(fontFamily, Typeface.NORMAL)
		}
	}

	/**
	 * Splits [trackName] by the following charaters: [',', '-', ' '] and removes any duplicates from the result
	 * then joins it back together by ' ' and returns the result
	 */
	@JvmStatic
	fun shortenTrackName(trackName: String): String {
		// Example: "English, Dolby-English" gives "English Dolby". The set keeps first-seen order,
		// so duplicates drop while order stays.
		return trackName.split(Regex("[, -]"))
			.map { it.trim(' ', ',', '-') }
			.toSet()
			.filter { it.isNotEmpty() }
			.joinToString(" ")
			.also { short ->
				ItvLog.d("Track", "shortenTrackName: (trackName: $trackName) (short: $short)")
			}
	}
}
