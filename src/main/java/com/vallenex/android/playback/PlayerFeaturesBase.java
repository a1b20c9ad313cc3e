/*
 * Holds static configuration strings that default to null, plus empty hooks for asset set, tune
 * and shutdown. Calling the hooks has no effect unless a subclass overrides them.
 */
package com.vallenex.android.playback;

import com.vallenex.android.interfaces.CommonInfo;

public class PlayerFeaturesBase {

    public static final String TAG = "com.vallenex.android.playback.PlayerFeaturesBase";
    public static String CONFIG_BUILD_DATE_TIME = null;
    public static String CONFIG_AGAMA_SERVER_IP = null;
    public static String CONFIG_AGAMA_OPERATOR_ID = null;


    // Silent Code
    public void setStreamingAsset(CommonInfo commonInfo) {
    }

    // Silent Code
    public void setStreamingAssetTuned(CommonInfo commonInfo, long tunePosition) {
    }

    // Silent Code
    public void shutdown() {
    }

}
