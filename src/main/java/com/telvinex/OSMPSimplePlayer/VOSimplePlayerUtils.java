/*
 * Formats playback times and bitrates as display strings; all methods are static and keep no
 * state.
 */
package com.telvinex.OSMPSimplePlayer;

import java.util.Formatter;

public class VOSimplePlayerUtils {
    private static final long TIME_UNSET = -9223372036854775807L;

    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        if (timeMs == TIME_UNSET) {
            timeMs = 0;
        }
        String prefix = timeMs < 0 ? "-" : "";
        // Rounds to the nearest second. For example, 3725400 ms becomes 3725 s, shown as 1:02:05,
        // and -1499 ms becomes -00:01.
        long totalSeconds = (Math.abs(timeMs) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        // Formatter.toString returns the whole destination, so when the formatter writes into this
        // builder it must be emptied first.
        builder.setLength(0);
        return hours > 0
                ? formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString()
                : formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString();
    }

    public static String bitrateToString(int bitrate) {
        String value;
        // Integer division truncates to whole kbps. For example, 850000 gives 850kbps and 12345678
        // gives 12.3Mbps after trimming to one decimal.
        if (bitrate / 1000 < 1000) {
            value = bitrate / 1000 + "kbps";
        } else {
            value = Float.toString((bitrate / 1000) / (float) 1000);
            int dotIndex = value.indexOf('.');
            if (dotIndex >= 0 && (dotIndex < value.length() - 2)) {
                value = value.substring(0, dotIndex + 2);
            }
            value += "Mbps";
        }
        return value;
    }

    public static String convertBitrate(String bitrate) {
        int value = 0;
        if (bitrate != null) {
            String[] array = bitrate.split(" ");
            if (array.length > 0) {
                // A first token that is not an integer makes parseInt throw NumberFormatException;
                // a null input gives 0kbps.
                value = Integer.parseInt(array[0]);
            }
        }
        return bitrateToString(value);
    }
}
