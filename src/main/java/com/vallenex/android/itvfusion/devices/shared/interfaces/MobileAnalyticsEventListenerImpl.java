/*
 * Turns tab enter and exit notifications into analytics events. The tab position is mapped to
 * ItvFragmentType through the enum's ordinal order. Only live TV and VOD tabs produce an event,
 * and the created event is passed to the inherited addEvent. Every other tab type is ignored
 * without any logging.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

import com.vallenex.android.analytics.AnalyticsDataManager;
import com.vallenex.android.analytics.AnalyticsEventFactory;
import com.vallenex.android.analytics.AnalyticsEventFactory.Event;
import com.vallenex.android.analytics.AnalyticsEventFactory.WrongParameterException;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.utils.ItvLog;

public class MobileAnalyticsEventListenerImpl extends AnalyticsEventListenerImpl{

    private static final String TAG = AnalyticsEventListenerImpl.class.getSimpleName();


    public MobileAnalyticsEventListenerImpl(AnalyticsDataManager analyticsDataManager){
        super(analyticsDataManager);
    }

    @Override
    public void onTabEnter(int tabPosition) {
        Event eventType = null;

        // tabPosition is used as an ordinal index into ItvFragmentType.values(), so the tab order
        // must match the enum's declaration order; a position outside that range throws
        // ArrayIndexOutOfBoundsException.
        final ItvFragmentType tabItem = ItvFragmentType.values()[tabPosition];
        switch (tabItem) {
            case LIVE_TV:
                eventType = Event.ENTER_EPG;
                break;
            case VOD:
                eventType = Event.ENTER_WEB_VOD;
                break;
            default:
                break;
        }

        // Null here means the tab has no tracked event, which covers every type except LIVE_TV and
        // VOD.
        if (eventType != null) {
            ItvLog.d(TAG, "adding " + eventType.name());
            try {
                // A WrongParameterException from the factory is logged as a warning and the event
                // is dropped, so the tab change itself is never interrupted.
                addEvent(AnalyticsEventFactory.createEvent(eventType));
            } catch (WrongParameterException e) {
                ItvLog.w(TAG, e.toString());
            }
        }
    }

    @Override
    public void onTabExit(int tabPosition) {
        Event eventType = null;

        // Uses the same ordinal mapping as onTabEnter and yields the matching EXIT event for the
        // tab just left.
        final ItvFragmentType tabItem = ItvFragmentType.values()[tabPosition];
        switch (tabItem) {
            case LIVE_TV:
                eventType = Event.EXIT_EPG;
                break;
            case VOD:
                eventType = Event.EXIT_WEB_VOD;
                break;
            default:
                break;
        }

        if (eventType != null) {
            ItvLog.d(TAG, "adding " + eventType.name());
            try {
                addEvent(AnalyticsEventFactory.createEvent(eventType));
            } catch (WrongParameterException e) {
                ItvLog.w(TAG, e.toString());
            }
        }
    }
}
