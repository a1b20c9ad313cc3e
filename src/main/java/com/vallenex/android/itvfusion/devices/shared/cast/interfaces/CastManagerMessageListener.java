/*
 * Declares the callbacks that the cast manager raises toward its host: a pending intent to restart
 * the cast activity, concurrency-check data, a tap on the restricted mini controller, and raw
 * update data passed together with a data listener.
 */
package com.vallenex.android.itvfusion.devices.shared.cast.interfaces;

import android.app.PendingIntent;

import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.utils.Triple;

import org.json.JSONObject;

public interface CastManagerMessageListener {
    void onCastActivityRestart(PendingIntent pendingIntent);

    void onConcurrencyCheckDataUpdate(Triple<String, String, JSONObject> triple);

    void onRestrictedMiniControllerClicked();

    void onUpdateReceived(String data, ExternalSourceType externalSourceType, CastManagerDataListener castManagerDataListener);
}
