/*
 * Lists the multi-view operations that can fail, each carrying a fixed integer code from 0 to 2
 * that getValue() returns.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_CB_MULTIVIEWS_ERROR_CODE {
    VO_OSMP_CB_MULTIVIEWS_ADD_VIEW_FAILED(0),
    VO_OSMP_CB_MULTIVIEWS_REMOVE_VIEW_FAILED(1),
    VO_OSMP_CB_MULTIVIEWS_SWITCH_VIEW_FAILED(2);

    private int value;

    VO_OSMP_CB_MULTIVIEWS_ERROR_CODE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
