/*
 * Stores per-customer download and playback settings in an Android SharedPreferences file named
 * after the customer id, and opens that file lazily on first access. Each setter writes one key
 * with apply(), and each getter reads it back with a fixed default or one the caller supplies. The
 * preferred bitrate getter is the exception: the first time, it derives a value from the session's
 * download quality levels and saves it.
 */
package com.vallenex.android.backoffice;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.configurables.VideoQualityLevel;
import com.vallenex.android.offline.DownloadManager;

import java.util.List;

public class UserPreferences {
    private final Context context;
    private final String customerId;
    /**
     * Stays null until getPreferences first runs, so other members read preferences through that
     * method rather than this field.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Keys for values in the customer's preferences file; none of the methods here reads or writes
     * KEY_AVAILABLE_SPACE.
     */
    public static final String KEY_DL_BITRATE = "dl_bitrate";
    public static final String KEY_DL_NETWORK = "dl_network";
    public static final String KEY_DL_LOCATION = "dl_location";
    public static final String KEY_DL_LOCATION_TITLE = "dl_location_title";
    public static final String KEY_AVAILABLE_SPACE = "dl_available_space";
    public static final String KEY_LAST_PLAYED_CHANNEL = "pref_last_played_channel";

    /**
     * Network choices are stored as the string from getValue, not as the enum name.
     */
    public enum NetworkPreferenceType {
        ONLY_WIFI("dl_wifi_only"),
        WIFI_AND_CELLULAR("dl_wifi_and_cellular");

        private final String mKey;

        NetworkPreferenceType(String key) {
            mKey = key;
        }

        public String getValue() {
            return mKey;
        }
    }

    public UserPreferences(Context context, String customerId){
        this.customerId = customerId;
        this.context = context;
    }

    public String getCustomerId() {
        return customerId;
    }

    private SharedPreferences getPreferences() {
        if (sharedPreferences == null){
            // Each customer id gets its own private preferences file, which keeps the settings of
            // different customers apart.
            sharedPreferences = context.getSharedPreferences(customerId, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public void setDownloadPreferredBitrate(String bitrate) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        getPreferences().edit().putString(KEY_DL_BITRATE, bitrate).apply();
    }

    public String getDownloadPreferredBitrate() {
        // The string "-1" marks an unset bitrate and starts the lookup below.
        String downloadPreferredBitrate = getPreferences().getString(KEY_DL_BITRATE, "-1");
        if (downloadPreferredBitrate.equals("-1")) {
            final DownloadManager downloadManager = ItvSession.getInstance().getDownloadManager();
            long maxBitrate = 0;

            if (downloadManager != null) {
                final List<VideoQualityLevel> videoQualityLevels = downloadManager.getVideoQualityLevels();
                // Keeps the highest bitrate among the download manager's quality levels; for
                // levels of 800000, 2500000 and 1500000 the result is 2500000, and levels not
                // above zero leave maxBitrate at 0.
                for (int i = 0; i < videoQualityLevels.size(); i++) {
                    long value = videoQualityLevels.get(i).getBitrate();
                    if (maxBitrate < value)
                        maxBitrate = value;
                }
            }
            // With no download manager, no levels or no positive bitrate, the value falls back to
            // 3000000.
            if (maxBitrate == 0)
                downloadPreferredBitrate = String.valueOf(3000000);
            else {
                downloadPreferredBitrate = String.valueOf(maxBitrate);
            }

            // Saving the derived value means later calls return it directly, without asking the
            // download manager again.
            setDownloadPreferredBitrate(downloadPreferredBitrate);
        }
        return downloadPreferredBitrate;
    }

    public void setDownloadPreferredNetwork(String networkPreferenceType) {
        getPreferences().edit().putString(KEY_DL_NETWORK, networkPreferenceType).apply();
    }

    public String getDownloadPreferredNetwork() {
        // Defaults to the Wi-Fi-only choice when nothing has been saved.
        return getPreferences().getString(KEY_DL_NETWORK, UserPreferences.NetworkPreferenceType.ONLY_WIFI.getValue());
    }

    public void setDownloadPreferredLocation(String path) {
        getPreferences().edit().putString(KEY_DL_LOCATION, path).apply();
    }

    public String getDownloadPreferredLocation() {
        // Returns null until a location has been saved.
        return getPreferences().getString(KEY_DL_LOCATION, null);
    }

    public String getPreferredStorageTitle(String defaultTitle){
        return getPreferences().getString(KEY_DL_LOCATION_TITLE, defaultTitle);
    }

    public void setPreferredStorageTitle(String title){
        getPreferences().edit().putString(KEY_DL_LOCATION_TITLE, title).apply();
    }

    public void setLastPlayedChannel(int channelNumber) {
        getPreferences().edit().putInt(KEY_LAST_PLAYED_CHANNEL, channelNumber).apply();
    }
    /**
     *
     * @return returns last played channel or 0
     */
    public int getLastPlayedChannel() {
        return getPreferences().getInt(KEY_LAST_PLAYED_CHANNEL, 0);
    }

    public void clearLastPlayedChannel(){
        getPreferences().edit().remove(KEY_LAST_PLAYED_CHANNEL).apply();
    }
}
