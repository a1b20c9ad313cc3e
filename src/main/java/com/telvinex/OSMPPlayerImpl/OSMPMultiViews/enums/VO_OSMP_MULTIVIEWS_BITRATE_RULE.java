/*
 * Lists the bitrate rules, each with an integer code. The last constant is coded -1 rather than 5.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_MULTIVIEWS_BITRATE_RULE {
    VO_OSMP_MULTIVIEWS_SWITCH_AUTO(0),
    VO_OSMP_MULTIVIEWS_SWITCH_HIGHEST(1),
    VO_OSMP_MULTIVIEWS_SWITCH_LOWEST(2),
    VO_OSMP_MULTIVIEWS_SWITCH_FIXED_BITRATE(3),
    VO_OSMP_MULTIVIEWS_SWITCH_VIEW_SIZE(4),
    VO_OSMP_MULTIVIEWS_BITRATE_RULE_MAX(-1);

    private int mValue;

    VO_OSMP_MULTIVIEWS_BITRATE_RULE(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }


    /**
     * Scans the constants in declaration order and returns the one whose code equals value, or
     * VO_OSMP_MULTIVIEWS_SWITCH_AUTO when none matches. For example, 3 gives
     * VO_OSMP_MULTIVIEWS_SWITCH_FIXED_BITRATE, -1 gives VO_OSMP_MULTIVIEWS_BITRATE_RULE_MAX, and 7
     * gives VO_OSMP_MULTIVIEWS_SWITCH_AUTO.
     */
    public static VO_OSMP_MULTIVIEWS_BITRATE_RULE getEnum(int value) {
        VO_OSMP_MULTIVIEWS_BITRATE_RULE ret = VO_OSMP_MULTIVIEWS_BITRATE_RULE.VO_OSMP_MULTIVIEWS_SWITCH_AUTO;
        for (VO_OSMP_MULTIVIEWS_BITRATE_RULE val : values()) {
            if (val.getValue() == value) {
                ret = val;
                break;
            }
        }

        return ret;
    }
    
}
