/*
 * Defines a fixed catalogue of app settings, each tying a title resource, a description resource,
 * an editor input type, a key in the default shared preferences and a resource holding its default
 * value. Both writers store strings under the key; getValue reads that raw string, and
 * getValueWithDefaults, getValueAsInt and getValueAsBoolean fall back to the default resource when
 * it is empty or unparsable. setValue raises a per-constant isChanged flag, held in memory only,
 * which resetChanges reads and clears across all constants, so a caller can ask once after editing
 * whether anything changed.
 */
package com.vallenex.android;

import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.vallenex.android.utils.ItvLog;

import java.util.Locale;

/**
 * Each constant is a singleton, so the mutable isEnabled and isChanged fields are shared
 * process-wide; the last two booleans of each entry are isEnabled and isDebug, and entries that
 * pass getBooleanChoices() first use the choices constructor while the rest get null choices.
 */
public enum PreferenceSetting {
    /**
     * A description id of -1 is the sentinel that getMenuItemDescription checks to show only the
     * current value.
     */
    UI_COMPONENTS(R.string.ui_components, -1, EditorInfo.TYPE_CLASS_NUMBER, "pref_ui_components", R.string.empty_message, true, true),
    AGAMA_SERVER(R.string.debug_settings_agama_server_ip_address, R.string.debug_settings_agama_server_ip_address_desc, EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_URI, "pref_agama_server_ip", R.string.empty_message, false, true),
    PLAYER_INITIAL_BITRATE(R.string.debug_settings_player_initial_bitrate, R.string.debug_settings_player_initial_bitrate_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_initial_bitrate", R.integer.initial_bitrate, true, true),
    PLAYER_MINIMUM_BITRATE(R.string.debug_settings_player_min_bitrate, R.string.debug_settings_player_min_bitrate_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_min_bitrate", R.integer.player_min_bitrate, true, true),
    PLAYER_MAXIMUM_BITRATE(R.string.debug_settings_player_max_bitrate, R.string.debug_settings_player_max_bitrate_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_max_bitrate", R.integer.player_max_bitrate, true, true),
    PLAYER_INITIAL_BUFFERING_TIME(R.string.debug_settings_player_initial_buffering_time, R.string.debug_settings_player_initial_buffering_time_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_initial_buffering_time_millis", R.integer.initial_buffering_time, true, true),
    PLAYER_PLAYBACK_BUFFERING_TIME(R.string.debug_settings_player_playback_buffering_time, R.string.debug_settings_player_playback_buffering_time_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_playback_buffering_time_millis", R.integer.playback_buffering, true, true),
    PLAYER_MAX_BUFFER_TIME(R.string.debug_settings_player_max_buffer_time, R.string.debug_settings_player_max_buffer_time_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_max_buffer_time_millis", R.integer.max_buffering, true, true),
    PLAYER_DECODER_TYPE(R.string.set_lbl_media_decoder_title, R.string.set_lbl_set_media_decoder_subtitle, EditorInfo.TYPE_CLASS_TEXT, "pref_player_decoder_type", R.string.setting_player_decoder_type_default, true, false),
    PLAYER_SUBTITLE_VIEW_TYPE(R.string.setting_player_subtitle_view_type_title, R.string.setting_player_subtitle_view_type_desc, EditorInfo.TYPE_CLASS_TEXT, "pref_player_subtitle_view_type", R.string.setting_player_subtitle_view_type_default, false, false),
    PLAYER_SESSION_TIMEOUT(R.string.debug_settings_player_session_timeout, R.string.debug_settings_player_session_timeout_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_session_timeout_sec", R.integer.setting_player_session_timeout_seconds, true, true),
    PLAYER_CHANNEL_ZAPPING_DELAY_MILLIS(R.string.debug_setting_player_channel_zapping_delay_millis, R.string.debug_setting_player_channel_zapping_delay_millis_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_channel_zapping_delay_millis", R.integer.setting_player_channel_zapping_delay_millis, true, true),
    PLAYER_SEEK_OFFSET_MILLIS_LIVE_TV(R.string.debug_setting_player_seek_offset_millis_live_tv, R.string.debug_setting_player_seek_offset_millis_live_tv_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_seek_offset_millis_live_tv", R.integer.seek_player_offset_millis_live_tv, false, true),
    PLAYER_SEEK_OFFSET_MILLIS_VOD(R.string.debug_setting_player_seek_offset_millis_vod, R.string.debug_setting_player_seek_offset_millis_vod_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_seek_offset_millis_vod", R.integer.seek_player_offset_millis_vod, false, true),
    PLAYER_SEEK_LATENCY_MILLIS_RESTART_TV(R.string.debug_setting_player_seek_latency_millis_restart_tv, R.string.debug_setting_player_seek_latency_millis_restart_tv_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_player_seek_latency_millis_restart_tv", R.integer.seek_player_latency_millis_restart_tv, false, true),
    RESYNC_INTERVAL(R.string.debug_settings_resync_interval, R.string.debug_settings_resync_interval_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_session_resync_interval_mins", R.integer.session_resync_interval_mins, true, true),
    EPG_REFRESH_INTERVAL(R.string.debug_settings_epg_refresh_interval, R.string.debug_settings_epg_refresh_interval_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_session_epg_refresh_interval", R.integer.epg_refresh_interval_minutes, true, true),
    STREAM_SAVER_INACTIVITY_TIME(R.string.debug_settings_stream_saver_inactivity_time, R.string.debug_settings_stream_saver_inactivity_time_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_stream_saver_inactivity_time_sec", STBOverrides.matchId(R.integer.stream_saver_inactivity_time_sec), true, true),
    SCREEN_SAVER_INACTIVITY_TIME(R.string.debug_settings_screen_saver_inactivity_time, R.string.debug_settings_screen_saver_inactivity_time_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_screen_saver_inactivity_time_sec", R.integer.screen_saver_inactivity_time_sec, true, true),
    VIDEO_SIZING_TYPE(R.string.set_sd_video_mode_title, R.string.set_sd_video_mode_title, EditorInfo.TYPE_CLASS_TEXT, "pref_video_sizing_type", R.integer.setting_video_sizing_type_default, true, false),
    INAPP_PIP_ACTIVATE(R.string.settings_inapp_pip_activate_title, R.string.settings_inapp_pip_activate_summary, EditorInfo.TYPE_CLASS_NUMBER, "pref_inapp_pip_activate", R.integer.setting_inapp_pip_activate_default, true, false),
    /**
     * These three entries pass 0 as input type instead of an EditorInfo class.
     */
    ENABLE_PLAYER_ANALYTICS_BUTTON(R.string.playback_lbl_analytics_settings_title, R.string.playback_opt_analytics_settings_enable_option, 0, "pref_enable_player_analytics", R.integer.setting_fullscreen_player_analytics_default, true, false),
    AUTOTUNE_TO_LIVE(R.string.set_opt_autotune_live, R.string.set_opt_autotune_live, 0, "pref_autotine_live", R.integer.setting_autotune_live_default, true, false),
    PREFER_AC3(R.string.set_opt_ac3_stream, R.string.set_opt_ac3_stream, 0, "pref_prefer_ac3", R.integer.settings_prefer_ac3_default, true, false),
    AUTO_SEEK_DELAY_MILLIS(R.string.debug_settings_auto_seek_delay, R.string.debug_settings_auto_seek_delay_desc, EditorInfo.TYPE_CLASS_TEXT, "pref_auto_seek_delay", R.integer.auto_seek_delay_milliseconds, true, true),
    /**
     * These four entries are the only ones with choices; getValueAsInt and getValueAsBoolean both
     * accept "True" and "False" in any case.
     */
    SEEK_FFW_REWIND_SHOW_THUMBS(getBooleanChoices(), R.string.debug_settings_seek_ffw_rewind_show_thumbs, R.string.debug_settings_seek_ffw_rewind_show_thumbs_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_seek_ffw_rewind_show_thumbs", R.integer.config_seek_forward_rewind_use_thumbs, true, true),
    DISABLE_PRM(getBooleanChoices(), R.string.debug_settings_disable_prm, R.string.debug_settings_disable_prm_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_disable_prm", R.integer.config_disable_prm, true, true),
    USE_LOCAL_M11_CONFIG(getBooleanChoices(), R.string.debug_settings_use_local_m11_config, R.string.debug_settings_use_local_m11_config_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_use_local_m11_config", R.integer.debug_settings_use_local_m11_config, true, true),
    ENABLE_FIDDLER_CERTIFICATE(getBooleanChoices(), R.string.debug_settings_enabler_fiddler, R.string.debug_settings_disable_fiddler_desc, EditorInfo.TYPE_CLASS_NUMBER, "pref_enable_fiddler", R.integer.config_enable_fiddler, true, true);
    private static final String TAG = "PreferenceSetting";
    public static final String PLAYER_SUBTITLE_VIEW_TYPE_NATIVE = "native";
    public static final String PLAYER_SUBTITLE_VIEW_TYPE_WEBVIEW = "webview";
    public final int title;
    /**
     * String resource shown under the current value in getMenuItemDescription, or -1 to omit it.
     */
    public final int defaultDescription;
    public final int inputType;
    /**
     * Holds {"True","False"} for four constants and null for the rest.
     */
    public final String[] choices;
    public final String preferenceKey;
    /**
     * getValueWithDefaults tries this resource as integer, then boolean, then string, while
     * getValueAsInt and getValueAsBoolean only try the integer form.
     */
    public final int defaultValueResourceId;
    /**
     * Public and non-final, so callers can toggle it at runtime; the change stays on the singleton
     * and is not written to preferences by this code.
     */
    public boolean isEnabled;
    public final boolean isDebug;

    /**
     * Delegates with null choices.
     */
    PreferenceSetting(final int titleId, final int descriptionId, final int inputType, final String preferenceKey, final int defaultValueResourceId, final boolean isEnabled, final boolean isDebug) {
        this(null, titleId, descriptionId, inputType, preferenceKey, defaultValueResourceId, isEnabled, isDebug);
    }

    PreferenceSetting(String[] choices, final int titleId, final int descriptionId, final int inputType, final String preferenceKey, final int defaultValueResourceId, final boolean isEnabled, final boolean isDebug) {
        this.title = titleId;
        this.defaultDescription = descriptionId;
        this.inputType = inputType;
        this.preferenceKey = preferenceKey;
        this.defaultValueResourceId = defaultValueResourceId;
        this.isEnabled = isEnabled;
        this.isDebug = isDebug;
        this.choices = choices;
    }

    /**
     * Returns null only when no value resolves and the description id is -1; an entry with -1 and
     * a non-empty value shows only the current value, otherwise the description resource is
     * looked up.
     */
    public String getMenuItemDescription(final Context context) {
        // Uses the value with defaults, so an unset setting still shows its resource default.
        final String currentValue = this.getValueWithDefaults(context);

        if (TextUtils.isEmpty(currentValue) && defaultDescription == -1)
            return null;

        if (defaultDescription == -1)
            return String.format("Current value: %s", currentValue);

        return String.format("Current value: %s\n%s", currentValue, context.getString(defaultDescription));
    }

    /**
     * Set by setValue when a write differs from the stored raw value; only resetChanges clears it,
     * and it lives in memory only.
     */
    private boolean isChanged;

    public void setValue(final Context context, final String newValue) {
        // Compares with the raw stored value, not the default: with nothing stored, writing "3000"
        // counts as a change even if 3000 is the resource default, while writing "" writes
        // nothing.
        if (!TextUtils.equals(newValue, getValue(context))) {
            this.isChanged = true;
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so a getValue straight after already sees the new value.
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(this.preferenceKey, newValue)
                    .apply();
        }
    }

    public String getValue(final Context context) {
        // Any failure while reading, such as a non-string value under the key making getString
        // throw ClassCastException, yields "" so callers treat it like an unset value.
        try {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(this.preferenceKey, "");
        } catch (final Exception ex) {
            return "";
        }
    }

    public String getValueWithDefaults(final Context context) {
        String result = getValue(context);

        if (TextUtils.isEmpty(result)) {
            final Resources resources = context.getResources();
            // The default resource may be an integer, a boolean or a string
            try {
                // Integer is tried first; if getInteger throws, the chain moves on to getBoolean
                // and then getString.
                result = String.valueOf(resources.getInteger(this.defaultValueResourceId));
            } catch (Exception ignoreEx1) {
                try {
                    result = String.valueOf(resources.getBoolean(this.defaultValueResourceId));
                } catch (Exception ignoreEx2) {
                    try {
                        result = String.valueOf(resources.getString(this.defaultValueResourceId));
                    } catch (Exception ignoreEx3) {
                    }
                }
            }
        }
        // If every lookup fails, result keeps the "" returned by getValue.
        return result;
    }

    public int getValueAsInt(final Context context) {
        String value = getValue(context);

        if (value != null) {
            // Only a whole-value match is converted, so "TRUE" becomes "1" and "False" becomes
            // "0", while "truex" stays as is and fails parsing below.
            if (value.equalsIgnoreCase("false")) {
                value = value.toLowerCase(Locale.ROOT).replace("false", "0");
            } else if (value.equalsIgnoreCase("true")) {
                value = value.toLowerCase(Locale.ROOT).replace("true", "1");
            }
        }

        try {
            // Empty, null or non-numeric text such as "12a" or " 5" throws NumberFormatException,
            // so an unset setting lands in the fallback below.
            return Integer.parseInt(value);
        } catch (final NumberFormatException ex) {
            // Logs the key and the raw text that failed to parse.
            ItvLog.d(TAG, "Can't convert value of " + preferenceKey + " to integer: " + value);

            try {
                // Only the integer form of the default is tried; if that lookup throws, the result
                // is 0.
                return context.getResources().getInteger(defaultValueResourceId);
            } catch (Exception ignoreEx) {
                return 0;
            }

        }
    }

    public boolean getValueAsBoolean(final Context context) {
        String value = getValue(context);

        // Only an empty stored value triggers the default; any stored text such as "yes" is judged
        // as is and gives false.
        if (TextUtils.isEmpty(value)) {
            try {
                // A default resource that cannot be read as an integer leaves value empty, so the
                // result is false.
                value = String.valueOf(context.getResources().getInteger(defaultValueResourceId));
            } catch (Exception ignoreEx1) {

            }
        }

        // True only for "true" in any case or exactly "1": a default integer 1 gives true, while 2
        // or "01" give false.
        return (value != null
                && (value.equalsIgnoreCase(Boolean.TRUE.toString())
                || value.equals("1")
        ));
    }

    /**
     * Returns whether any setting changed since the last call; every flag is cleared on each
     * iteration even after a change is found, so no flag carries over to the next call.
     */
    public static boolean resetChanges() {
        boolean anyChanged = false;
        for (final PreferenceSetting setting : PreferenceSetting.values()) {
            anyChanged = anyChanged || setting.isChanged;
            setting.isChanged = false;
        }
        return anyChanged;
    }

    private static String[] getBooleanChoices() {
        // Builds a new array on each call, so the four constants never share one.
        return new String[]{"True", "False"};
    }

    /**
     * Writes "true" or "false" unconditionally and leaves isChanged untouched, so resetChanges
     * does not report writes made here; getValueAsInt reads them back as 1 or 0.
     */
    public void setBooleanValue(Context context, final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(this.preferenceKey, String.valueOf(value))
                .apply();
    }
}
