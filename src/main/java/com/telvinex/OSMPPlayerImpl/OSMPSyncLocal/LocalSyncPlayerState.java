/*
 * Coarse playback states that OSMPPlayer derives from engine events.
 */
package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

public enum LocalSyncPlayerState {
    COMBO_STATE_IDLE,
    COMBO_STATE_BUFFERING,
    COMBO_STATE_PLAYING,
    COMBO_STATE_PAUSE,
    COMBO_STATE_ENDED
}
