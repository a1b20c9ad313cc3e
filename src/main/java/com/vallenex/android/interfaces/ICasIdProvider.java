package com.vallenex.android.interfaces;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;

/**
 * Supplies the CAS id for a device; the value depends on its follow data.
 */
public interface ICasIdProvider {
    /**
     * Provides the cas id for the given device data.
     *
     * @param context the context
     * @param followData the device follow data
     * @return the cas id
     */
    String getCasId(Context context, DeviceFollowData followData);
}
