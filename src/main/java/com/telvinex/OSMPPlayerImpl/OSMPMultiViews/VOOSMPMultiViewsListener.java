package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_CB_MULTIVIEWS_ERROR_CODE;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_CB_MULTIVIEWS_PLAYBACK_EVENT_ID;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.enums.VO_OSMP_CB_MULTIVIEWS_VIEW_EVENT_ID;

/**
 * Receives multi-view callbacks in three kinds: playback events, view events and errors. Each
 * carries an enum id, two integer parameters and an object payload.
 */
public interface VOOSMPMultiViewsListener {
    void onVOMultiViewsPlayback(VO_OSMP_CB_MULTIVIEWS_PLAYBACK_EVENT_ID id, int param1, int param2, Object obj);

    void onVOMultiViewsView(VO_OSMP_CB_MULTIVIEWS_VIEW_EVENT_ID id, int param1, int param2, Object obj);

    void onVOMultiViewsError(VO_OSMP_CB_MULTIVIEWS_ERROR_CODE id, int param1, int param2, Object obj);
}
