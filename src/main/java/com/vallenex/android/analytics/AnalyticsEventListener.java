/*
 * Callback contract for analytics on login, logout, tab changes, VOD purchase, playback start and
 * stop, trickplay and search. Its constants are code values for event parameters: log level,
 * player status, protocol and media object type. OBJ_TYPE_LIVE's value 1 is the object type for
 * which AnalyticsEventFactory clamps a TUNE_OUT event time to the air end time.
 */
package com.vallenex.android.analytics;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;

/**
 * Definition of the "analytics" listener interface.
 */
public interface AnalyticsEventListener {
    public static final int LOG_LEVEL_INFO = 3;
    public static final int PLAYER_STATUS_EOF = 1;
    public static final int PLAYER_STATUS_USER_COMMAND = 2;
    public static final int PROTOCOL_HLS = 2;

    public static final int OBJ_TYPE_LIVE = 1;
    public static final int OBJ_TYPE_CUTV = 3;
    public static final int OBJ_TYPE_VOD = 7;
    public static final int OBJ_TYPE_NDVR = 8;
    public static final int OBJ_TYPE_LDVR = 9;
    public static final int OBJ_TYPE_RESTART_TV = 12;
    public static final int OBJ_TYPE_TRAILER = 13;

    public void onLogin();
    public void onLogout();
    public void onTabEnter(int screen);
    public void onTabExit(int screen);
    public void onVodPurchase(Playable obj);
    public void onStartPlayback(PlayableCopy obj, CommonInfo playback, int equalPlayTime);
    public void onStopPlayback(PlayableCopy obj, CommonInfo playback, int playTime, boolean userInitiated, int duration);
    public void onTrickplay(Playable obj, CommonInfo playback, int trickplayType, int duration, int equalPlayTime);
    public void onSearch(int searchType, String query);
}
