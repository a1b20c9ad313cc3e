/*
 * Two main-role rules, SWITCH coded 0 and KEEP coded 1, plus VO_OSMP_MULTIVIEWS_MAIN_RULE_MAX
 * coded -1.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE {
    VO_OSMP_MULTIVIEWS_MAIN_ROLE_SWITCH(0),
    VO_OSMP_MULTIVIEWS_MAIN_ROLE_KEEP(1),
    VO_OSMP_MULTIVIEWS_MAIN_RULE_MAX(-1);

    private int mValue;

    VO_OSMP_MULTIVIEWS_MAIN_ROLE_RULE(int mValue) {
        this.mValue = mValue;
    }

    public int getValue() {
        return mValue;
    }
}
