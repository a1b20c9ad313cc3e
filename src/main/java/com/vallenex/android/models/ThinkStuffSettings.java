/*
 * Turns a string map of remote settings into stream-saver and screen-saver values. When a key is
 * missing, empty, unparseable or too small, it falls back to device overrides, preferences or
 * resources. The map is kept by reference and read again on every getter call, and
 * hasDisableService forces the stream saver off. areStreamSaverSettingsSame compares two instances
 * by these resolved values rather than by their raw maps.
 */
package com.vallenex.android.models;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.STBOverrides;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ThinkStuffSettings {

    private static final String KEY_STREAMSAVER_ENABLED = "screensaver.enable";
    private static final String KEY_STREAMSAVER_MESSAGE_DURATION = "screensaver.duration.countdown";
    private static final String KEY_STREAMSAVER_INACTIVITY_TIME = "screensaver.timeout";
    private static final String KEY_SCREENSAVER_INACTIVITY_TIME = "screensaver.fullscreen";
    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<String> SUPPORTED_KEYS = Arrays.asList(KEY_STREAMSAVER_ENABLED, KEY_STREAMSAVER_MESSAGE_DURATION, KEY_STREAMSAVER_INACTIVITY_TIME, KEY_SCREENSAVER_INACTIVITY_TIME);

    private final Context context;
    private final Map<String, String> dataMap;
    private boolean hasDisableService;

    public ThinkStuffSettings(Context context, Map<String, String> dataMap, boolean hasDisableService) {
        this.context = context;
        this.dataMap = dataMap;
        this.hasDisableService = hasDisableService;
    }

    public boolean isStreamSaverEnabled() {
        // Only a missing or empty value falls back to the override. For example, "yes" gives true,
        // while "no", "0" or "abc" give false and do not fall back.
        Boolean enabled = getBooleanOrNull(KEY_STREAMSAVER_ENABLED);
        if (enabled == null) {
            enabled = STBOverrides.INSTANCE.getBoolean(R.bool.stream_saver_enabled);
        }

        return enabled && !hasDisableService;
    }

    public long getStreamSaverInactivityTimeMs() {
        Integer inactiveTimeSec = getIntOrNull(KEY_STREAMSAVER_INACTIVITY_TIME);
        // Values below 10 seconds fall back to the preference. For example, "5" uses the stored
        // preference value, while "30" gives 30000 ms.
        if (inactiveTimeSec == null || inactiveTimeSec < 10) { // too small of a timeout, use defaults
            inactiveTimeSec = PreferenceSetting.STREAM_SAVER_INACTIVITY_TIME.getValueAsInt(context);
        }

        // Multiplying by a long literal keeps large second counts from overflowing int.
        return inactiveTimeSec * 1000L;
    }

    public long getStreamSaverMessageDurationMs() {
        Integer durationSec = getIntOrNull(KEY_STREAMSAVER_MESSAGE_DURATION);
        // No minimum is applied here, unlike the inactivity times, so "0" yields a 0 ms message
        // duration.
        if (durationSec == null) {
            durationSec = context.getResources().getInteger(R.integer.stream_saver_message_duration_sec);
        }

        return durationSec * 1000L;
    }

    public long getScreenSaverInactivityTimeMs() {
        Integer inactiveTimeSec = getIntOrNull(KEY_SCREENSAVER_INACTIVITY_TIME);
        if (inactiveTimeSec == null || inactiveTimeSec < 10) {
            inactiveTimeSec = PreferenceSetting.SCREEN_SAVER_INACTIVITY_TIME.getValueAsInt(context); // too small of a timeout, use defaults
        }

        return inactiveTimeSec * 1000L;
    }

    private Boolean getBooleanOrNull(String key) {
        if (dataMap != null) {
            String value = dataMap.get(key);

            // Empty and null values both count as absent and return null, which sends the caller
            // to its default.
            if (!TextUtils.isEmpty(value)) {
                return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
            }
        }

        return null;
    }

    private Integer getIntOrNull(String key) {
        if (dataMap != null) {
            String value = dataMap.get(key);

            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException nfe) {
                    // A parse failure is only logged, and null is returned so the caller uses its
                    // default.
                    nfe.printStackTrace();
                }
            }
        }

        return null;
    }

    private Long getLongOrNull(String key) {
        if (dataMap != null) {
            String value = dataMap.get(key);

            if (!TextUtils.isEmpty(value)) {
                try {
                    return Long.parseLong(value);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Returns false for null or for any other type. Two maps whose values resolve alike count as
     * the same; for example, a missing timeout and a timeout of "5" both resolve to the preference
     * value.
     */
    public boolean areStreamSaverSettingsSame(Object o) {

        if (o instanceof ThinkStuffSettings) {
            ThinkStuffSettings other = (ThinkStuffSettings)o;

            if (isStreamSaverEnabled() != other.isStreamSaverEnabled()) {
                return false;
            }

            if (getStreamSaverInactivityTimeMs() != other.getStreamSaverInactivityTimeMs()) {
                return false;
            }

            if (getStreamSaverMessageDurationMs() != other.getStreamSaverMessageDurationMs()) {
                return false;
            }

            if (getScreenSaverInactivityTimeMs() != other.getScreenSaverInactivityTimeMs()) {
                return false;
            }

            return true;
        }

        return false;
    }

}
