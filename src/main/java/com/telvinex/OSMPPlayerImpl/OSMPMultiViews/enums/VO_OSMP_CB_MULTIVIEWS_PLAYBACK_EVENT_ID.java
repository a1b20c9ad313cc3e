/*
 * Names the multi-view playback callback events, covering open and play completion and synced or
 * not synced playback. They map to integer codes 0 to 3.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_CB_MULTIVIEWS_PLAYBACK_EVENT_ID {

    VO_OSMP_CB_MULTIVIEWS_OPEN_COMPLETED(0),
    VO_OSMP_CB_MULTIVIEWS_PLAY_COMPLETED(1),
    VO_OSMP_CB_MULTIVIEWS_SYNCED_PLAYBACK(2),
    VO_OSMP_CB_MULTIVIEWS_NOT_SYNCED_PLAYBACK(3);

    private int value;

    VO_OSMP_CB_MULTIVIEWS_PLAYBACK_EVENT_ID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
