/*
 * Holds two player-analytics flags and notifies registered callbacks when either changes. The
 * button flag is persisted in a preference and is also gated by a resource boolean for support.
 * The display flag lives only in memory and starts false. Setters act only on a real change.
 * Switching the button off also clears the display flag, and the analytics view is shown only
 * while both flags are true.
 */
package com.vallenex.android.models;

import android.content.Context;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerAnalyticsSettingsStore {

    public interface Callbacks {
        void onSettingsChanged();
    }

    /**
     * addCallbacks keeps this list free of nulls and duplicates.
     */
    private List<Callbacks> callbacksList = new ArrayList<>();

    private Context context;

    private boolean showPlayerAnalyticsButton;
    private boolean showPlayerAnalytics;

    public PlayerAnalyticsSettingsStore(Context context) {
        this.context = context;
        // The initial value needs both the stored preference and resource support, so it reads
        // false on a device without support whatever was saved.
        this.showPlayerAnalyticsButton = isSettingsEnablePlayerAnalyticsButton(context);
    }

    public void addCallbacks(Callbacks callbacks) {
        if (callbacks != null && !callbacksList.contains(callbacks)) {
            callbacksList.add(callbacks);
        }
    }

    public void removeCallbacks(Callbacks callbacks) {
        callbacksList.remove(callbacks);
    }

    public void setShowPlayerAnalytics(boolean value) {
        if (showPlayerAnalytics != value) {
            showPlayerAnalytics = value;
            notifyListenersSettingsChanged();
        }
    }

    public boolean isShowPlayerAnalyticsButton() {
        return showPlayerAnalyticsButton;
    }

    public boolean isShowPlayerAnalytics() {
        return showPlayerAnalytics;
    }

    /**
     * The preference gets the raw value, while the constructor ANDs it with support, so a later
     * store can read back a different value.
     */
    public void setShowPlayerAnalyticsButton(boolean value) {
        if (showPlayerAnalyticsButton != value) {
            setSettingsEnablePlayerAnalyticsButton(context, value);
            showPlayerAnalyticsButton = value;
            // Clearing the display flag here means re-enabling the button does not bring the view
            // back.
            if (!value) {
                showPlayerAnalytics = false;
            }
            notifyListenersSettingsChanged();
        }
    }

    public boolean shouldShowPlayerAnalyticsView() {
        return showPlayerAnalytics && showPlayerAnalyticsButton;
    }

    private void notifyListenersSettingsChanged() {
        // Callbacks must not add or remove callbacks inside onSettingsChanged, because the
        // for-each iterator over the ArrayList would throw ConcurrentModificationException.
        for (Callbacks callback : callbacksList) {
            callback.onSettingsChanged();
        }
    }

    private boolean isSettingsEnablePlayerAnalyticsButton(Context context) {
        return PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.getValueAsBoolean(context) && arePlayerAnalyticsSupported(context);
    }

    private void setSettingsEnablePlayerAnalyticsButton(Context context, boolean value) {
        PreferenceSetting.ENABLE_PLAYER_ANALYTICS_BUTTON.setValue(context, String.valueOf(value));
    }

    public static boolean arePlayerAnalyticsSupported(Context context) {
        return context.getResources().getBoolean(R.bool.setting_player_support_analytics);
    }

}
