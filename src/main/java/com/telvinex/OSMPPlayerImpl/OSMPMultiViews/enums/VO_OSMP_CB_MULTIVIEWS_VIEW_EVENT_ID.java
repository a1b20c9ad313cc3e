/*
 * Names the view callback events for adding, removing and switching a view, with integer codes 0,
 * 1 and 2.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums;

public enum VO_OSMP_CB_MULTIVIEWS_VIEW_EVENT_ID {
    VO_OSMP_CB_MULTIVIEWS_ADDED_VIEW(0),
    VO_OSMP_CB_MULTIVIEWS_REMOVEED_VIEW(1),
    VO_OSMP_CB_MULTIVIEWS_SWITCHED_VIEW(2);

    private int value;

    VO_OSMP_CB_MULTIVIEWS_VIEW_EVENT_ID(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
