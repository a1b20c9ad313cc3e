/*
 * Fulfils the analytic session contract without doing anything: the constructor only registers the
 * instance as a listener on the data manager, and every lifecycle and event method returns at
 * once. getSessionType returns null. The context, dry-run flag and device type arguments are not
 * stored.
 */
package com.vallenex.android.analytics;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.Singleton;

import org.json.JSONObject;

public class GoogleAnalyticsManagerBase implements Singleton, AnalyticsDataManager.AnalyticSession {

    public GoogleAnalyticsManagerBase(Context context, AnalyticsDataManager dataManager, int dryRunEnabled, DeviceFollowData.DeviceType deviceType) {
        dataManager.addListener(this);
    }

    static void pause() throws InstantiationException {

    }

    @Override
    public AnalyticsDataManager.AnalyticSession.AnalyticSessionType getSessionType() {
        return null;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void pauseAnalytic() {

    }

    @Override
    public void startSession(SessionDataManager session) {

    }

    @Override
    public void addEvent(JSONObject object) {

    }

    @Override
    public void resume() throws InstantiationException {

    }

    @Override
    public void sendNow() {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public Class<? extends Singleton> hashClass() {
        // Returns the runtime class, so a GoogleAnalyticsManager instance reports that subclass
        // rather than this base.
        return (Class<? extends Singleton>) getClass();
    }
}
