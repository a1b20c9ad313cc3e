/*
 * Base class for the app's video players. It keeps the current content with its playable resource,
 * mode and position, and builds delayed starts, retries, bookmarks, tracking updates, audio and
 * subtitle choices and listener events on top of them, while subclasses supply the engine steps
 * such as doStart, doResume, doSeekTo, the player position and track switching. A request usually
 * runs setVideo, which resolves a resource and fills mRequestedVideoUrl through
 * setVideoUrlInternal, then start, which posts startImmediate on the main handler and so reaches
 * doStart. Engine events come back through notifyListener, which moves them to the main thread
 * and, for some codes, marks the stream prepared, ends the tune-in stopwatch, restores a pause and
 * reruns language selection. Errors pass through onError once per request, wait for an optional
 * error-reason promise and then stop the video, and a shared TrackingHandler ticks every five
 * seconds to count play time and keep a fallback bookmark position.
 */
package com.vallenex.android.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PRMManager;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.debug.Stopwatch;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public abstract class SharedPlayer implements MinervaPlayer
{
    private static final String TAG = "SharedPlayer";
    public static final String TARGET_LATENCY_KEY = "pref_target_latency";
    public static final int TARGET_LATENCY_DEFAULT_VALUE = 3;
    /**
     * Shared zero-length array that can be returned when there are no tracks, so no new array is
     * allocated each time.
     */
    public static final String[] EMPTY_TRACKS = new String[0];

    protected static final long DEFAULT_POSITION = -1;
    /**
     * The flag is a compile-time true, so every log call it guards always runs.
     */
    protected static final boolean DEBUG_TRACK_SELECTION = true;
    /**
     * Caps two things: automatic playback retries in retryPlayback() and the 500 ms waits in
     * checkPreferredLanguages for text tracks that may still be loading.
     */
    public static final int RETRY_PLAYBACK_COUNTER_MAX = 3;

    /**
     * Two start() calls closer than this many milliseconds count as channel zapping, and the later
     * one is delayed by mTuneInDelayMillis.
     */
    private static long CHANNEL_ZAPPING_THRESHOLD = 2000;

    /**
     * Static, so all SharedPlayer instances share one handler; the session callback assigns it
     * each time an instance without a provider receives its first session, replacing any earlier
     * handler.
     */
    protected static TrackingHandler mTrackingHandler;

    /**
     * A HashSet, so adding the same callback twice keeps one entry, and the order in which
     * callbacks are notified is not defined.
     */
    protected final Set<MinervaPlayerCallback> mListeners = new HashSet<>();

    protected Context mContext;

    /**
     * Held weakly so the player does not keep an activity alive; getActivity() returns null before
     * onAttach and after the activity has been collected.
     */
    protected WeakReference<Activity> mActivity;

    /**
     * The content that was playing before the last stop.
     */
    protected CommonInfo mOldVideo;

    /**
     * The mode of the content that was playing before the last stop.
     */
    protected PlayMode mOldMode;

    /**
     * Content of the active request; stopVideo moves it to mOldVideo and clears it, and setVideo
     * assigns it even when the URL step fails.
     */
    protected CommonInfo mVideo;

    /**
     * Cleared together with mIsSurfaceSet in stopVideo, so the next playback has to set a surface
     * again.
     */
    protected Surface mSurface;
    protected SurfaceView mSurfaceView;
    protected float mVideoAspectRatio;

    protected PlayableResource mPlayableResource;
    /**
     * Kept so the replay runnable can hand the same secondary resource promise back to setVideo on
     * a retry.
     */
    protected Promise<PlayableResource> mSecondaryResourcePromise;

    /**
     * mRequestedVideoUrl is the stream asked for, mPlayerVideoUrl the one the engine has open;
     * start() compares them to decide whether a new open is needed, and mLastPlabackUrl remembers
     * the last requested URL so analytics are reset only when it changes.
     */
    protected String mRequestedVideoUrl;
    protected String mPlayerVideoUrl;
    protected String mLastPlabackUrl;

    /**
     * Cached position in milliseconds; it is returned while the stream is not prepared and while
     * live TV is paused, and setPosition mirrors it in seconds into a Playable.
     */
    protected long mPosition;
    protected PlayMode mMode;

    /**
     * Snapshot taken by savePlaybackData and put back by restoreSavedPlaybackData, so the state of
     * the request survives closePlayerStream during a retry.
     */
    protected CommonInfo mSavedVideo;
    protected PlayableResource mSavedPlayableResource;
    protected String mSavedPlayerVideoUrl;
    protected PlayMode mSavedMode;

    /**
     * Object used for durations, seek data and trick-play flags; set by setDetailsObject, which
     * setVideo calls with the new content.
     */
    protected CommonInfo videoDetails;
    /**
     * Recorded by setVideo only for fresh requests, never during a retry.
     */
    private boolean isSameChannel;

    protected boolean mIsSurfaceSet;
    /**
     * Set only when event code 3 arrives after event code 8 has set mIsOpenFinished;
     * closePlayerStream clears both.
     */
    private boolean mIsPrepared;
    private boolean mIsOpenFinished;
    protected boolean mIsMuted;

    protected boolean mSameUrlIsRequested;

    /**
     * Guards the single pending startDelayedRunnable: while it is true, further start() calls for
     * a new URL return at once.
     */
    protected boolean isDelayedStartScheduled;
    /**
     * All listener callbacks, delayed starts, retries and language re-checks are posted here so
     * they run on the main thread.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Time of the last start() that scheduled an open; zero at first, so the very first request is
     * never treated as zapping.
     */
    private long mLastPlaybackRequestTimestamp;
    private final long mTuneInDelayMillis;

    /**
     * mErrorOccurred forces a new open in setVideoUrlInternal; mIsFirstErrorOccurred makes onError
     * act once per request; mIsRetryingPlayback is set by retryPlayback and cleared by event codes
     * 3 or 10 or by stopVideo.
     */
    protected boolean mErrorOccurred;
    private boolean mIsFirstErrorOccurred;
    protected boolean mIsRetryingPlayback;

    protected Exception mErrorDetail;
    /**
     * Pending error-reason promise and its subscriber from onError; setVideoUrlInternal cancels
     * them so an old error cannot stop a newer video.
     */
    private Promise<Void> errDetail;
    private Promise.Callback<Void> errCallback;

    private Stopwatch mPlayWatch;
    private String mPlayWatchPrefix;
    /**
     * Started when a new stream is opened and stopped on event code 3; tuneInPosition keeps the
     * position reached at that moment.
     */
    private Stopwatch tuneInWatch;
    private long tuneInPosition;

    protected ManagerHolder mManagers;
    protected TrackingDataManager.TrackingInfoProvider mProvider;
    /**
     * Runs when the session arrives: it stores the managers, and only the first time for this
     * instance, while mProvider is null, builds the tracking provider and replaces the shared
     * TrackingHandler. A failed session is ignored, so the managers keep their previous values.
     */
    private final Promise.Callback<ManagerHolder> mSessionCallback = new Promise.AbstractCallback<ManagerHolder>()
    {
        @Override
        protected void onArrival(ManagerHolder managerHolder)
        {
            mManagers = managerHolder;
            sessionDataManager = mManagers.sessionData;
            mEdgeManager = sessionDataManager.getEdgeManager();
            mParentalManager = mManagers.parental;
            if (mProvider == null)
            {
                mProvider = new TrackingDataManager.TrackingInfoProvider(sessionDataManager.getDeviceId());
                mTrackingHandler = new TrackingHandler(SharedPlayer.this, mProvider);
            }
        }

        @Override
        protected void onError(Exception ex)
        {
        }
    };
    protected SessionDataManager sessionDataManager;
    protected ItvEdgeManager mEdgeManager;
    protected ParentalControlManager mParentalManager;

    /**
     * Fan-out callback the player uses for its own events. Each method re-posts itself to the main
     * handler when called from another thread, so registered listeners are only called on the main
     * thread.
     */
    protected final MinervaPlayerCallback mListener = new MinervaPlayerCallback()
    {
        @Override
        public void onError(int what, int extra)
        {
            if (isInBackground())
            {
                mainHandler.post(() -> onError(what, extra));
                return;
            }
            for (MinervaPlayerCallback callback : mListeners)
            {
                callback.onError(what, extra);
            }
            // Runs after every listener has seen the error.
            resetPlaybackErrorCode();
        }

        @Override
        public void onInfo(int what, int arg1, int arg2)
        {
            if (isInBackground())
            {
                mainHandler.post(() -> onInfo(what, arg1, arg2));
                return;
            }
            for (MinervaPlayerCallback callback : mListeners)
            {
                callback.onInfo(what, arg1, arg2);
            }
        }

        @Override
        public void onPlayComplete()
        {
            if (isInBackground())
            {
                mainHandler.post(this::onPlayComplete);
                return;
            }
            for (MinervaPlayerCallback callback : mListeners)
            {
                callback.onPlayComplete();
            }
        }
    };

    /**
     * Last subtitle list and its length as seen by checkPreferredLanguages, used to detect that
     * the stream's text tracks changed and selection must be redone.
     */
    private String[] textTracksList;

    private int textTracksCount;

    protected boolean isPrefLanguageSelectionPassed;

    /**
     * True means that stored track indexes saved by
     * {@link #currentTextTrackIndex} and
     * {@link #currentAudioTrackIndex}
     * is requested to be activated.
     */
    protected boolean mustApplyLanguageSelection;

    /**
     * Saved player tracks
     */
    private String[] savedTextTracksList;

    /**
     * Saved text tracks count
     */
    private int savedTextTracksCount;

    /**
     * Saved flag for retained preferred language selection
     */
    protected boolean savedIsPrefLanguageSelectionPassed;

    /**
     * Counts the 500 ms waits done while fewer text tracks than before are reported; reset to zero
     * once the new list is accepted.
     */
    private int restoreLanguageSelectionTryCount;

    /**
     * Subtitle indexes use 0 for off and i + 1 for text track i, audio indexes are direct;
     * selectPreferredLanguage sets both to -1 so any later choice, index 0 too, is forwarded.
     */
    private int currentTextTrackIndex = 0;
    private int currentAudioTrackIndex = 0;

    /**
     * Trick-play flags come from the program's settings in setTrickPlayFlag; the service flags
     * only change for TV programs that are not recordings, so for other content they keep their
     * last values.
     */
    protected boolean restartTrickPlay;
    protected boolean catchupTrickPlay;
    protected boolean npltTrickPlay;

    protected boolean catchupServiceEpgFlag;
    protected boolean npltServiceEpgFlag;
    protected boolean restartServiceEpgFlag;
    /**
     * Whether the stream should be paused again once it reports ready after a reopen;
     * savePlaybackData and retryPlayback set it.
     */
    protected boolean isInPausedState;

    protected long lastUserActivityTime;
    private boolean isPlayerSessionTimeoutResume = false;

    /**
     * Pause length after which resume or seek reopens the stream instead of continuing; stored in
     * milliseconds, and a value of zero turns the check off.
     */
    private final long mPlayerSessionTimeout;
    protected final long mRetryDelayMaxMillis;
    protected final long mSeekPlayerOffsetLiveTv;
    protected final long mSeekPlayerOffsetVod;
    protected final long mRestartTvLatencyMillis;
    protected final boolean mRestrictFastForward;
    protected final boolean mEnableRewind;

    /**
     * Number of automatic retries for the current request; cleared on a fresh request and after a
     * successful tune-in.
     */
    protected int retryPlaybackCounter = 0;

    private boolean ac3Preferred;

    /**
     * When true, isSetBookmarkAllowed returns false, so no bookmark or tracking position is sent.
     */
    private boolean ignoreBookmark = false;

    /**
     * mSeekData caches the seek grid until the player duration changes; restartStreamOffset is the
     * gap between the player timeline and the program timeline in restart streams, subtracted in
     * getCurrentPosition.
     */
    protected SeekData mSeekData;
    protected boolean mIsTrackingUserSeek;
    protected long restartStreamOffset;

    protected boolean mEnablePlayerListener;

    private final TrackSelectionHelper trackSelectionHelper;

    /**
     * Copy of the playing content built in setDetailsObject; for live playback it is the channel
     * rather than the program.
     */
    private Playable playbackCopy;

    protected boolean isPlayerStopped = true;
    protected float currentPlaybackSpeed =1f;
    protected boolean allowPlaybackSpeed;

    protected MinervaPlayer.AnalyticsListener analyticsListener;
    protected boolean playerAnalyticsSupported;
    protected boolean configUseThumbs;
    protected boolean mCcEnabled;
    protected boolean mIsEncrypted;
    protected PlayableResource.Protocol mProtocol;

    /**
     * Subtitle display mode; loaded from saved settings at construction and changed by setShowText
     * or a manual subtitle choice.
     */
    private TrackUtils.ShowText mShowText;

    protected PlayerFeaturesBase mPlayerFeatures;



    /**
     * Reads its configuration once from resources and PreferenceSetting, so later changes are not
     * seen, except for the AC3 preference through onAC3PreferredChanged and the show-text mode
     * through setShowText. The application context is kept when there is one, so the player does
     * not hold an activity through it.
     */
    protected SharedPlayer(Context context)
    {
        if (context.getApplicationContext() != null)
        {
            context = context.getApplicationContext();
        }
        mContext = context;
        mShowText = TrackUtils.getSavedShowText(mContext);
        final Resources res = context.getResources();
        allowPlaybackSpeed = res.getBoolean(R.bool.setting_player_allow_playback_speed);
        configUseThumbs = ConfigSeekForwardRewind.useThumbnails();
        playerAnalyticsSupported = PlayerAnalyticsSettingsStore.arePlayerAnalyticsSupported(context);
        // The setting is in seconds; for example 600 becomes 600,000 ms here.
        mPlayerSessionTimeout = TimeUnit.SECONDS.toMillis(PreferenceSetting.PLAYER_SESSION_TIMEOUT.getValueAsInt(context));
        mRetryDelayMaxMillis = res.getInteger(R.integer.player_retry_delay_max_millis);
        mTuneInDelayMillis = PreferenceSetting.PLAYER_CHANNEL_ZAPPING_DELAY_MILLIS.getValueAsInt(context);
        mSeekPlayerOffsetLiveTv = PreferenceSetting.PLAYER_SEEK_OFFSET_MILLIS_LIVE_TV.getValueAsInt(context);
        mSeekPlayerOffsetVod = PreferenceSetting.PLAYER_SEEK_OFFSET_MILLIS_VOD.getValueAsInt(context);
        mRestartTvLatencyMillis = PreferenceSetting.PLAYER_SEEK_LATENCY_MILLIS_RESTART_TV.getValueAsInt(context);
        mRestrictFastForward = res.getBoolean(R.bool.restrict_fastforward);
        mEnableRewind = res.getBoolean(R.bool.enable_rewind);
        ac3Preferred = PreferenceSetting.PREFER_AC3.getValueAsBoolean(context);

        trackSelectionHelper = new TrackSelectionHelper();
    }

    @Override
    public void setVideoAspectRatio(float aspectRatio)
    {
        mVideoAspectRatio = aspectRatio;
    }

    /**
     * Tears down the current request in a fixed order: the pending delayed start and replay are
     * cancelled first so neither can reopen the stream afterwards, listener handling is switched
     * off, then an active stream is closed after event code 7 is sent. Stream concurrency and
     * bookmark tracking are released, the content moves to the previous slots, and the request,
     * error and pause state are cleared so the next setVideo starts fresh.
     */
    protected void stopVideo()
    {
        ItvLog.d(TAG, "stopVideo() " + mPlayerVideoUrl);

        cancelPlaybackRequest();
        setPlayerListenerEnabled(false);
        mainHandler.removeCallbacks(mReplayRunnable);
        if(isActive()){
            notifyListener(7);
            closePlayerStream();
        }

        // Only a PRM source whose concurrency was checked holds a stream slot with the tracking
        // manager, so only then is it released; a failure to get the manager is only logged.
        if (mPlayableResource instanceof PRMManager.PRMContentSource)
        {
            PRMManager.PRMContentSource prmContentSource = (PRMManager.PRMContentSource) mPlayableResource;
            if (prmContentSource.isConcurrencyChecked)
            {
                try
                {
                    TrackingDataManager.getInstance().releaseStream();
                }
                catch (InstantiationException e)
                {
                    ItvLog.d(TAG, "TrackingDataManager releaseStream() failed", e);
                }
            }
        }

        // Stops the five-second bookmark and play-time ticks and zeroes the fallback position so
        // it cannot leak into the next content.
        if (mTrackingHandler != null)
        {
            stopBookmarkTracking();
            mTrackingHandler.removeMessages(TrackingHandler.MSG_PLAY_TIME);
            mTrackingHandler.setBookmarkPosition(0);
        }

        // Saved before clearing so getPreviousContent and getPreviousMode can report what just
        // played.
        mOldVideo = mVideo;
        mOldMode = mMode;
        mVideo = null;
        mRequestedVideoUrl = null;
        mPlayerVideoUrl = null;
        mPlayableResource = null;
        isPrefLanguageSelectionPassed = false;
        textTracksCount = 0;
        textTracksList = null;

        mErrorOccurred = false;
        mSeekData = null;
        mPauseTimestamp = 0;
        mIsRetryingPlayback = false;

        // Drops the surface so the next playback must set it again; the view is hidden and shown
        // again in the same call.
        if (mSurfaceView != null)
        {
            mSurface = null;
            mIsSurfaceSet = false;
            mSurfaceView.setVisibility(View.INVISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Snapshots the request before closePlayerStream; when the engine has not opened a URL yet,
     * the requested one is kept so the replay asks for the same stream.
     */
    protected void savePlaybackData()
    {
        mSavedPlayableResource = mPlayableResource;
        // use the requested url if the actual url is null
        mSavedPlayerVideoUrl = (mPlayerVideoUrl == null) ? mRequestedVideoUrl : mPlayerVideoUrl;
        mSavedVideo = mVideo;
        mSavedMode = mMode;
        savedIsPrefLanguageSelectionPassed = isPrefLanguageSelectionPassed;
        savedTextTracksCount = textTracksCount;
        savedTextTracksList = textTracksList;

        // Remembers whether playback was paused so notifyListenerOnMainThread can pause the
        // reopened stream once it is ready.
        setInPausedState(isPaused());
    }

    /**
     * Resets the stored position to zero; mVideo must be a Playable, since it is cast without a
     * check.
     */
    public void setPlayablePositionForSmartHighlights()
    {
        ((Playable) mVideo).setPosition(0);
    }

    /**
     * mPlayerVideoUrl is left null so the next start() sees the requested URL as new and schedules
     * an open.
     */
    protected void restoreSavedPlaybackData()
    {
        mVideo = mSavedVideo;
        mRequestedVideoUrl = mSavedPlayerVideoUrl;
        mPlayerVideoUrl = null;
        mPlayableResource = mSavedPlayableResource;
        mMode = mSavedMode;
        isPrefLanguageSelectionPassed = savedIsPrefLanguageSelectionPassed;
        textTracksCount = savedTextTracksCount;
        textTracksList = savedTextTracksList;
    }

    /**
     * Marks the stream as not open and not prepared, and asks the next checkPreferredLanguages to
     * apply the stored track indexes again.
     */
    protected void closePlayerStream()
    {
        mIsPrepared = false;
        mIsOpenFinished = false;
        mustApplyLanguageSelection = true;
    }

    @Override
    public void onAttach(Activity activity)
    {
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public Activity getActivity()
    {
        return mActivity != null ? mActivity.get() : null;
    }

    /**
     * Subscribes mSessionCallback, which fills mManagers; selectPreferredLanguage and setBookmark
     * read mManagers, so a session has to have arrived before they run.
     */
    protected void ensureSession()
    {
        ItvSession.getInstance().home().subscribe(mSessionCallback);
    }

    /**
     * Restarts the position ticks: earlier pending ticks are removed, and a new one is scheduled
     * only while the stream is active and not paused, seeded with the current position.
     */
    protected void startBookmarkTracking()
    {
        if (mTrackingHandler != null)
        {
            mTrackingHandler.removeMessages(TrackingHandler.MSG_TRACK_POSITION);
            if (isActive() && !isPaused())
            {
                mTrackingHandler.setBookmarkPosition(getCurrentPosition());
                mTrackingHandler.sendEmptyMessageDelayed(TrackingHandler.MSG_TRACK_POSITION,
                        TrackingHandler.TICK_PERIOD);
            }
        }
    }

    protected void stopBookmarkTracking()
    {
        if (mTrackingHandler != null)
        {
            mTrackingHandler.removeMessages(TrackingHandler.MSG_TRACK_POSITION);
        }
    }

    /**
     * Only event code 2 triggers a language check by default, although notifyListenerOnMainThread
     * also passes code 11 here; subclasses can widen this.
     */
    protected boolean shouldCallCheckPreferredLanguage(int what)
    {
        return 2 == what;
    }

    /**
     * A stream counts as resumed unless a retry is in progress; while retrying, engine events are
     * kept from listeners.
     */
    protected boolean isResumedStream(){
        return !mIsRetryingPlayback;
    }

    /**
     * Gap between the player timeline and the program's live point; for example a duration of
     * 3,600,000 ms and a live position of 3,000,000 ms give 600,000 ms.
     */
    protected long getPlayerDurationAndLiveTvPositionDiff()
    {
        long duration = getPlayerDuration();
        long livePosition = getLiveTVPosition();
        // a duration smaller than the live position is not supported
        return duration > livePosition
                ? duration - livePosition
                : 0L;
    }

    @Override
    public long getTuneInPosition()
    {
        return tuneInPosition;
    }

    /**
     * Check if we need to update the seek position offset when seeking to restart tv.
     */
    protected long getSeekToRestartTvCorrection(long position)
    {
        long result = position;
        if (isRestartTvStream())
        {
            restartStreamOffset = getPlayerDurationAndLiveTvPositionDiff();
            result += restartStreamOffset;
        }
        return result;
    }

    @Override
    public long getBufferedPosition()
    {
        // Live-like streams report the live point inside the program, others the engine's buffered
        // position.
        return isRestartTvStream() || isLiveTv() ? getLiveTVPosition() : getPlayerBufferedPosition();
    }

    // ------- playback positions interface ------------------------------------------------------
    @Override
    public long getCurrentPosition()
    {
        final long pos;
        if (!isPrepared())
        {
            // a cached version
            pos = mPosition;
        }
        else
        {
            if (isLiveTv())
            {
                pos = isPaused() ? mPosition : getLiveTVPosition();
            }
            else if (isRestartTvStream())
            {
                pos = getPlayerCurrentPosition() - restartStreamOffset;
            }
            else
            {
                pos = getPlayerCurrentPosition();
            }
        }

        return pos;
    }

    /**
     * Truncates to whole seconds, so 59,999 ms gives 59.
     */
    public int getPositionSeconds()
    {
        return (int) TimeUnit.MILLISECONDS.toSeconds(getCurrentPosition());
    }

    @Override
    public long getDuration()
    {
        long duration;

        if(isLiveTv())
        {
            duration = getVideoDetailsDuration();
        }
        else
        {
            duration = getPlayerDuration();

            if (PlaybackUtils.isRealTvProgram(videoDetails))
            {
                final TvProgram tvProgram = getTvProgram((TvProgram) videoDetails);

                final long padin, padout;
                if (mPlayableResource != null)
                {
                    padin = mPlayableResource.getPadin() * 1000;
                }
                else
                {
                    padin = 0;
                }

                if (mPlayableResource != null)
                {
                    padout = mPlayableResource.getPadout() * 1000;
                }
                else
                {
                    padout = 0;
                }

                final long programStartTime = tvProgram.getStartDateTime();
                final long programEndTime = tvProgram.getEndDateTime();
                final long now = System.currentTimeMillis();
                // The window runs from padin before the start up to, but not including, padout
                // after the end.
                final boolean isCurrentTime = (now >= programStartTime - padin) && (now < programEndTime + padout);

                if(isCurrentTime || (isUnterminatedStream() && !isRecording()))
                {
                    duration = TimeUnit.SECONDS.toMillis(tvProgram.getDuration()) + padin + padout;
                }
            }
        }
        return duration;
    }

    protected boolean isUnterminatedStream()
    {
        return isRestartTvStream() || isLiveTv();
    }

    /**
     * Program length in milliseconds, or 0 when videoDetails is not a real TV program; padding is
     * not added here.
     */
    protected long getVideoDetailsDuration()
    {
        long result = 0L;
        if (PlaybackUtils.isRealTvProgram(videoDetails))
        {
            final TvProgram tvProgram = getTvProgram((TvProgram) videoDetails);
            result = TimeUnit.SECONDS.toMillis(tvProgram.getDuration());
        }
        return result;
    }

    /**
     * Truncated to whole seconds; negative when the position has passed the duration.
     */
    public int getRemainingTimeSeconds()
    {
        return (int) TimeUnit.MILLISECONDS.toSeconds(getDuration() - getCurrentPosition());
    }

    // ------- concrete playback control interface methods --------------------------------------
    @Override
    public final void resume()
    {
        if (isActive())
        {
            setInPausedState(false);

            if (isPlayerSessionExpired())
            {
                setIsPlayerSessionTimeoutResume(true);
                setPaused(false);
                // we are in the force restore playback mode, set the position and start playback from the position
                final long position = getCurrentPosition();
                setPosition(position);
                retryPlayback(0);
            }
            else
            {
                doResume();
            }
        }
    }

    @Override
    public final void seekTo(long position)
    {
        if (isActive())
        {
            playWatch("SEEK_TO_" + position);
            position = getSeekToRestartTvCorrection(position);
            if (mVideo instanceof Playable)
            {
                ((Playable)mVideo).setPosition((int) position / 1000);
            }
            if (isPlayerSessionExpired())
            {
                setIsPlayerSessionTimeoutResume(true);
                setPosition(position);
                retryPlayback(0);
            }
            else
            {
                doSeekTo(position);
            }
        }
    }

    protected abstract void doResume();

    protected abstract void doSeekTo(long position);

    /**
     * The bookmark is refreshed from the tracked position first and sent only when it is non-zero
     * and reset is false; stopVideo always runs, active or not.
     */
    @Override
    public void stopPlayback(boolean reset)
    {
        if (this.isActive())
        {
            setPosition(getBookmarkPosition());
            if ((mPosition != 0) && (!reset))
            {
                setBookmark(mPosition);
            }
        }

        stopVideo();
    }

    /**
     * Keeps mPosition in milliseconds and the Playable's position in whole seconds, so 90,500 ms
     * is stored as 90.
     */
    protected void setPosition(long position) {
        this.mPosition = position;
        if (mVideo instanceof Playable) {
            ((Playable) mVideo).setPosition((int) (position / 1000));
        }
    }

    @Override
    public final void start()
    {
        if (!TextUtils.isEmpty(mRequestedVideoUrl))
        {
            trackingManagerRequestStreamAndSendPosition();
            mSameUrlIsRequested = false;
            if (mRequestedVideoUrl.equals(mPlayerVideoUrl))
            {
                ItvLog.d(TAG, "Already playing : " + mRequestedVideoUrl);
                mSameUrlIsRequested = true;
                if (isPrepared())
                {
                    notifyListener(1);
                    notifyListener(3);
                }
            }
            else
            {
                if (isDelayedStartScheduled)
                {
                    // A start is already pending and will pick up the latest requested URL when it
                    // runs; the zapping timestamp is not updated here.
                    return;
                }
                isDelayedStartScheduled = true;
                final long now = System.currentTimeMillis();
                final long cdur = now - mLastPlaybackRequestTimestamp;
                final boolean isChannelZapping = cdur < CHANNEL_ZAPPING_THRESHOLD;
                mLastPlaybackRequestTimestamp = now;
                // requests that follow each other quickly are delayed
                long delayMillis = 0;
                if (isChannelZapping)
                {
                    delayMillis = mTuneInDelayMillis;
                }
                mainHandler.postDelayed(startDelayedRunnable, delayMillis);
            }
        }
    }

    protected long mPauseTimestamp;
    protected boolean paused;

    /**
     * The pause timestamp is kept while either the player is paused or a pause is to be restored,
     * and is taken only on the first pause, so a longer pause keeps its original start for
     * isPlayerSessionExpired. Each call also pushes the bookmark position in seconds and the
     * paused state to the tracking manager.
     */
    protected void setPaused(boolean paused) {
        if(paused != this.paused) {
            this.paused = paused;
        }
        if (!(paused || isInPausedState)){
            mPauseTimestamp = 0;
        } else {
            if (mPauseTimestamp == 0){
                mPauseTimestamp = System.currentTimeMillis();
            }
        }
        long bookmarkPosition = getBookmarkPosition();
        updateTrackingDataPlaybackPosition((int) (bookmarkPosition / 1000));
        updateTrackingDataPausedState(paused);
    }

    /**
     * A failure to obtain the tracking manager is only logged; the paused state is then not
     * reported.
     */
    private void updateTrackingDataPausedState(boolean paused)
    {
        try
        {
            TrackingDataManager.getInstance().updateStreamPauseStatus(paused);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
            ItvLog.d(TAG, "TrackingDataManager updateTrackingDataPausedState() failed", e);
        }
    }

    /**
     * Sent only when bookmarks are allowed for the current content and mode.
     */
    protected void updateTrackingDataPlaybackPosition(int positionSeconds)
    {
        try
        {
            if (isSetBookmarkAllowed())
            {
                TrackingDataManager.getInstance().updatePlaybackPosition(positionSeconds);
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
            ItvLog.d(TAG, "TrackingDataManager updatePlaybackPosition() failed", e);
        }
    }

    /**
     * Uses the cached mPosition, not the engine position, and does nothing while no content is
     * set.
     */
    private void trackingManagerRequestStreamAndSendPosition()
    {
        if (mVideo != null)
        {
            long bookmarkPosition = mPosition;
            updateTrackingDataPlaybackPosition((int) (bookmarkPosition / 1000));

            try
            {
                TrackingDataManager.getInstance().requestStream(mPlayableResource);
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void updateTrackingDataPlaybackDuration(int durationSeconds)
    {
        try
        {
            TrackingDataManager.getInstance().updatePlaybackDuration(durationSeconds);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
            ItvLog.d(TAG, "TrackingDataManager updatePlaybackPosition() failed", e);
        }
    }

    /**
     * Runs on event code 8: when the engine reports a positive duration, it is sent in whole
     * seconds and the stream request is repeated with the current position. The end-credits length
     * is only logged.
     */
    private void tryUpdateTrackingDataPlaybackDuration()
    {
        if (!isSetBookmarkAllowed())
        {
            return;
        }
        int playerDuration = (int) (getPlayerDuration() / 1000);
        int endCreditsDuration = (mVideo instanceof Playable) ? ((Playable) mVideo).getEndCreditsDuration() : 0;
        ItvLog.d(TAG, "tryUpdateTrackingDataPlaybackDuration, streamDurationSec=" + playerDuration + ", endCreditsDurationSec=" + endCreditsDuration);
        if (playerDuration > 0)
        {
            updateTrackingDataPlaybackDuration(playerDuration);
            trackingManagerRequestStreamAndSendPosition();
        }
    }

    protected void setInPausedState(boolean isInPausedState)
    {
        this.isInPausedState = isInPausedState;
    }

    /**
     * Reopens the current request after delayMillis. When the device is offline and a delay was
     * asked for, the delay becomes at least mRetryDelayMaxMillis. Event codes 14 and 0 are sent
     * before the retry flag is set, the bookmark is stored, and the request is saved, closed and
     * restored so the replay runnable can call setVideo and start with the same content, resource,
     * mode and position.
     */
    protected void retryPlayback(long delayMillis)
    {
        ItvLog.d(TAG, "retryPlayback after " + delayMillis + " ms");
        if (!SharedUtils.isConnectedOrConnectingToInternet(mContext) && delayMillis > 0)
        {
            delayMillis = Math.max(delayMillis, mRetryDelayMaxMillis);
        }

        notifyListener(14);
        notifyListener(0);
        mIsRetryingPlayback = true;

        // store the current position before the playback is restarted
        updateBookmark();

        // A paused stream gets a fresh pause timestamp, so the reopened session does not count as
        // expired at once, and is marked to be paused again when ready.
        if (mPauseTimestamp > 0){
            mPauseTimestamp = System.currentTimeMillis();
            setInPausedState(true);
        }

        savePlaybackData();
        closePlayerStream();
        restoreSavedPlaybackData();
        mainHandler.postDelayed(mReplayRunnable, delayMillis);
    }

    /**
     * Passes stopCurrentPlayback and forcePlaybackRestart as false; with mIsRetryingPlayback set,
     * setVideo keeps the retry counter and the stored same-channel result.
     */
    protected final Runnable mReplayRunnable = () ->
            {
                setVideo(mVideo, mPlayableResource, mMode, mPosition, false, false, mSecondaryResourcePromise);
                start();
            };

    /**
     * Retries only while connected and under the cap, with a delay growing by one second per
     * attempt and limited to mRetryDelayMaxMillis; with a cap of 5,000 ms the delays are 1,000,
     * 2,000 and 3,000 ms, and a fourth call returns false.
     */
    protected boolean retryPlayback()
    {
        boolean result = false;
        if (retryPlaybackCounter < RETRY_PLAYBACK_COUNTER_MAX && SharedUtils.isConnectedToInternet(mContext))
        {
            ++retryPlaybackCounter;
            ItvLog.d(TAG, "Retry playback - " + retryPlaybackCounter + ".");
            retryPlayback(Math.min(retryPlaybackCounter * 1000L, mRetryDelayMaxMillis));
            result = true;
        }
        return result;
    }

    @Override
    public void updateBookmark()
    {
        if (isActive()) {
            final long positionTracked = getBookmarkPosition();
            if (positionTracked != 0 && positionTracked != mPosition)
            {
                setPosition(positionTracked);
                setBookmark(mPosition);
            }
        }
    }

    /**
     * Expired means paused and the pause has lasted longer than the timeout; for example with a
     * 600,000 ms timeout, a pause started at T expires after T + 600,000.
     */
    private boolean isPlayerSessionExpired(){
        if (mPauseTimestamp <= 0){
            ItvLog.d(TAG, "isPlayerSessionExpired(): false. Player is not paused.");
            return false;
        }
        return mPlayerSessionTimeout > 0 && System.currentTimeMillis() > mPauseTimestamp + mPlayerSessionTimeout;
    }

    /**
     * returns the position inside a program for live tv, in milliseconds
     */
    @Override
    public int getLiveTVPosition()
    {
        int liveTvPos = -1; // invalid position
        if (PlaybackUtils.isRealTvProgram(videoDetails))
        {
            final long padin = (mPlayableResource != null) ? mPlayableResource.getPadin() * 1000 : 0;
            TvProgram tvProgram = getTvProgram((TvProgram) videoDetails);
            liveTvPos = (int) Math.max(0, System.currentTimeMillis() - tvProgram.getStartDateTime() + padin);
        }
        return liveTvPos;
    }

    /**
     * Returns a Unix epoch timestamp (the number of milliseconds since January 1, 1970, 00:00:00 GMT)
     * that represents the current LIVE timepoint of the active playback.
     *
     * For VOD content this returns the current playback position (assuming playback started at 0)
     */
    public long getCurrentPlaybackTimeMillis()
    {
        long currentTimeMillis = 0L;
        Playable playable = getPlaybackCopy();
        if (PlaybackUtils.isRealTvProgram(playable))
        {
            TvProgram tvProgram = (TvProgram) playable;
            currentTimeMillis = tvProgram.getStartDateTime() + getCurrentPosition();
        }
        else if (playable instanceof TvChannel)
        {
            currentTimeMillis = System.currentTimeMillis();
        }
        else if (playable != null && playable.getType() == ItvObjectType.TV_CHANNEL)
        {
            // we have a channel being treated as a Playable
            currentTimeMillis = System.currentTimeMillis();
        }
        else
        {
            currentTimeMillis = getCurrentPosition();
        }
        return currentTimeMillis;
    }

    // ------- concrete track selection interface methods ---------------------------------------
    @Override
    public void setSelectedSubtitleTrack(Track selectedTrack)
    {
        trackSelectionHelper.addRetainedSubtitleLanguage(mVideo, selectedTrack);
        onSubtitlesSelected(selectedTrack.getArrIndex());
        mShowText = TrackUtils.saveShowText(selectedTrack, mContext);
    }

    /**
     * Remembers the choice for the current content so the next automatic selection prefers the
     * same language.
     */
    @Override
    public void setSelectedAudioTrack(Track selectedTrack)
    {
        trackSelectionHelper.addRetainedAudioLanguage(mVideo, selectedTrack);
        onAudioSelected(selectedTrack.getArrIndex());
    }

    @Override
    public void checkPreferredLanguages()
    {
        ItvLog.i(TAG, "checkPreferredLanguages()");
        final String[] tracks = getSubtitleTracks();
        final int currentTextTracksCount = tracks != null ? tracks.length : 0;

        if (currentTextTracksCount != textTracksCount || !Arrays.equals(tracks, textTracksList))
        {
            // fewer text tracks than before: they may still be loading, so check again a bit later
            if (currentTextTracksCount < textTracksCount && restoreLanguageSelectionTryCount < RETRY_PLAYBACK_COUNTER_MAX)
            {
                restoreLanguageSelectionTryCount++;
                ItvLog.d(TAG, "checkPreferredLanguages wait a bit %d before resetting the selected text track. Maybe it will load shortly...", restoreLanguageSelectionTryCount);
                mainHandler.postDelayed(this::checkPreferredLanguages, 500);
                return;
            }

            restoreLanguageSelectionTryCount = 0;
            ItvLog.d(TAG, "checkPreferredLanguages reset isPrefLanguageSelectionPassed to set subtitles again. (currentTextTracksCount: %d) (previous text tracks count: %d)", currentTextTracksCount, textTracksCount);
            isPrefLanguageSelectionPassed = false;

            textTracksCount = currentTextTracksCount;
            textTracksList = tracks;
        }

        // The first check after a new request, a changed list or updateLanguages makes a full
        // choice, and later checks only restore what was chosen.
        if (!isPrefLanguageSelectionPassed)
        {
            selectPreferredLanguage(tracks);
        }
        else
        {
            if (mustApplyLanguageSelection)
            {
                ItvLog.d(TAG, "checkPreferredLanguages apply last known language selection. (audio track: %d) (text track: %d)", currentAudioTrackIndex, currentTextTrackIndex);
                onSelectedSubtitleTrack(currentTextTrackIndex);
                onSelectedAudioTrack(currentAudioTrackIndex);
                mustApplyLanguageSelection = false;
            }
        }
    }

    /**
     * Forces a full new choice of audio and subtitles on the current stream.
     */
    @Override
    public void updateLanguages()
    {
        ItvLog.d(TAG, "updateLanguages()");
        isPrefLanguageSelectionPassed = false;
        checkPreferredLanguages();
    }

    /**
     * Picks audio, then subtitles. For audio a retained user choice wins, then the primary and
     * then the secondary preferred language, all matched with the preferred codec. For subtitles a
     * retained user choice wins, otherwise the show-text mode decides. The preferred arrays come
     * from mManagers, so a session must already have arrived, and a non-null array is read at
     * indexes 0 and 1.
     */
    private void selectPreferredLanguage(String[] textTracks)
    {
        currentTextTrackIndex = -1;
        currentAudioTrackIndex = -1;
        String[] audioTracks = getAudioTracks();

        // Nothing is chosen and isPrefLanguageSelectionPassed stays false, so the next check tries
        // again.
        if (audioTracks.length == 0 && textTracks.length == 0)
        {
            ItvLog.d(TAG, "Skip selectPreferredLanguage(). No tracks are yet available");
            return;
        }

        String[] prefTracks = mManagers.sessionData.getPreferredAudio();
        String[] prefSubtitles = mManagers.sessionData.getPreferredSubtitles();

        final Track selectedAudioTrack = trackSelectionHelper.getRetainedAudioTrack(mVideo);
        final Track selectedSubtitlesTrack = trackSelectionHelper.getRetainedSubtitlesTrack(mVideo);

        String prefCodec = getPreferredCodec();
        int prefPrimaryAudioTrack = TrackUtils.getPreferredTrackIndex(audioTracks,
                prefTracks != null ? prefTracks[0] : null, prefCodec);
        int prefSecondaryAudioTrack = TrackUtils.getPreferredTrackIndex(audioTracks,
                prefTracks != null ? prefTracks[1] : null, prefCodec);

        int currentAudioTrack = getSelectedAudioTrack();
        ItvLog.d(TAG, String.format("selectPreferredLanguage() " +
                "currentAudioTrack=%s, prefPrimaryAudioTrack=%s, prefSecondaryAudioTrack=%s",
                currentAudioTrack, prefPrimaryAudioTrack, prefSecondaryAudioTrack));

        // Worked out before the fallback below, so a primary index found from the current track's
        // language is still compared to a false flag and selected explicitly.
        boolean isPreferredPrimary =
                (currentAudioTrack == prefPrimaryAudioTrack);
        boolean isPreferredSecondary =
                (currentAudioTrack == prefSecondaryAudioTrack);

        // no preferred primary track: look for a track matching the language of the current one
        if (prefPrimaryAudioTrack == -1){
            if (currentAudioTrack >= 0 && audioTracks.length > currentAudioTrack){
                prefPrimaryAudioTrack = TrackUtils.getPreferredTrackIndex(audioTracks,
                        TrackUtils.safeSplitDash(audioTracks[currentAudioTrack]), prefCodec);
            }
        }

        int prefAudioTrack = -1;
        // A retained choice whose language is missing from this stream falls through to the
        // preferred languages.
        if (selectedAudioTrack != null){
            prefAudioTrack = TrackUtils.getPreferredTrackIndex(audioTracks,
                    selectedAudioTrack.getLangCode(), prefCodec);
            if( prefAudioTrack != -1)
            {
                onAudioSelected(prefAudioTrack);
            }
        }

        if (prefAudioTrack == -1){
            if (prefPrimaryAudioTrack != -1){
                if (!isPreferredPrimary){
                    onAudioSelected(prefPrimaryAudioTrack);
                }
                prefAudioTrack = prefPrimaryAudioTrack;
            }
            else if (prefSecondaryAudioTrack != -1){
                if (!isPreferredSecondary) {
                    onAudioSelected(prefSecondaryAudioTrack);
                }
                prefAudioTrack = prefSecondaryAudioTrack;
            }
            else
            {
                // No track is switched here; index 0 is only used to read an audio track name for
                // the subtitle step.
                prefAudioTrack = 0;
            }
        }

        // Marked as passed before the subtitle step, so even when no subtitle matches, later
        // checks only restore the stored indexes.
        isPrefLanguageSelectionPassed = true;
        mustApplyLanguageSelection = false;
        if (selectedSubtitlesTrack != null)
        {
            final int selectedTrackIndex;
            // A retained off choice maps to subtitle index 0; other languages are shifted by one
            // because index 0 means off. If the language is missing, nothing is selected and the
            // subtitle index stays -1.
            if (selectedSubtitlesTrack.getLangCode().equals(mContext.getString(R.string.generic_opt_off)))
            {
                selectedTrackIndex = 0;
                onSubtitlesSelected(selectedTrackIndex);
            }
            else
            {
                selectedTrackIndex = TrackUtils.getPreferredTrackIndex(textTracks,
                        selectedSubtitlesTrack.getLangCode(), prefCodec);
                if (selectedTrackIndex != -1)
                {
                    onSubtitlesSelected(selectedTrackIndex + 1);
                }
            }
        }
        else
        {
            applyShowText(textTracks, prefSubtitles, audioTracks, prefAudioTrack);
        }
    }

    /**
     * Chooses subtitles from the show-text mode: CC mode prefers a closed-caption track, ON uses
     * the preferred subtitle languages, OFF turns them off. The audio track name is looked up
     * first; an index past the list, such as 0 with no audio tracks, gives an empty name.
     */
    public void applyShowText(String[] textTracks, String[] prefSubtitles, String[] audioTracks, int prefAudioTrack)
    {
        final String audioTrack;
        if (prefAudioTrack < audioTracks.length)
        {
            audioTrack = audioTracks[prefAudioTrack];
        }
        else
        {
            audioTrack = "";
        }


        switch (getShowText())
        {
            case ccON:
                loadFirstCC(textTracks, audioTrack, prefSubtitles);
                break;
            case ON:
                selectSubtitles(audioTrack, textTracks, prefSubtitles);
                break;
            case OFF:
                turnOffSubtitles();
                break;
            default:
                break;
        }
    }

    /**
     * Selects the first closed-caption track with the +1 subtitle offset, so track 2 becomes index
     * 3; with no caption track but some subtitles, the preferred-language path is taken instead.
     */
    private void loadFirstCC(final String[] textTracks, String audioTrack, String[] prefSubtitles)
    {
        boolean found = false;
        for (int i = 0; i < textTracks.length; i++)
        {
            if (TrackUtils.isCc(textTracks[i]))
            {
                found = true;
                onSubtitlesSelected(i + 1);
                break;
            }
        }

        // if there's no cc track, but we have subtitles tracks - load them
        if (!found && textTracks.length != 0)
        {
            selectSubtitles(audioTrack, textTracks, prefSubtitles);
        }
    }

    /**
     * Matches the primary preferred subtitle language first and falls back to the secondary,
     * without codec matching; a found track i is selected as i + 1.
     */
    private void selectSubtitles(String audioTrack, String[] textTracks, String[] prefSubtitles)
    {
        int prefSubtitleTrack = TrackUtils.getPreferredTrackIndex(textTracks, prefSubtitles != null ? prefSubtitles[0] : null, "");
        int prefSecondarySubtitleTrack = TrackUtils.getPreferredTrackIndex(textTracks, prefSubtitles != null ? prefSubtitles[1] : null, "");

        if (prefSubtitleTrack != -1)
        {
            onSubtitlesSelected(prefSubtitleTrack + 1);
        }
        else
        {
            selectSecondarySubtitles(prefSecondarySubtitleTrack, textTracks);
        }
    }

    /**
     * With no language match, CC mode takes the first text track (index 1), other modes fall back
     * to a caption track or turn subtitles off.
     */
    private void selectSecondarySubtitles(int prefSecondarySubtitleTrack, String[] textTracks)
    {
        if (prefSecondarySubtitleTrack != -1)
        {
            onSubtitlesSelected(prefSecondarySubtitleTrack + 1);
        }
        else
        {
            if ((getShowText() == TrackUtils.ShowText.ccON) && (textTracks.length != 0))
            {
                onSubtitlesSelected(1);
            }
            else
            {
                loadCC(textTracks);
            }
        }
    }

    /**
     * Load first cc.
     * @param textTracksArray the text tracks array
     */
    private void loadCC(String[] textTracksArray)
    {
        boolean ccExist = false;
        for (String item : textTracksArray)
        {
            if (TrackUtils.isCc(item))
            {
                ccExist = true;
                break;
            }
        }
        if (ccExist)
        {
            // Null audio and preference values are fine here, because a caption track exists and
            // is found before they would be used.
            loadFirstCC(textTracksArray, null, null);
        }
        else
        {
            turnOffSubtitles();
        }
    }

    protected void turnOffSubtitles()
    {
        onSubtitlesSelected(0); // turn off subs, 0 is allways off
    }

    protected abstract void onSelectedSubtitleTrack(int index);

    protected abstract void onSelectedAudioTrack(int index);

    protected static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A single recording is resolved to its scheduled program so start, end and duration come from
     * the schedule.
     */
    protected static TvProgram getTvProgram(TvProgram tvObject)
    {
        TvProgram tvProgram = null;
        if(tvObject instanceof SingleRecording){
            tvProgram = ((SingleRecording) tvObject).getSchedule();
        }else{
            tvProgram = tvObject;
        }

        return tvProgram;
    }

    @Override
    public Track[] getSubtitleOptions()
    {
        String[] tracks = filterNullTracks(getSubtitleTracks());
        if (tracks.length == 0)
        {
            return new Track[0]; // no subtitles on the stream
        }

        Track[] localSubtitleOptions = new Track[tracks.length + 1];
        String langCode = mContext.getString(R.string.generic_opt_off);

        localSubtitleOptions[0] = new Track(getActivity(), langCode,
                langCode, R.string.generic_opt_off, (byte) 0, 0);

        Track[] remoteSubtitles = createTracks(tracks, false);
        System.arraycopy(remoteSubtitles, 0, localSubtitleOptions, 1, remoteSubtitles.length);

        return localSubtitleOptions;
    }

    /**
     * Names are shortened first; audio tracks get arr indexes from 0, subtitles from 1, then
     * Track.setUniqueFlagToTracks is applied across the whole set.
     */
    private Track[] createTracks(String[] tracks, boolean isAudio)
    {
        tracks = shortenTrackNames(tracks);

        Track[] remoteTracks = new Track[tracks.length];
        for (int i = 0; i < remoteTracks.length; i++)
        {
            final String name = tracks[i];
            remoteTracks[i] = new Track(getActivity(), name, name, -1, (byte) -1, isAudio ? i : i + 1);
        }

        Track.setUniqueFlagToTracks(remoteTracks, getActivity());
        return remoteTracks;
    }

    /**
     * Joins the first part with part i, or keeps the first part when i is past the end; an empty
     * array gives an empty name.
     */
    private String getTrackName(String[] locParts, int i)
    {
        int length = locParts.length;
        String result = "";
        if (length > 0)
        {
            if (i < length)
            {
                result = locParts[0] + "-" + locParts[i];
            }
            else
            {
                result = locParts[0];
            }
        }
        return result;
    }

    /**
     * Drops null and empty names, so the option lists only hold named tracks.
     */
    private String[] filterNullTracks(String[] tracks)
    {
        List<String> filteredTracks = new ArrayList<>();
        for (String track : tracks)
        {
            if (!TextUtils.isEmpty(track))
            {
                filteredTracks.add(track);
            }
        }
        return filteredTracks.toArray(new String[filteredTracks.size()]);
    }

    // keeps only as many dash separated parts of a track name as needed to tell it apart from the others
    private String[] shortenTrackNames(String[] tracks)
    {
        // Part 0 is never compared; for each other track, equal parts from index 1 onward are
        // counted and the largest count is kept. For "eng-dolby-5.1" next to "eng-dolby-stereo",
        // one equal part gives bestLen 2, so the name becomes "eng-5.1". The copy is made only
        // when some name is shortened, so the input array is never changed.
        String[] shorteredNames = null;
        for(int i = 0 ; i < tracks.length; i++){

            String[] locParts = tracks[i].split("-");
            if(DEBUG_TRACK_SELECTION){
                ItvLog.d(TAG, "TrackSelection shortenTrackNames start %d: '%s'", i,  tracks[i]);
            }
            int bestLen = 1;
            for(int j = 0 ; j < tracks.length; j++){

                if(j == i){
                    continue;
                }

                String []otherLocParts = tracks[j].split("-");
                if(DEBUG_TRACK_SELECTION) {
                    ItvLog.d(TAG, "TrackSelection shortenTrackName compare (maxP: %d) (%d: %s) and (%d: %s) ", bestLen, i, tracks[i], j, tracks[j]);
                }

                for(int x = 1, y = 1; x < locParts.length && x < otherLocParts.length; x++){
                    if(otherLocParts[x].equals(locParts[x])){
                        y++;
                    }else{
                        break;
                    }
                    bestLen = Math.max(bestLen, y);
                }
            }

            if(bestLen < locParts.length){
                if(shorteredNames == null){
                    shorteredNames = Arrays.copyOf(tracks, tracks.length);
                }
                shorteredNames[i] = getTrackName(locParts, bestLen);
                ItvLog.d(TAG, "TrackSelection shortenTrackName done %d: '%s' => '%s'", i, tracks[i], shorteredNames[i]);
            }else{
                ItvLog.d(TAG, "TrackSelection shortenTrackNames NOT shortened %d: '%s'", i, tracks[i]);
            }
        }
        if ( shorteredNames != null){
            return shorteredNames;
        }else{
            return tracks;
        }
    }

    /**
     * Sorted by descending priority, so the highest priority track is listed first; the arr
     * indexes set in createTracks stay attached to each track.
     */
    @Override
    public Track[] getAudioOptions()
    {
        String[] tracks = filterNullTracks(getAudioTracks());
        Track[] remoteAudios = createTracks(tracks, true);
        Arrays.sort(remoteAudios, new Comparator<Track>()
        {
            @Override
            public int compare(Track lhs, Track rhs)
            {
                return rhs.getPriority() - lhs.getPriority();
            }
        });
        return remoteAudios;
    }

    // ------- concrete ItvPlayer setter interface methods --------------------------------------
    @Override
    public void setVideo(CommonInfo video, PlayableResource playableResource, PlayMode mode,
            long position, boolean stopCurrentPlayback, boolean forcePlaybackRestart,
            Promise<PlayableResource> secondaryResourcePromise)
    {
        ItvLog.d(TAG, String.format(Locale.ROOT,
                "setVideo() video=%s, playableResource=%s, mode=%s, position=%s, stopPlayback=%s, forcePlaybackRestart=%s",
                video, playableResource, mode, position, stopCurrentPlayback, forcePlaybackRestart));


        mainHandler.removeCallbacks(mReplayRunnable);
        mSecondaryResourcePromise = secondaryResourcePromise;

        setProtocolData(video, playableResource);
        PlayableResource requestedPlayableResource = PlaybackUtils.getPlaybackResource(video, mode, playableResource);
        if (requestedPlayableResource != null)
        {
            // During a retry the same-channel result of the original request is kept.
            if (!mIsRetryingPlayback)
            {
                boolean sameChannel = isSameChannel(video, this.mVideo);
                this.isSameChannel = sameChannel;
            }
            if (setVideoUrlInternal(video, requestedPlayableResource, mode, position, stopCurrentPlayback, forcePlaybackRestart))
            {
                // Only a successful URL step marks the content as the app's selected movie; mVideo
                // is assigned either way.
                ItvFusionApp.getInstance().setSelectedMovie(video);
            }
            mVideo = video;
            reportStreamingAsset();
            setDetailsObject(mVideo);
            trackingManagerRequestStreamAndSendPosition();
        }
        else
        {
            onError(0, 0);
        }
    }

    public final Playable getPlaybackCopy()
    {
        return playbackCopy;
    }

    /**
     * Prepares a request without opening it. Any pending error reason is cancelled and onError is
     * armed again. A new URL, an earlier error or a forced restart stops the old playback when
     * asked, starts the tune-in stopwatch, sends event code 0 and clears the pause. Mode,
     * position, resource, encryption, protocol and requested URL are then stored; offline content
     * plays from its downloaded file instead.
     */
    protected boolean setVideoUrlInternal(
            CommonInfo video,
            PlayableResource requestedPlayableResource,
            PlayMode mode,
            long position,
            boolean stopCurrentPlayback,
            boolean forcePlaybackRestart)
    {
        resetPlaybackErrorCode();

        if (errDetail != null)
        {
            errDetail.unsubscribe(errCallback);
            errDetail.cancel();
            errDetail = null;
            errCallback = null;
        }

        ensureSession();
        isPrefLanguageSelectionPassed = false;
        textTracksCount = 0;
        textTracksList = null;
        mErrorDetail = null;
        mIsFirstErrorOccurred = false;

        if ((requestedPlayableResource == null) || (TextUtils.isEmpty(requestedPlayableResource.getPlaybackUrl())))
        {
            onError(0, 0);
            return false;
        }

        // The default start time is turned from seconds into milliseconds before comparing with
        // the open URL and mode.
        final boolean newUrl = PlaybackUtils.isNewPlaybackUrl(requestedPlayableResource.getPlaybackUrl(), mode, position,
                PadinPadoutHelper.getDefaultStartTime(requestedPlayableResource) * 1000,
                mPlayerVideoUrl, mMode);
        if (newUrl || forcePlaybackRestart)
        {
            // A retry keeps its counter so retryPlayback stops at the cap instead of looping.
            if(!mIsRetryingPlayback){
                retryPlaybackCounter = 0; // clear retry counter only if we did not fail
            }
        }

        if (newUrl || mErrorOccurred || forcePlaybackRestart)
        {
            mErrorOccurred = false;
            if (stopCurrentPlayback)
            {
                stopPlayback(false);
            }
            mPlayWatchPrefix = "TUNE_IN_" + mode;
            tuneInWatch = Stopwatch.start(mPlayWatchPrefix);
            playWatch("setVideoUrlInternal");
            notifyListener(0);
            setPaused(false);
        }

        mMode = mode;
        setPosition(position);

        mPlayableResource = requestedPlayableResource;
        mIsEncrypted = requestedPlayableResource.isEncrypted();
        mProtocol = requestedPlayableResource.getPlayableProtocol();
        mRequestedVideoUrl = requestedPlayableResource.getPlaybackUrl();
        if (isOfflineVideo(video))
        {
            mRequestedVideoUrl = ((OfflineAssetObject) video).getDownloadedFilePathFallback();
        }
        // Analytics are reset only when the requested URL differs from the last one, so a retry of
        // the same stream keeps its session.
        if (mRequestedVideoUrl != null && !mRequestedVideoUrl.equals(mLastPlabackUrl))
        {
            mLastPlabackUrl = mRequestedVideoUrl;
            resetAnalytics();
        }
        return true;
    }

    /**
     * For an encrypted smart highlight, copies the license URL from the highlight's default
     * resource into the given resource when that resource has none; the given resource is changed
     * in place.
     */
    private void setProtocolData(CommonInfo video, PlayableResource playableResource) {
        if (video instanceof ItvSmartHighlightObject && playableResource != null) {
            ItvSmartHighlightObject smartHighlightObject = (ItvSmartHighlightObject) video;
            Object videoLicenseUrl = smartHighlightObject.getDefaultPlayableResource()
                    .getProtocolData("PROTOCOL_DATA_LICENSE_URL");
            Object contentVideoLicenseUrl = playableResource
                    .getProtocolData("PROTOCOL_DATA_LICENSE_URL");
            boolean isEncrypted = smartHighlightObject.getDefaultPlayableResource()
                    .isEncrypted();
            if (isEncrypted && contentVideoLicenseUrl == null && videoLicenseUrl != null) {
                playableResource.setProtocolData("PROTOCOL_DATA_LICENSE_URL",
                        videoLicenseUrl);
            }
        }
    }

    /**
     * Forwards the subtitle selection only when the selected index changes.
     */
    private void onSubtitlesSelected(int index){
        if(index != currentTextTrackIndex){
            currentTextTrackIndex = index;
            onSelectedSubtitleTrack(index);
        }
    }

    /**
     * Forwards the audio selection only when the selected index changes.
     */
    private void onAudioSelected(int index){
        if(index != currentAudioTrackIndex) {
            currentAudioTrackIndex = index;
            onSelectedAudioTrack(index);
        }
    }

    @Override
    public int getSelectedSubtitleTrack()
    {
        return currentTextTrackIndex;
    }

    /**
     * Only the flag is stored; subclasses read mEnablePlayerListener to decide whether engine
     * events are handled.
     */
    protected void setPlayerListenerEnabled(boolean enabled)
    {
        ItvLog.d(TAG, "setPlayerListenerEnabled: %s", enabled);
        mEnablePlayerListener = enabled;
    }

    /**
     * Thumbnails are asked for only when enabled in config and the mode has a seekable timeline;
     * live TV and a null mode return false.
     */
    protected boolean shouldRequestThumbnails()
    {
        if (configUseThumbs && mMode != null)
        {
            switch (mMode)
            {
                case RESTART_TV:
                case NPLT:
                case VOD:
                case CUTV:
                case RECORDING:
                case TRAILER:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * False when either content cannot be resolved to a channel; otherwise the channel ids decide.
     */
    public boolean isSameChannel(CommonInfo video, CommonInfo otherVideo)
    {

        final boolean isSameVideoChannel;
        TvChannel channel = TvChannel.getChannel(video);
        TvChannel otherChannel = TvChannel.getChannel(otherVideo);
        if (channel != null && otherChannel != null && channel.getChannelId().equals(otherChannel.getChannelId()))
        {
            isSameVideoChannel = true;
        } else {
            isSameVideoChannel = false;
        }
        return isSameVideoChannel;
    }

    @Override
    public void addPlayerListener(MinervaPlayerCallback listener)
    {
        mListeners.add(listener);
    }

    @Override
    public void removePlayerListener(MinervaPlayerCallback listener)
    {
        mListeners.remove(listener);
    }

    @Override
    public PlayMode getMode()
    {
        return mMode;
    }

    @Override
    public PlayMode getPreviousMode() {
        return mOldMode;
    }

    @Override
    public CommonInfo getCurrentContent()
    {
        return mVideo;
    }

    @Override
    public CommonInfo getPreviousContent() {
        return mOldVideo;
    }

    // ------- concrete ItvPlayer getter interface methods --------------------------------------
    @Override
    public final void setShowText(TrackUtils.ShowText showText) {
        if (mShowText != showText) {
            ItvLog.d(TAG, "setShowText(): " + showText);
            mShowText = showText;
            updateLanguages();
        }
    }

    @Override
    public boolean isSeekEnabled()
    {
        return isTrickPlayAllowed();
    }

    @Override
    public TrackUtils.ShowText getShowText() {
        return mShowText;
    }

    /**
     * Needs an attached activity to read the message string.
     */
    public String getPlayerErrorCodeMessage() {
        return String.format("%s %s",
                getActivity().getString(R.string.playback_msg_er_player_fullscreen), getPlayerErrorCode());
    }

    @Override
    public boolean isMuted()
    {
        return mIsMuted;
    }

    @Override
    public View getSubtitleView()
    {
        return null;
    }

    /**
     * Null when no activity is attached or the video_surface view is not a SurfaceView.
     */
    public SurfaceView getSurfaceView()
    {
        final Activity activity = getActivity();
        final View playerSurface = activity != null ? activity.findViewById(R.id.video_surface) : null;
        return playerSurface instanceof SurfaceView ? (SurfaceView) playerSurface : null;
    }

    protected Surface getMainSurface() {
        return getSurfaceById(R.id.video_surface);
    }

    protected Surface getBackSurface() {
        return getSurfaceById(R.id.back_surface);
    }

    /**
     * Looks up the view in the attached activity and returns its holder's surface; null when any
     * step is missing.
     */
    private Surface getSurfaceById(int viewId) {
        final Activity activity = getActivity();
        if (activity != null) {
            final SurfaceView mainSurface = (SurfaceView) activity.findViewById(viewId);
            if (mainSurface != null) {
                final SurfaceHolder surfaceHolder = mainSurface.getHolder();
                if (surfaceHolder != null) {
                    return surfaceHolder.getSurface();
                }
            }
        }

        return null;
    }

    public View getThumbnailView()
    {
        final Activity activity = getActivity();
        return (activity != null) ? activity.findViewById(R.id.seek_thumbnail_view) : null;
    }

    @Override
    public boolean isLiveTv()
    {
        return mMode == PlayMode.LIVE;
    }

    @Override
    public boolean isRestartTvStream()
    {
        boolean result = false;
        if (mMode == PlayMode.RESTART_TV || mMode == PlayMode.NPLT)
        {
            result = true;
        }
        else if (mMode == PlayMode.RECORDING && mVideo instanceof TvProgram)
        {
            result = ((TvProgram) mVideo).isCurrentlyRunning();
        }
        return result;
    }

    protected boolean isRecording()
    {
        return mMode == PlayMode.RECORDING;
    }

    /**
     * TV programs that are not recordings take their trick-play and service flags from the
     * program; any other content allows trick play in all three modes and leaves the service flags
     * unchanged.
     */
    private void setTrickPlayFlag(CommonInfo video)
    {
        if (video instanceof TvProgram && !(video instanceof TvRecording)) {
            TvProgram tvProgram = (TvProgram)video; 
            restartTrickPlay = tvProgram.isRestartTrickplayEnabled();
            restartServiceEpgFlag = tvProgram.isRestartEnabled();
            catchupTrickPlay = tvProgram.isCatchupTrickplayEnabled();
            catchupServiceEpgFlag = tvProgram.isCatchupEnabled(System.currentTimeMillis());
            npltTrickPlay = tvProgram.isNetworkPauseLtvTrickplayEnabled();
            npltServiceEpgFlag = tvProgram.isNetworkPauseLtvEnabled();
        } else {
            restartTrickPlay = true;
            catchupTrickPlay = true;
            npltTrickPlay = true;
        }

    }

    /**
     * Whether the service flags of the current content allow trick play.
     */
    protected boolean isTrickPlayServiceAllowed() 
    {
        boolean isTrickPlayServiceAllowed = false;
        if (mMode == PlayMode.CUTV) 
        {
            isTrickPlayServiceAllowed = catchupTrickPlay && catchupServiceEpgFlag;
        }
        else if (mMode == PlayMode.LIVE) 
        {
            isTrickPlayServiceAllowed =  restartTrickPlay && restartServiceEpgFlag && (!npltServiceEpgFlag || npltTrickPlay);
        }
        else if (isRestartTvStream())
        {
            isTrickPlayServiceAllowed =isTrickPlayInRestartStreamAllowed();
        }
        else if (videoDetails instanceof ItvVodAssetObject)
        {
           isTrickPlayServiceAllowed = ((ItvVodAssetObject) videoDetails).isTrickplayAllowed();
        }
        else
        {
            isTrickPlayServiceAllowed = true;
        }

        return isTrickPlayServiceAllowed;
    }

    @Override
    public boolean isTrickPlayInRestartStreamAllowed()
    {
        boolean isTrickPlayInRestartStreamAllowed = (!restartServiceEpgFlag || restartTrickPlay) &&
                (!npltServiceEpgFlag || npltTrickPlay);
        return isTrickPlayInRestartStreamAllowed;
    }

    @Override
    public void setDetailsObject(CommonInfo video)
    {
        if(DEBUG_TRACK_SELECTION){
            ItvLog.d(TAG, " * setDetailsObject() for content id: %s", video.getContentId());
        }
        CommonInfo previousVideoDetails;
        previousVideoDetails = videoDetails;
        boolean isNewDetailsObject = (previousVideoDetails != null && video != null && video != previousVideoDetails);

        videoDetails = video;
        setTrickPlayFlag(video);
        if (isNewDetailsObject)
        {
            ItvLog.d(TAG, "setDetailsObject(): isNewDetails");
            mSeekData = null; // reset any previously cached seek data
            setSeekData(getSeekData());
        }

        
        if (mMode == PlayMode.LIVE && video instanceof TvProgram)
        {
            video = ((TvProgram) video).getChannel();
        }

        if (video instanceof Playable)
        {
            playbackCopy = ItvPlayableObject.from((Playable) video);
        }
        else
        {
            playbackCopy = null;
        }
    }

    /**
     * Falls back to the handler's ticked estimate only when the player reports exactly zero.
     */
    protected long getBookmarkPosition()
    {
        long bookmarkPosition = getCurrentPosition();
        // The tracking handler value is used only when the player reports exactly 0.
        // mTrackingHandler is created on the first session arrival and may still be null here.
        if(bookmarkPosition == 0 && mTrackingHandler != null && mTrackingHandler.getBookmarkPosition() > 0){
            //Playback is not started yet, in pause mode. But the bookmark better than zero
            bookmarkPosition = mTrackingHandler.getBookmarkPosition();
        }
        return bookmarkPosition;
    }

    @Override
    public void setAnalyticsListener(MinervaPlayer.AnalyticsListener analyticsListener)
    {
        this.analyticsListener = analyticsListener;
    }

    @Override
    public void onUserSeekStarted()
    {
        mIsTrackingUserSeek = true;
    }

    @Override
    public void onUserSeekFinished(boolean triggerSeek)
    {
        mIsTrackingUserSeek = false;
    }

    @Override
    public void onUserSeekPositionChanged(long position)
    {
    }

    @Override
    public void setThumbnailListener(MinervaPlayer.ThumbnailListener thumbnailListener)
    {
        mThumbnailListener = thumbnailListener;
    }

    protected MinervaPlayer.ThumbnailListener mThumbnailListener;

    @Override
    public void setSeekData(SeekData seekData)
    {
        mSeekData = seekData;
    }

    @Override
    public SeekData getSeekData()
    {
        ItvLog.d(TAG, "getSeekData()");
        final PlayMode mode = getMode();

        long playerDuration = getPlayerDuration();
        if (mSeekData == null || mSeekData.playerDuration != playerDuration) {
            long videoDetailsDuration = 0L, offsetStart = 0L, offsetEnd = 0L;

            // Live-like modes do not need an engine duration; other modes return null until the
            // engine reports one.
            if (playerDuration <= 0 && mode != PlayMode.LIVE && mode != PlayMode.RESTART_TV && mode != PlayMode.NPLT) {
                ItvLog.d(TAG, "getSeekData() playerDuration <= 0");
                return null;
            }

            switch (mode) {
                case LIVE:
                case RESTART_TV:
                case NPLT:
                    // program duration extended by the padding of the default playable resource
                    videoDetailsDuration = getVideoDetailsDuration();
                    if (videoDetails instanceof Playable) {
                        PlayableResource pr = ((Playable) videoDetails).getDefaultPlayableResource();
                        if (pr != null) {
                            offsetStart = pr.getPadin() * 1000L;
                            offsetEnd = pr.getPadout() * 1000L;
                            videoDetailsDuration += offsetStart + offsetEnd;
                        }
                    } else {
                        return null;
                    }
                    break;
                default:
                    videoDetailsDuration = getDuration();
                    break;
            }

            final Resources res = mContext.getResources();
            // The smaller of the two seek intervals, in milliseconds, so both forward and backward
            // jumps land on grid points.
            final int seekIncrement = Math.min(res.getInteger(R.integer.seek_interval_forward) * 1000, res.getInteger(R.integer.seek_interval_backward) * 1000);

            // one extra position, so the array is never empty
            final int count = (((int)(videoDetailsDuration /seekIncrement))) + 1;
            final long[] positions = new long[count];
            for (int index = 0; index < count; index++) {
                positions[index] = index * seekIncrement;
            }

            mSeekData = new SeekData(seekIncrement, positions, mode, offsetStart, offsetEnd, playerDuration, videoDetailsDuration);
        }

        ItvLog.d(TAG, "getSeekData() positions: " + mSeekData.positions.length);
        return mSeekData;
    }

    protected void resetPlaybackErrorCode() {
        // default implementation, do nothing
    }

    protected void playWatch(String what) {
        // default implementation, do nothing
    }

    /**
     * Stops and drops the stopwatch once; later calls do nothing.
     */
    protected void stopPlayWatch() {
        if (mPlayWatch != null) {
            mPlayWatch.stop();
            mPlayWatch = null;
        }
    }

    protected String getPlayerErrorCode() {
        return "N/A";
    }

    /**
     * Acts only on the first error of a request. It stores a non-zero bookmark, marks a PRM source
     * with the error and, for online content served by a PRM license server, asks for an error
     * reason. When the reason arrives or fails, the video is stopped and listeners are told; a
     * failure is kept as the error detail. Without a reason, an already-resolved promise is used,
     * so stopping follows the same path.
     */
    protected void onError(int what, int extra) {
        if (mIsFirstErrorOccurred) {
            return;
        }
        mIsFirstErrorOccurred = true;
        ItvLog.e(TAG, "onError()", new RuntimeException("what: " + what + ", extra: " + extra));

        final long bookmarkPosition = getBookmarkPosition();
        if (bookmarkPosition != 0) {
            setBookmark(bookmarkPosition);
        }

        errDetail = null;
        if (mPlayableResource instanceof PRMManager.PRMContentSource && !isOfflineVideo(mVideo)) {
            PRMManager.PRMContentSource prmSource = (PRMManager.PRMContentSource) mPlayableResource;
            prmSource.markForError(what);

            CommonInfo playedVideo = getPlayingAsset();
            if (playedVideo instanceof Playable && prmSource.isPRMLicenseServer()) {
                errDetail = prmSource.getErrorReason((Playable) playedVideo);
            }
        }
        if (errDetail == null) {
            errDetail = Promise.forValue(null);
        }
        
        errCallback = new Promise.AbstractCallback<Void>() {

            // Clears the fields before stopping, so setVideoUrlInternal does not cancel a promise
            // that has already finished.
            private void resetErrPromise() {
                errDetail = null;
                errCallback = null;
            }

            @Override
            protected void onArrival(Void object) {
                resetErrPromise();
                stopVideoOnError(mPlayableResource, mMode, what, extra, null);
            }

            @Override
            protected void onError(Exception ex) {
                resetErrPromise();
                mErrorDetail = ex;
                stopVideoOnError(mPlayableResource, mMode, what, extra, ex);
            }
        };
        
        errDetail.subscribe(errCallback);
    }

    @Override
    public Exception getErrorDetails()
    {
        return mErrorDetail;

    }

    /**
     * Stops the video before telling listeners, then releases the engine.
     */
    protected void stopVideoOnError(PlayableResource playableResource, PlayMode mode, int what, int extra,
                                    Exception ex)
    {

        stopVideo();
        mListener.onError(what, extra);
        uninitPlayer();

    }

    public boolean isOfflineVideo(CommonInfo video) {
        return video instanceof OfflineAssetObject;
    }

    public boolean isCurrentVideoOffline() {
        return isOfflineVideo(mVideo);
    }

    protected void onVideoSizeChanged(int width, int height) {
        notifyListener(4, width, height);
    }

    /**
     * Sends the event with both arguments set to zero.
     */
    protected final void notifyListener(final int what)
    {
        notifyListener(what, 0, 0);
    }

    /**
     * Events raised off the main thread are posted to it, so state updates and listeners always
     * run on the main thread.
     */
    protected final void notifyListener(final int what, final int arg1, final int arg2)
    {
        if (isInBackground())
        {
            mainHandler.post(() -> notifyListenerOnMainThread(what, arg1, arg2));
        }
        else
        {
            notifyListenerOnMainThread(what, arg1, arg2);
        }
    }

    /**
     * Event codes 3 and 10 clear the retry flag before anything else, so they reach listeners;
     * other events during a retry update internal state only. Code 2 checks languages, 8 marks the
     * stream open and reports its duration, 3 marks it prepared when open, finishes tune-in,
     * restores any pending pause and resends as code 1, and 10 resends as code 1.
     */
    protected void notifyListenerOnMainThread(int what, int arg1, int arg2)
    {
        // reset retry flag once the playback is prepared or resumed
        if (what == 3 || what == 10)
        {
            mIsRetryingPlayback = false;
        }

        if (isResumedStream())
        {
            mListener.onInfo(what, arg1, arg2);
        }

        switch (what)
        {
            case 2:
            case 11:
                if (shouldCallCheckPreferredLanguage(what))
                {
                    checkPreferredLanguages();
                }
                break;
            case 3:
                // Event code 3 before code 8 leaves the stream unprepared.
                if (mIsOpenFinished)
                {
                    mIsPrepared = true;
                }
                // Only the first ready event after a new open reports a tune-in time, since the
                // stopwatch is dropped here.
                if (tuneInWatch != null) {
                    long tuneInMillis = tuneInWatch.stop();
                    tuneInWatch = null;
                    onTuneFinished(tuneInMillis);
                }
                tuneInPosition = getCurrentPosition();
                stopPlayWatch();
                if(isInPausedState){
                    pause();
                }else{
                    setInPausedState(false);
                }
                setIsPlayerSessionTimeoutResume(false);
                updateTargetLatency();
                notifyListener(1);
                break;
            case 8:
                mIsOpenFinished = true;
                tryUpdateTrackingDataPlaybackDuration();
                break;
            case 10:
                notifyListener(1);
                break;
            default:
                break;
        }

    }

    @Override
    public void updateTargetLatency() {
        // default implemenatation, subclasses needs to override
    }

    /**
     * Reports the tune-in time, resets the retry counter, counts one play, restarts the play-time
     * ticks and bookmark tracking, then sends event code 12. mProvider and the tracking handler
     * come from the session callback, so a session must have arrived before this runs.
     */
    protected void onTuneFinished(long tuneInMillis) {
        if (mPlayerFeatures != null && mVideo != null) {
        mPlayerFeatures.setStreamingAssetTuned(getPlayingAsset(), tuneInMillis);
        }
        retryPlaybackCounter = 0;
        mProvider.addPlayCount(1);
        mTrackingHandler.removeMessages(TrackingHandler.MSG_PLAY_TIME);
        mTrackingHandler.sendEmptyMessageDelayed(TrackingHandler.MSG_PLAY_TIME, TrackingHandler.TICK_PERIOD);
        startBookmarkTracking();
        notifyListener(12, 0, 0);
    }

    protected void reportStreamingAsset() {
        if ((mPlayerFeatures != null) && (mVideo != null)) {
            mPlayerFeatures.setStreamingAsset(getPlayingAsset());
        }
    }

    protected void destroyPlayerFeatures() {
        if (mPlayerFeatures != null) {
            mPlayerFeatures.shutdown();
            mPlayerFeatures = null;
        }
    }

    /**
     * During live playback a program is reported as its channel; a program without a channel is
     * reported as itself.
     */
    protected CommonInfo getPlayingAsset() {
        CommonInfo assetInfo = mVideo;
        // a live program is reported as its channel
        if ((assetInfo instanceof TvProgram) && (PlayMode.LIVE == mMode)) {
            TvChannel tvChannel = ((TvProgram) assetInfo).getChannel();
            if (tvChannel != null) {
                assetInfo = tvChannel;
            }
        }
        return assetInfo;
    }

    /**
     * True for a restart stream with a positive cached position, or with a negative one when the
     * content is Playable; zero always gives false.
     */
    protected boolean isResumingRestartTV() {
        final boolean isResumingRestartTV;
        if (isRestartTvStream() && ((mPosition > 0) || ((mPosition < 0) && (getCurrentContent() instanceof Playable)))) {
            isResumingRestartTV = true;
        }
        else
        {
            isResumingRestartTV = false;
        }
        return isResumingRestartTV;
    }

    /**
     * Prefers the requested URL, since the engine's URL can still be unset while a stream is
     * opening.
     */
    public String getVideoUrlForReporting() {
        if(!TextUtils.isEmpty(mRequestedVideoUrl)) {
            return mRequestedVideoUrl;
        }
        return mPlayerVideoUrl;
    }

    /**
     * Bookmarks are stored only outside live mode, for assets, single recordings and tv schedules,
     * unless bookmarks are ignored.
     */
    private boolean isSetBookmarkAllowed(){
        // The content type is only read once mVideo is known to be Playable and not in live mode.
        boolean isSetBookmarkAllowed;
        if(mMode != PlayMode.LIVE && mVideo instanceof Playable && !ignoreBookmark){
            switch(mVideo.getType()){
                case ASSET:
                case SINGLE_RECORDING:
                case TV_SCHEDULE:
                    isSetBookmarkAllowed = true;
                    break;
                default:
                    isSetBookmarkAllowed = false;
            }
        }else{
            isSetBookmarkAllowed = false;
        }
        return isSetBookmarkAllowed;
    }

    /**
     * Stores the end position as the bookmark when ItvEdgeManager.isM11() is true and zero
     * otherwise, then notifies listeners before tearing down.
     */
    protected void onPlayComplete()
    {
        long bookmarkPosition;
        if(ItvEdgeManager.isM11()){
            bookmarkPosition = getCurrentPosition();
        }else{
            bookmarkPosition = 0L;
        }
        setBookmark(bookmarkPosition);
        mListener.onPlayComplete();
        stopVideo();
    }

    /**
     * Drops the call when bookmarks are not allowed; milliseconds are truncated to whole seconds.
     */
    protected void setBookmark(final long position)
    {
        if (isSetBookmarkAllowed())
        {
            setBookmark((Playable) mVideo, (int) (position / 1000L));
        }
    }

    /**
     * The local position is set at once, while the edge call runs as a session promise started by
     * poke(); a failure there is only logged. The tracking position is updated right away, without
     * waiting for the edge call.
     */
    protected void setBookmark(final Playable playable, final int position)
    {
        playable.setPosition(position);
        ItvSession.getInstance().makePromise("Set Bookmark", new Callable<Promise<Void>>()
        {
            @Override
            public Promise<Void> call() throws Exception
            {
                try
                {
                    switch (playable.getType())
                    {
                        case ASSET:
                        case SINGLE_RECORDING:
                        case TV_SCHEDULE:
                            mManagers.edge.setBookmark(playable);
                            ItvLog.d(TAG, "Setting bookmark succeeded");
                            break;
                        default:
                            break;
                    }
                }
                catch (Exception ignored)
                {
                    ItvLog.w(TAG, "Setting bookmark failed");
                }
                return null;
            }
        }).poke();

        updateTrackingDataPlaybackPosition(position);
    }

    /**
     * Kept as a single instance so cancelPlaybackRequest can remove exactly this callback from the
     * handler.
     */
    protected final Runnable startDelayedRunnable = this::startImmediate;

    /**
     * Cancels only a start that is still waiting in the handler; an open already begun by doStart
     * is left alone.
     */
    @Override
    public void cancelPlaybackRequest()
    {
        if (isDelayedStartScheduled)
        {
            isDelayedStartScheduled = false;
            mainHandler.removeCallbacks(startDelayedRunnable);
        }
    }

    protected abstract void doStart();

    /**
     * Clears the pending flag before starting, so a start() made during doStart can schedule
     * again.
     */
    private void startImmediate()
    {
        isDelayedStartScheduled = false;
        doStart();
    }

    @Override
    public boolean isPrepared()
    {
        return mIsPrepared && isActive();
    }

    /*
     * we may be called from background service
     */
    boolean isInBackground()
    {
        // True on any thread other than the main one, including threads without a looper.
        return !Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * Adjust the size of the player to maintain the video aspect ratio.
     *
     * @param sizingMode The sizing mode: 1 fits the video into the screen, 2 fills the parent.
     * @param width The width of the video.
     * @param height The height of the video
     */
    protected void setVideoSizingForSurfaceView(int sizingMode, int width, int height)
    {
        if (mSurfaceView != null)
        {
            if (1 == sizingMode)
            {
                if (width > 0 && height > 0)
                {
                    int maxWidth = LayoutUtils.getScreenWidth();
                    int maxHeight = LayoutUtils.getScreenHeight();
                    ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

                    float ar = (float) width / (float) height;
                    if (((float) maxWidth / (float) maxHeight) >= ar)
                    {
                        lp.width = Math.min(maxWidth, (int) ((float) maxHeight * ar));
                        lp.height = maxHeight;
                    }
                    else
                    {
                        lp.width = maxWidth;
                        lp.height = Math.min(maxHeight, (int) ((float) maxWidth / ar));
                    }
                    mSurfaceView.setLayoutParams(lp);
                }
            }
            else if (2 == sizingMode)
            {
                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mSurfaceView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Ticks every five seconds on the looper of the thread that builds it: MSG_PLAY_TIME adds play
     * time to the provider, MSG_TRACK_POSITION refreshes the fallback bookmark position. Each
     * message schedules its next tick, so it runs until removed. The player is held weakly so a
     * pending tick does not keep it alive.
     */
    public static class TrackingHandler extends Handler
    {
        public static final int MSG_PLAY_TIME = 0;
        public static final int MSG_TRACK_POSITION = 1;
        public static final int TICK_SECONDS = 5;
        public static final int TICK_PERIOD = TICK_SECONDS * 1000;
        protected final TrackingDataManager.TrackingInfoProvider mProvider;
        private WeakReference<SharedPlayer> mPlayerRef;
        private long bookmarkPosition = 0L;

        private TrackingHandler(SharedPlayer player, TrackingDataManager.TrackingInfoProvider provider)
        {
            mProvider = provider;
            mPlayerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_PLAY_TIME:
                    mProvider.addPlayTime(TICK_SECONDS);
                    // The literal 0 and 1 below equal MSG_PLAY_TIME and MSG_TRACK_POSITION, so
                    // removeMessages with those constants also stops these rescheduled ticks.
                    sendEmptyMessageDelayed(0, TICK_PERIOD);
                    break;
                case MSG_TRACK_POSITION:
                    long position = getNextBookmarkPosition();
                    setBookmarkPosition(position);
                    sendEmptyMessageDelayed(1, TICK_PERIOD);
                    break;
            }
        }

        /**
         * When the player is gone or reports zero, the last estimate is moved forward one tick;
         * for example 60,000 becomes 65,000.
         */
        private long getNextBookmarkPosition()
        {
            MinervaPlayer player = mPlayerRef.get();
            long playerPosition = 0;
            if (player != null)
            {
                playerPosition = player.getCurrentPosition();
            }
            return (playerPosition == 0) ? bookmarkPosition + TICK_PERIOD : playerPosition;
        }

        /*
            The tracked position is used as bookmark while the player
            does not report a position yet.
         */
        public long getBookmarkPosition()
        {
            return bookmarkPosition;
        }

        /**
         * Positive values are also pushed into the player's cached position, so the estimate
         * becomes the position reported before the stream is prepared.
         */
        public void setBookmarkPosition(long position)
        {
            bookmarkPosition = position;
            SharedPlayer sharedPlayer = mPlayerRef.get();
            if (bookmarkPosition > 0 && sharedPlayer != null)
            {
                sharedPlayer.setPosition(bookmarkPosition);
            }
        }
    }

    /**
     * Marks an int parameter as one of the media key codes handled by isTrickPlayActionAllowed;
     * kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrickPlayAction
    {
    }

    @Override
    public String getMediaMelon()
    {
        return null;
    }

    /**
     * Returns a stopped copy of the playing content for handing over elsewhere, with the bookmark
     * in whole seconds except in live mode; null when there is no playback copy.
     */
    @Override
    public ItvPlayableObject pullPlayable()
    {
        ItvPlayableObject playableObject;
        Playable playable = getPlaybackCopy();
        if (playable != null)
        {
            playableObject = new ItvPlayableObject(playable);
            if (mMode != PlayMode.LIVE)
            {
                playableObject.setPosition((int) (getBookmarkPosition() / 1000));
            }
            playableObject.stopPlayback();
        }
        else
        {
            playableObject = null;
        }
        return playableObject;
    }

    @Override
    public void setIgnoreBookmark(boolean ignore)
    {
        this.ignoreBookmark = ignore;
    }

    /**
     * Returns true if there is a playback error code associated with this player.
     */
    public boolean hasPlaybackErrorCode()
    {
        return false;
    }

    /**
     * True for a restart stream running under network pause alone (restart service not offered)
     * where trick play is allowed.
     */
    public boolean isNPLTTrickPlayMode() {
        return ((!restartServiceEpgFlag && npltServiceEpgFlag) && isRestartTvStream()) && isTrickPlayAllowed();
    }

    @Override
    public boolean isTrickPlayAllowed() {
        return isTrickPlayActionAllowed(KeyEvent.KEYCODE_MEDIA_REWIND) ||
                isTrickPlayActionAllowed(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
    }

    @Override
    public boolean isTrickPlayActionAllowed(@TrickPlayAction int actionType){
        boolean isAllowed = false;
        switch(actionType){
            case KeyEvent.KEYCODE_MEDIA_REWIND:{
                    if (isTrickPlayServiceAllowed()) {
                        isAllowed = true;
                    } else if (mEnableRewind) {
                        // live tv without restart service allows rewind only while paused with network pause enabled
                        isAllowed = !(isLiveTv() && !restartServiceEpgFlag && (!isPaused() || !npltServiceEpgFlag));
                    }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
                    if(!mRestrictFastForward) {
                            if (isLiveTv()) {
                                isAllowed = isPaused() && isTrickPlayInRestartStreamAllowed();
                            }else{
                                isAllowed = isTrickPlayServiceAllowed();
                            }
                    }
                break;
            }
        }
        return isAllowed;
    }

    protected void resetAnalytics(){
        // default implemenatation, subclasses needs to override
    }

    public boolean preventPlayerRetry(int what){
        // default implemenatation, subclasses needs to override
        return false;
    }

    @Override
    public void onFullscreenModeChanged() {
    }

    @Override
    public boolean canStopVideoOnActivityStop()
    {
        return true;
    }

    @Override
    public boolean showThumbnails()
    {
        return false;
    }

    @Override
    public byte[][] getThumbnailsData()
    {
        return null;
    }

    @Override
    public boolean isPlayerSessionTimeoutResume() {
        return isPlayerSessionTimeoutResume;
    }

    @Override
    public void setIsPlayerSessionTimeoutResume(boolean playerSessionTimeout) {
        isPlayerSessionTimeoutResume = playerSessionTimeout;
    }

    protected void logPlayerMessage(String message) {

    }

    @Override
    public void onAC3PreferredChanged(boolean isAc3Preferred)
    {
        ac3Preferred = isAc3Preferred;
    }

    public boolean isAC3Preferred()
    {
        return ac3Preferred;
    }

    /**
     * Returns AAC codec string.
     */
    public static String getAACCodecString()
    {
        return "aac";
    }

    /**
     * Returns preferred codec string.
     */
    public String getPreferredCodec()
    {
        // AC3 when preferred, otherwise AAC; this string is passed to
        // TrackUtils.getPreferredTrackIndex when matching audio tracks.
        String prefCodec;
        if (isAC3Preferred())
        {
            prefCodec = "ac3";
        }
        else
        {
            prefCodec = getAACCodecString();
        }
        return prefCodec;
    }

    public static boolean isAC3(String codecString) {
        return "ac3".equalsIgnoreCase(codecString);
    }

    public boolean isNPLTServiceEnabled() {
        return npltServiceEpgFlag;
    }

    /**
     * Forgets the retained audio and subtitle choices, so the next selection falls back to the
     * preferred languages.
     */
    public void clearRetainedTracks()
    {
        if (trackSelectionHelper != null)
        {
            trackSelectionHelper.clearRetainedTracks();
        }
    }

    @Override
    public PlayerContentDownloader getPlayerContentDownloader() {
        return null;
    }

    /**
     * -1 means the base class has no engine buffer position; subclasses return the real one.
     */
    protected long getPlayerBufferedPosition()
    {
        return -1L;
    }

    protected abstract long getPlayerCurrentPosition();

}
