// Stand-in for the player SDK: a stable device id, derived from the device's ANDROID_ID.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class voOSUniqID {
    private final Context mContext;

    public voOSUniqID(Context context) {
        mContext = context;
    }

    public String getDeviceUUIDString() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId != null ? androidId : android.os.Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
