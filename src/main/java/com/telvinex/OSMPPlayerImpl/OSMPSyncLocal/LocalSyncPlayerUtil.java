/*
 * Formats a millisecond position as a clock string for display, treating TIME_UNSET as zero.
 */
package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

import java.util.Formatter;

public class LocalSyncPlayerUtil {
    public static final long TIME_UNSET = -9223372036854775807L;

    /**
     * Rounds to the nearest second and omits the hour field when it is zero. For example,
     * 3,725,600 ms becomes 3726 s, shown as "1:02:06", and -61,600 ms becomes "-01:02". Clearing
     * the builder matters when the formatter writes into it; otherwise each call's text would
     * accumulate.
     */
    public static String getStringForTime(StringBuilder builder, Formatter formatter, long timeMs) {
        if (timeMs == TIME_UNSET) {
            timeMs = 0;
        }

        String prefix = timeMs < 0 ? "-" : "";
        long totalSeconds = (Math.abs(timeMs) + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        builder.setLength(0);

        return hours > 0 ?
                formatter.format("%s%d:%02d:%02d", prefix, hours, minutes, seconds).toString() :
                formatter.format("%s%02d:%02d", prefix, minutes, seconds).toString();
    }
}
