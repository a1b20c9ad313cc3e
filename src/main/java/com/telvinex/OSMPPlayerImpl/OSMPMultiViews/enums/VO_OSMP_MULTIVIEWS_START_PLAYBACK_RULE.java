/*
 * Two start-playback rules, RESPECTIVE coded 0 and UNITE coded 1, plus
 * VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE_MAX coded -1. getValue() returns the code.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE {
    VO_OSMP_MULTIVIEWS_START_PLAYBACK_RESPECTIVE(0),
    VO_OSMP_MULTIVIEWS_START_PLAYBACK_UNITE(1),
    VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE_MAX(-1);

    private int mValue;

    VO_OSMP_MULTIVIEWS_START_PLAYBACK_RULE(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
