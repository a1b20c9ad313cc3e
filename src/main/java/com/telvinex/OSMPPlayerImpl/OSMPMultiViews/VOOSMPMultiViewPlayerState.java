package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

/**
 * Overall playback state of the combined multi-view player set.
 */
public enum VOOSMPMultiViewPlayerState {

    /**
     * Player state when it is idle
     */
    COMBO_STATE_IDLE,

    /**
     * Player is buffering
     */
    COMBO_STATE_BUFFERING,

    /**
     * Player is playing
     */
    COMBO_STATE_PLAYING,

    /**
     * Player is paused
     */
    COMBO_STATE_PAUSE,

    /**
     * Player stopped
     */
    COMBO_STATE_ENDED
}
