/*
 * Runs off the UI thread to decide whether a cast item should be parental-restricted, then reports
 * the result to a CastManagerDataListener on the UI thread. It resolves the media URI to a
 * CommonInfo through the backoffice data manager or the recordings cache. Only when the session's
 * parental lock is on does it derive a restricted-until time and flag, from the item's adult
 * marker, the EPG or the item itself. Any exception is logged, and no callback is made in that
 * case.
 */
package com.vallenex.android.itvfusion.devices.shared.runnables;

import android.content.Context;
import android.net.TrafficStats;

import androidx.core.util.Pair;

import com.google.android.gms.cast.framework.CastSession;
import com.vallenex.android.AbsDataManager;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.cast.interfaces.CastManagerDataListener;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.RecordingsUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CastParentalCheckRunnable implements Runnable {

    private static final String TAG = CastParentalCheckRunnable.class.getSimpleName();

    private final Context mContext;

    private final String mMediaUri;
    private final ExternalSourceType externalSourceType;
    private final CastManagerDataListener mListener;
    private final CastSession castSession;

    public CastParentalCheckRunnable(Context context, ExternalSourceType externalSourceType, String mediaUri, CastManagerDataListener listener, CastSession castSession) {
        // Keeps the application context so the runnable does not hold an Activity while it runs in
        // the background.
        this.mContext = context.getApplicationContext();
        this.externalSourceType = externalSourceType;
        this.mListener = listener;
        this.mMediaUri = mediaUri;
        this.castSession = castSession;
    }

    @Override
    public void run() {
        try {
            // Tags network traffic from this thread for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(1);
            final ItvSession session = ItvSession.getInstance();
            final EpgDataManager epg = session.getEpg();
            final RecordingsDataManager_v3 rec = session.getRecordings_v3();

            final long now = new Date().getTime();
            final CommonInfo commonInfo;
            if (externalSourceType == ExternalSourceType.BACKOFFICE) {
                commonInfo = AbsDataManager.get(mMediaUri, session.getEdgeManager());
            } else if (rec != null) {
                // Non-backoffice sources are looked up by URI and the source type's enum name;
                // without a recordings manager, the run ends without calling the listener.
                commonInfo = RecordingsUtils.getMemorizedObject(mMediaUri, externalSourceType.name(), rec);
            } else {
                return;
            }

            final boolean userIsRestricted = session.getParental().isLocked();

            // Hours from an integer resource converted to milliseconds; a value of 2 would give
            // 7,200,000.
            final long castSessionTimeout = TimeUnit.HOURS.toMillis(mContext.getResources().getInteger(R.integer.cast_session_timeout_when_restricted_hours));

            final long restrictedUntil = now + castSessionTimeout;
            // first: restricted until (millis), second: restricted flag
            Pair<Long, Boolean> restriction = new Pair<>(restrictedUntil, false);
            // Kept apart from the pair's flag because the listener receives both.
            boolean itemIsRestricted = false;

            if (userIsRestricted) {
                if (commonInfo.getType() == ItvObjectType.TV_CHANNEL) {
                    // Adult channels are restricted for the full timeout window starting now.
                    if (commonInfo.getAdult() == 1) {
                        restriction = new Pair<>(restrictedUntil, true);
                        itemIsRestricted = true;
                    } else if (epg != null) {
                        restriction = epg.getParentalRestrictedUntil(castSessionTimeout, (TvChannel) commonInfo);
                        long restricted = restriction.first;
                        // The EPG pair's time counts as restricting only when it is positive and
                        // already earlier than the current time; the pair's own flag is passed on
                        // unchanged.
                        if (restricted > 0 && restricted < System.currentTimeMillis()) {
                            itemIsRestricted = true;
                        }
                    }
                } else {
                    itemIsRestricted = commonInfo.isRestricted();
                    // Non-channel items carry no end time, which is signalled by -1.
                    restriction = new Pair<>(-1L, itemIsRestricted);
                }
            }
            // Copied into final locals so the anonymous UI-thread Runnable can capture them.
            final Pair<Long, Boolean> finalRestriction = restriction;
            final boolean finalItemIsRestricted = itemIsRestricted;
            ItvSession.getInstance().postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    boolean restrictedFlag = finalRestriction.second;
                    long restrictedUntilValue = finalRestriction.first;
                    // When the user is not locked, the listener receives now plus the timeout,
                    // with both flags false.
                    mListener.receivedData(commonInfo, restrictedFlag, restrictedUntilValue, finalItemIsRestricted, session.getSessionData().getDeviceId(), castSession);
                }
            });

        } catch (Exception e) {
            ItvLog.e(TAG, e.toString());
        }
    }
}
