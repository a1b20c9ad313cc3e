/*
 * Turns player, session, UI, purchase and search activity into analytics JSON events and queues
 * them on an AnalyticsDataManager. Static entry points build events from the session singleton.
 * Instance callbacks build playback, trick-play, login, purchase and search events from playable
 * objects. Playback notifications pass first through the static PlaybackAnalyticsHandler, which
 * delays or drops start and trick-play reports before calling the instance callbacks on the
 * handler's thread. Start, stop and trick-play reports share the mPlaybackStarted flag: a start
 * sets it, a stop clears it, and stop and trick-play reports are dropped while it is false.
 */
package com.vallenex.android.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.ItvProgramObject;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvEpisodeItemObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.interfaces.VodBundle;
import com.vallenex.android.remotescheduler.ScheduleBrowse;
import com.vallenex.android.remotescheduler.SeasonRecording;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.ItvLog;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Builds each event as an EnumMap of factory params and passes it to
 * AnalyticsEventFactory.createEvent; a WrongParameterException is logged and the event is dropped.
 */
public abstract class AnalyticsEventListenerImpl implements AnalyticsEventListener {

    private static final String TAG = AnalyticsEventListenerImpl.class.getSimpleName();

    /**
     * Public message codes (msg.what) for PlaybackAnalyticsHandler. Callers post these, and the
     * handler decides whether to report at once or reschedule.
     */
    public static final int PLAYBACK_EVENT_START = 1;
    public static final int PLAYBACK_EVENT_STOP = 2;
    public static final int PLAYBACK_EVENT_TRICK_PLAY = 3;
    /**
     * Compared with msg.arg1 of a PLAYBACK_EVENT_TRICK_PLAY message, not with msg.what, so sharing
     * the value 4 with PLAYBACK_EVENT_START_DELAYED does not clash.
     */
    public static final int ANALYTICS_EVENT_PAUSE = 4;

    /**
     * Internal msg.what codes the handler posts to itself for delayed reports; a new start, stop
     * or trick-play message removes the pending one by code.
     */
    private static final int PLAYBACK_EVENT_START_DELAYED = 4;
    private static final int PLAYBACK_EVENT_TRICK_PLAY_DELAYED = 5;

    /**
     * Set by every constructor call, so posted messages reach the most recently created listener.
     */
    public static PlaybackAnalyticsHandler ANALYTICS_HANDLER;

    /**
     * True between a reported start and the next stop; onStopPlayback and onTrickplay return early
     * while it is false.
     */
    private boolean mPlaybackStarted = false;
    private final AnalyticsDataManager mAnalytics;

    public AnalyticsEventListenerImpl(AnalyticsDataManager analytics) {
        mAnalytics = analytics;
        // Handler's no-argument constructor binds to the current thread's Looper, so the listener
        // must be created on a thread that has one, and all playback callbacks then run on that
        // thread.
        ANALYTICS_HANDLER = new PlaybackAnalyticsHandler(this);
    }


    /**
     * Common sink for the instance callbacks: logs the JSON at debug level, then queues it on the
     * data manager passed to the constructor.
     */
    protected void addEvent(JSONObject event) {
        ItvLog.d(TAG, event.toString());
        mAnalytics.addEvent(event);
    }

    /**
     * Sends a BOOT event through the given session's analytics. Unlike the other static helpers it
     * does not check the session or its analytics for null first.
     */
    public static void applicationStarted(ItvSession session) {
        EnumMap<AnalyticsEventFactory.Param, Object> params;
        try {
            params = new EnumMap<>(AnalyticsEventFactory.Param.class);
            params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
            params.put(AnalyticsEventFactory.Param.LOG_VALUE, "Application started");
            params.put(AnalyticsEventFactory.Param.SYSTEM_STATUS_ID, 1);
            session.getAnalytics().addEvent(AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.BOOT, params));
        } catch (AnalyticsEventFactory.WrongParameterException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    /**
     * Does nothing when there is no session or no analytics manager, so it can be called before
     * login or setup.
     */
    public static void screenPresented(String aScreenName) {
        if(ItvSession.getInstance() != null && ItvSession.getInstance().getAnalytics() != null) {
            EnumMap<AnalyticsEventFactory.Param, Object> params;
            params = new EnumMap<>(AnalyticsEventFactory.Param.class);
            params.put(AnalyticsEventFactory.Param.SCREEN_NAME, aScreenName);
            try {
                JSONObject jsonEvent = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.UI_SCREEN, params);
                ItvSession.getInstance().getAnalytics().addEvent(jsonEvent);
            } catch(AnalyticsEventFactory.WrongParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Bundle goes into the params as is; the factory decides how it is written into the event.
     */
    public static void contentSelected(Bundle contentSelected) {
        if(ItvSession.getInstance() != null && ItvSession.getInstance().getAnalytics() != null) {
            EnumMap<AnalyticsEventFactory.Param, Object> params;
            params = new EnumMap<>(AnalyticsEventFactory.Param.class);
            params.put(AnalyticsEventFactory.Param.CONTENT_SELECTED, contentSelected);
            try {
                JSONObject jsonEvent = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.CONTENT_SELECTED, params);
                ItvSession.getInstance().getAnalytics().addEvent(jsonEvent);
            } catch(AnalyticsEventFactory.WrongParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as contentSelected, using the PROMPT event and param.
     */
    public static void promptSelected(Bundle promptSelected) {
        if(ItvSession.getInstance() != null && ItvSession.getInstance().getAnalytics() != null) {
            EnumMap<AnalyticsEventFactory.Param, Object> params;
            params = new EnumMap<>(AnalyticsEventFactory.Param.class);
            params.put(AnalyticsEventFactory.Param.PROMPT, promptSelected);
            try {
                JSONObject jsonEvent = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.PROMPT, params);
                ItvSession.getInstance().getAnalytics().addEvent(jsonEvent);
            } catch(AnalyticsEventFactory.WrongParameterException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Classifies an object into a content-type label. A program's source takes precedence, then a
     * smart highlight overrides everything, and the class-based checks run only if the label is
     * still empty. Returns an empty string when nothing matches.
     */
    public static String getContentType(CommonInfo object) {

        String contentType = "";

        // Live TV or catch up
        if (object instanceof ItvSourcedProgramObject) {
            // Only sourced program objects have a source. A LIVE_TV source whose object is not a
            // TvProgram leaves the label empty, so the class-based checks below get a chance.
            switch(((ItvSourcedProgramObject)object).getSource()) {
                case LIVE_TV:
                    if (object instanceof TvProgram) {
                        TvProgram program = (TvProgram) object;
                        // A program flagged as running is "current" without reading its times. The
                        // time comparison below handles the rest.
                        if (program.isCurrentlyRunning()) {
                            contentType = "LiveTVCurrent";
                        } else {
                            long programStart = program.getStartDateTime();
                            long programEnd = program.getEndDateTime();
                            long now = System.currentTimeMillis();
                            // With start 1000, end 2000 and now 500 the label is future; with now
                            // 2500 it is past. A now between the bounds while not flagged running
                            // falls to the last branch.
                            if (now < programStart) {
                                contentType = "LiveTVFuture";
                            } else if (now > programEnd) {
                                contentType = "LiveTVPast";
                            } else {
                                contentType = "LiveTV ";
                            }
                        }
                    }
                    break;
                case CATCHUP_TV:
                    contentType = "CatchUp";
                    break;
                case RECORDINGS:
                    contentType = "Recording";
                    break;
                case FUTURE_LIVE_TV:
                    contentType = "LiveTVFuture";
                    break;
            }
        }

        // Smart Highlight
        if (object instanceof ItvSmartHighlightObject) {
            // Checked after the source switch on purpose, so a smart highlight that is also a
            // sourced program still gets this label. The else-if below runs only when the source
            // switch set nothing.
            contentType = "SmartHighlight";

        // No type from the program source: derive it from the object class
        } else if (contentType.isEmpty()) {

            // VOD asset or Bundle
            if (object instanceof ItvVodAssetObject || object instanceof ItvVodSeriesObject
                    || object instanceof ItvVodSeasonObject || object instanceof VodBundle) {
                contentType = "VOD";

            // Recordings
            } else if (object instanceof SingleRecording || object instanceof TvRecording || object instanceof SeasonRecording
                    || object instanceof ScheduleBrowse) {
                contentType = "Recording";

            // TV Channels
            } else if (object instanceof TvChannel) {
                contentType = "LiveTV ";

            // Live TV past/present/future
            } else if (object instanceof ItvProgramObject || object instanceof ItvTvAssetObject) {
                // Objects of these classes that are not TvProgram instances match this branch but
                // leave the label empty.
                if (object instanceof TvProgram) {
                    TvProgram program = (TvProgram) object;
                    if (program.isCurrentlyRunning()) {
                        contentType = "LiveTVCurrent";
                    } else {
                        long programStart = program.getStartDateTime();
                        long programEnd = program.getEndDateTime();
                        long now = System.currentTimeMillis();
                        if (now < programStart) {
                            contentType = "LiveTVFuture";
                        } else if (now > programEnd) {
                            contentType = "LiveTVPast";
                        } else {
                            contentType = "LiveTV ";
                        }
                    }
                }

            // Live TV for a single source program past/present/future
            } else if (object instanceof ItvTvEpisodeItemObject) {
                ItvTvEpisodeItemObject episode = (ItvTvEpisodeItemObject)object;
                // Episodes are classified only by their main source's times; getMainSource() must
                // not return null here. There is no running check, so an episode within its window
                // gets the plain live label.
                long programStart = episode.getMainSource().getStartDateTime();
                long programEnd = episode.getMainSource().getEndDateTime();
                long now = System.currentTimeMillis();
                if (now < programStart) {
                    contentType = "LiveTVFuture";
                } else if (now > programEnd) {
                    contentType = "LiveTVPast";
                } else {
                    contentType = "LiveTV ";
                }
            }
        }
        // The empty string means unclassified.
        return contentType;
    }

    @Override
    public void onLogin() {
        try {
            ItvLog.d(TAG, "Adding analytics event LOGIN");
            // LOGIN and LOG_OFF events take no params; a factory failure is only logged.
            JSONObject event = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.LOGIN);
            addEvent(event);
        } catch (AnalyticsEventFactory.WrongParameterException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    @Override
    public void onLogout() {
        try {
            ItvLog.d(TAG, "Adding analytics event LOGOUT");
            JSONObject event = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.LOG_OFF);
            addEvent(event);
        } catch (AnalyticsEventFactory.WrongParameterException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public void onStartPlayback(PlayableCopy playable, CommonInfo subjectObject, int playMode) {
        // Defaults: -1 times become NULL in populateM11SpecificParams. The sub-object id stays the
        // factory NULL marker for types that do not set it.
        AnalyticsEventFactory.Event startEvent = null;
        int objectTypeId = -1;
        String objectId = null;
        Object subObjectId = AnalyticsEventFactory.NULL;
        String legacyId = null;
        long airStart = -1;
        long airEnd = -1;
        boolean homeChannelTunneIn = false;

        // Types not listed leave startEvent null, so nothing is sent and mPlaybackStarted is left
        // unchanged.
        switch (playable.getType()) {
            case TV_CHANNEL:
                startEvent = AnalyticsEventFactory.Event.TUNE_IN;
                objectTypeId = 1;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                // The sub-object id comes from the subject (usually the program), not the channel;
                // see getSubObjectId.
                subObjectId = getSubObjectId(subjectObject);
                if (playable instanceof ItvPlayableObject) {
                    // Only ItvPlayableObject carries this flag. It is passed as the extra
                    // createEvent argument below and is false for other playables.
                    homeChannelTunneIn =  ((ItvPlayableObject) playable).isIgnoreTuneInDelay();
                }
                if (subjectObject instanceof TvProgram) {
                    // Epoch milliseconds become whole seconds by integer division, e.g. 90500 ms
                    // becomes 90.
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;
            case TV_SCHEDULE:
                startEvent = AnalyticsEventFactory.Event.START_PLAYING;
                // playMode is used as a PlayMode ordinal; a value outside 0..values().length-1
                // throws ArrayIndexOutOfBoundsException.
                PlayMode playModeEnum = PlayMode.values()[playMode];
                if (playModeEnum == PlayMode.RESTART_TV) {
                    objectTypeId = 12;
                } else {
                    objectTypeId = 3;
                }
                objectId = playable.getAnalyticsObjectId();
                subObjectId = getSubObjectId(subjectObject);
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                    TvChannel channel = ((TvProgram) subjectObject).getChannel();
                    if (channel != null) {
                        legacyId = channel.getLegacyId();
                    }
                }
                break;
            case ASSET:
                startEvent = AnalyticsEventFactory.Event.START_PLAYING;
                objectTypeId = 7;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                break;
            case SINGLE_RECORDING:
                startEvent = AnalyticsEventFactory.Event.START_PLAYING;
                // Network recordings report object type 8; any other external source type,
                // including null, reports 9.
                if (playable.getExternalSourceType() == ExternalSourceType.NETWORK_RECORDING) {
                    objectTypeId = 8;
                } else {
                    objectTypeId = 9;
                }
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                subObjectId = getSubObjectId(subjectObject);
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;

            case TRAILER:
                startEvent = AnalyticsEventFactory.Event.START_PLAYING;
                objectTypeId = 13;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                break;
        }

        // Dont send another event if there already is one, unless it is actuallt the "START" event.
        if (startEvent != null && (!mPlaybackStarted || startEvent == AnalyticsEventFactory.Event.START_PLAYING)) {
            ItvLog.d(TAG, "adding " + startEvent.name());
            JSONObject playbackEvent;
            try {
                EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);
                params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
                params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, objectTypeId);
                params.put(AnalyticsEventFactory.Param.OBJECT_ID, objectId);
                params.put(AnalyticsEventFactory.Param.SUB_OBJECT_ID, subObjectId);
                params.put(AnalyticsEventFactory.Param.PROTOCOL_TYPE_ID, 2);
                if (startEvent == AnalyticsEventFactory.Event.START_PLAYING) { // NOT TUNE IN
                    // Only START_PLAYING carries the current position as DURATION; a tune-in has
                    // none.
                    params.put(AnalyticsEventFactory.Param.DURATION, playable.getPosition());
                }
                populateM11SpecificParams(params, airStart, airEnd, legacyId);

                // The three-argument overload receives the ignore-tune-in-delay flag. The stop and
                // trick-play events use the two-argument overload.
                playbackEvent = AnalyticsEventFactory.createEvent(startEvent, params, homeChannelTunneIn);
                addEvent(playbackEvent);
            } catch (AnalyticsEventFactory.WrongParameterException e) {
                ItvLog.w(TAG, e.toString());
            }
            // Set after the try block, so playback counts as started even when event creation
            // threw.
            mPlaybackStarted = true;
        }
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public void onStopPlayback(PlayableCopy playable, CommonInfo subjectObject, int playMode, boolean eof, int duration) {
        // A stop without a reported start is dropped. Because the handler delays channel starts by
        // 30 seconds, leaving a channel sooner produces neither a tune-in nor a tune-out.
        if (playable == null || !mPlaybackStarted) {
            return;
        }

        AnalyticsEventFactory.Event stopEvent = null;
        int objectTypeId = -1;
        String objectId = null;
        String legacyId = null;
        Object subObjectId = AnalyticsEventFactory.NULL;
        long airStart = -1;
        long airEnd = -1;
        Object playerStatus = AnalyticsEventFactory.NULL;
        // At end of file the caller's duration is reported; otherwise the current position. Live
        // channels replace this below.
        Object playDuration = eof ? duration : playable.getPosition();

        switch (playable.getType()) {
            case TV_CHANNEL:
                stopEvent = AnalyticsEventFactory.Event.TUNE_OUT;
                objectTypeId = 1;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                subObjectId = getSubObjectId(subjectObject);
                // Channels report how long they were watched instead of a position.
                playDuration = playable.getPlaybackDuration();
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;
            case TV_SCHEDULE:
                stopEvent = AnalyticsEventFactory.Event.STOP_PLAYING;
                PlayMode playModeEnum = PlayMode.values()[playMode];
                if (playModeEnum == PlayMode.RESTART_TV) {
                    objectTypeId = 12;
                } else {
                    objectTypeId = 3;
                }
                objectId = playable.getAnalyticsObjectId();
                subObjectId = getSubObjectId(subjectObject);
                // Player status 1 marks a natural end (eof), 2 any other stop; channels leave it
                // as the NULL marker.
                playerStatus = eof ? 1 : 2;
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime()/1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime()/1000;
                    TvChannel channel = ((TvProgram) subjectObject).getChannel();
                    if(channel != null ) {
                        legacyId = channel.getLegacyId();
                    }
                }
                break;
            case ASSET:
                stopEvent = AnalyticsEventFactory.Event.STOP_PLAYING;
                objectTypeId = 7;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                playerStatus = eof ? 1 : 2;
                break;
            case SINGLE_RECORDING:
                stopEvent = AnalyticsEventFactory.Event.STOP_PLAYING;
                if (playable.getExternalSourceType() == ExternalSourceType.NETWORK_RECORDING) {
                    objectTypeId = 8;
                } else {
                    objectTypeId = 9;
                }
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                subObjectId = getSubObjectId(subjectObject);
                playerStatus = eof ? 1 : 2;
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;

            case TRAILER:
                stopEvent = AnalyticsEventFactory.Event.STOP_PLAYING;
                objectTypeId = 13;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                playerStatus = eof ? 1 : 2;
                break;
        }

        // Types not listed send nothing, but the flag below is still cleared.
        if (stopEvent != null) {
            ItvLog.d(TAG, "onStopPlayback() adding " + stopEvent.name());
            JSONObject playbackEvent;
            try {
                EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);
                params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
                params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, objectTypeId);
                params.put(AnalyticsEventFactory.Param.OBJECT_ID, objectId);
                params.put(AnalyticsEventFactory.Param.PROTOCOL_TYPE_ID, 2);
                params.put(AnalyticsEventFactory.Param.SUB_OBJECT_ID, subObjectId);
                params.put(AnalyticsEventFactory.Param.PLAYER_STATUS_ID, playerStatus);
                params.put(AnalyticsEventFactory.Param.DURATION, playDuration);
                populateM11SpecificParams(params, airStart, airEnd, legacyId);

                playbackEvent = AnalyticsEventFactory.createEvent(stopEvent, params);
                addEvent(playbackEvent);
            } catch (AnalyticsEventFactory.WrongParameterException e) {
                ItvLog.w(TAG, e.toString());
            }
        }

        // Cleared on every path past the guard, so the next start is always reported.
        mPlaybackStarted = false;
    }

    @Override
    @SuppressWarnings("incomplete-switch")
    public void onTrickplay(Playable playable, CommonInfo subjectObject, int playMode, int type, int speed) {
        // Trick play is reported only during a started playback and never changes
        // mPlaybackStarted.
        if (playable == null || !mPlaybackStarted) {
            return;
        }

        AnalyticsEventFactory.Event trickplayEvent = null;
        int objectTypeId = -1;
        String objectId = null;
        String legacyId = null;
        Object subObjectId = AnalyticsEventFactory.NULL;
        // For channels DURATION carries the speed argument; every other listed type overwrites it
        // with the playback position.
        int duration = speed;
        long airStart = -1;
        long airEnd = -1;

        switch (playable.getType()) {
            case TV_CHANNEL:
                trickplayEvent = AnalyticsEventFactory.Event.LIVE_TRICKPLAY;
                objectTypeId = 1;
                objectId = playable.getAnalyticsObjectId();
                duration = speed;
                legacyId = playable.getLegacyId();
                subObjectId = getSubObjectId(subjectObject);
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;

            case TV_SCHEDULE:
                trickplayEvent = AnalyticsEventFactory.Event.ASSET_TRICKPLAY;
                PlayMode playModeEnum = PlayMode.values()[playMode];
                if (playModeEnum == PlayMode.RESTART_TV) {
                    objectTypeId = 12;
                } else {
                    objectTypeId = 3;
                }
                objectId = playable.getAnalyticsObjectId();
                duration = playable.getPosition();
                subObjectId = getSubObjectId(subjectObject);
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                    TvChannel channel = ((TvProgram) subjectObject).getChannel();
                    if (channel != null) {
                        legacyId = channel.getLegacyId();
                    }
                }
                break;

            case ASSET:
                trickplayEvent = AnalyticsEventFactory.Event.ASSET_TRICKPLAY;
                objectTypeId = 7;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                duration = playable.getPosition();
                break;

            case SINGLE_RECORDING:
                trickplayEvent = AnalyticsEventFactory.Event.ASSET_TRICKPLAY;
                if (playable.getExternalSourceType() == ExternalSourceType.NETWORK_RECORDING) {
                    objectTypeId = 8;
                } else {
                    objectTypeId = 9;
                }
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                duration = playable.getPosition();
                subObjectId = getSubObjectId(subjectObject);
                if (subjectObject instanceof TvProgram) {
                    airStart = ((TvProgram) subjectObject).getStartDateTime() / 1000;
                    airEnd = ((TvProgram) subjectObject).getEndDateTime() / 1000;
                }
                break;

            case TRAILER:
                trickplayEvent = AnalyticsEventFactory.Event.ASSET_TRICKPLAY;
                objectTypeId = 13;
                objectId = playable.getAnalyticsObjectId();
                legacyId = playable.getLegacyId();
                duration = playable.getPosition();
                break;
        }

        if (trickplayEvent != null) {
            ItvLog.d(TAG, "adding " + trickplayEvent.name());
            JSONObject playbackEvent;
            try {
                EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);
                params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
                params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, objectTypeId);
                params.put(AnalyticsEventFactory.Param.OBJECT_ID, objectId);
                params.put(AnalyticsEventFactory.Param.PROTOCOL_TYPE_ID, 2);
                params.put(AnalyticsEventFactory.Param.SUB_OBJECT_ID, subObjectId);
                params.put(AnalyticsEventFactory.Param.DURATION, duration);
                // The raw type code from the caller, e.g. ANALYTICS_EVENT_PAUSE for a pause.
                params.put(AnalyticsEventFactory.Param.TRICKPLAY_TYPE, type);
                populateM11SpecificParams(params, airStart, airEnd, legacyId);

                playbackEvent = AnalyticsEventFactory.createEvent(trickplayEvent, params);
                addEvent(playbackEvent);
            } catch (AnalyticsEventFactory.WrongParameterException e) {
                ItvLog.w(TAG, e.toString());
            }
        }
    }

    @Override
    public void onVodPurchase(Playable playable) {
        if(playable == null) {
            return;
        }
        JSONObject event;
        try {
            // The bundle check comes first, so an object that is both VodBundle and VodAsset is
            // reported as a bundle purchase.
            if (playable instanceof VodBundle) {
                ItvLog.d(TAG, "Adding analytics event PURCHASE VOD BUNDLE");
                EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);
                params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
                params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, 14);
                params.put(AnalyticsEventFactory.Param.OBJECT_ID, playable.getAnalyticsObjectId());
                params.put(AnalyticsEventFactory.Param.SUB_OBJECT_ID, playable.getAnalyticsSubObjectId());
                // The playable must also implement Purchasable; otherwise this cast throws
                // ClassCastException, which is not caught here.
                params.put(AnalyticsEventFactory.Param.EVENT_VLAUE, ((Purchasable) playable).getPrice());
                event = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.PURCHASE_VOD_BUNDLE, params);
                addEvent(event);
            } else if (playable instanceof VodAsset) {
                ItvLog.d(TAG, "Adding analytics event PURCHASE VOD ASSET");
                EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);
                params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
                params.put(AnalyticsEventFactory.Param.OBJECT_TYPE_ID, 7);
                params.put(AnalyticsEventFactory.Param.OBJECT_ID, playable.getAnalyticsObjectId());
                params.put(AnalyticsEventFactory.Param.PROTOCOL_TYPE_ID,
                        playable.isTechnicallyPlayable() ? 2 : 3);
                params.put(AnalyticsEventFactory.Param.EVENT_VLAUE, ((Purchasable) playable).getPrice());
                event = AnalyticsEventFactory.createEvent(AnalyticsEventFactory.Event.PURCHASE_VOD, params);
                addEvent(event);
            }
        } catch (AnalyticsEventFactory.WrongParameterException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    @Override
    public void onSearch(int searchType, String query) {
        // Always a federated search event whose value is the query text.
        AnalyticsEventFactory.Event event = AnalyticsEventFactory.Event.SEARCH_FEDERATED;
        EnumMap<AnalyticsEventFactory.Param, Object> params = new EnumMap<>(AnalyticsEventFactory.Param.class);

        ItvLog.d(TAG, "adding " + event.name());

        try {
            params.put(AnalyticsEventFactory.Param.LOG_LEVEL_ID, 3);
            params.put(AnalyticsEventFactory.Param.EVENT_VLAUE, query);
            addEvent(AnalyticsEventFactory.createEvent(event, params));
        } catch(AnalyticsEventFactory.WrongParameterException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    private void populateM11SpecificParams(Map<AnalyticsEventFactory.Param, Object> params, long airStart, long airEnd, String legacyId) {
        // Air times and legacy id are sent only on an M11 edge; elsewhere, or when a time is -1,
        // the factory NULL marker is stored so the keys are always present.
        params.put(AnalyticsEventFactory.Param.AIR_START_TIME, (ItvEdgeManager.isM11() && airStart != -1) ? airStart : AnalyticsEventFactory.NULL);
        params.put(AnalyticsEventFactory.Param.AIR_END_TIME, (ItvEdgeManager.isM11() && airEnd != -1) ? airEnd : AnalyticsEventFactory.NULL);
        params.put(AnalyticsEventFactory.Param.LEGACY_ID, (ItvEdgeManager.isM11()) ? legacyId : AnalyticsEventFactory.NULL);
    }

    /**
     * On an M11 edge the external id is used, elsewhere the analytics sub-object id; a null
     * subject or null id gives the NULL marker, e.g. external id "x" on M11 gives "x".
     */
    private Object getSubObjectId(CommonInfo playable) {
        Object subObjectId = AnalyticsEventFactory.NULL;
        if (playable != null) {
            subObjectId = ItvEdgeManager.isM11() ?
                    playable.getExternalId() == null ? AnalyticsEventFactory.NULL : playable.getExternalId() :
                    playable.getAnalyticsSubObjectId() == null ? AnalyticsEventFactory.NULL : playable.getAnalyticsSubObjectId();
        }
        return subObjectId;
    }

    /**
     * Serializes playback reports on the Looper thread. It delays channel starts by 30 seconds and
     * coalesces non-pause trick-play within 3 seconds, so short zaps and rapid seeks are not
     * reported.
     */
    public static class PlaybackAnalyticsHandler extends Handler {
        /**
         * Held weakly so queued or delayed messages do not keep a discarded listener alive.
         */
        private final WeakReference<AnalyticsEventListener> analyticsEventListener;

        private PlaybackAnalyticsHandler(AnalyticsEventListener analyticsEventListener) {
            this.analyticsEventListener = new WeakReference<>(analyticsEventListener);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the listener has been collected, the message is ignored, including pending
            // delayed ones.
            AnalyticsEventListener eventListener = analyticsEventListener.get();
            if (eventListener == null) {
                return;
            }
            // Each message code expects an AnalyticsBundle in msg.obj; a null obj fails at the
            // first bundle access.
            AnalyticsBundle bundle = (AnalyticsBundle) msg.obj;

            switch (msg.what) {
                case PLAYBACK_EVENT_START:
                    // Any start still pending from a previous channel is cancelled first, e.g.
                    // zapping A then B within 30 seconds reports only B.
                    removeMessages(PLAYBACK_EVENT_START_DELAYED);
                    if (bundle.getPlayable().getType() == ItvObjectType.TV_CHANNEL) {
                        // Live channels report their start only after a 30 second delay;
                        // a new start or a stop cancels the pending one
                        sendMessageDelayed(obtainMessage(PLAYBACK_EVENT_START_DELAYED, bundle), TimeUnit.SECONDS.toMillis(30));
                    } else {
                        // Non-channel content is reported at once on this thread.
                        eventListener.onStartPlayback(bundle.getPlayable(), bundle.getSubObject(), bundle.getPlayMode());
                    }
                    break;

                case PLAYBACK_EVENT_START_DELAYED:
                    // Reached only if no start or stop arrived during the 30-second wait.
                    eventListener.onStartPlayback(bundle.getPlayable(), bundle.getSubObject(), bundle.getPlayMode());
                    break;

                case PLAYBACK_EVENT_STOP:
                    removeMessages(PLAYBACK_EVENT_START_DELAYED);
                    // arg1 == 0 signals end of file and arg2 carries the duration; stopping also
                    // cancels a channel start that has not been reported yet.
                    eventListener.onStopPlayback(bundle.getPlayable(), bundle.getSubObject(), bundle.getPlayMode(), msg.arg1 == 0, msg.arg2);
                    break;

                case PLAYBACK_EVENT_TRICK_PLAY_DELAYED:
                    // Fires only if no further trick-play message arrived within 3 seconds, so the
                    // last action wins.
                    eventListener.onTrickplay(bundle.getPlayable(), bundle.getSubObject(), bundle.getPlayMode(), msg.arg1, msg.arg2);
                    break;

                case PLAYBACK_EVENT_TRICK_PLAY:
                    // Each trick-play message replaces the pending one; seeking three times one
                    // second apart sends one event, 3 seconds after the last.
                    removeMessages(PLAYBACK_EVENT_TRICK_PLAY_DELAYED);
                    // Pauses skip the delay and are reported at once, but still cancel any pending
                    // delayed trick-play.
                    if (msg.arg1 == ANALYTICS_EVENT_PAUSE) {
                        eventListener.onTrickplay(bundle.getPlayable(), bundle.getSubObject(), bundle.getPlayMode(), msg.arg1, msg.arg2);
                    } else {
                        sendMessageDelayed(obtainMessage(PLAYBACK_EVENT_TRICK_PLAY_DELAYED, msg.arg1, msg.arg2, bundle), TimeUnit.SECONDS.toMillis(3));
                    }
                    break;
            }
        }
    }
}
