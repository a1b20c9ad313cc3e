/*
 * Passes its constructor arguments unchanged to GoogleAnalyticsManagerBase and adds no behavior of
 * its own.
 */
package com.vallenex.android.analytics;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;

public class GoogleAnalyticsManager extends GoogleAnalyticsManagerBase {
    public GoogleAnalyticsManager(Context context, AnalyticsDataManager dataManager, int dryRunEnabled, DeviceFollowData.DeviceType deviceType) {
        super(context, dataManager, dryRunEnabled, deviceType);
    }
}
