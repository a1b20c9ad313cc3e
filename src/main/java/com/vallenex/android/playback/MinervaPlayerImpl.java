/*
 * Plays video through the native VOCommonPlayer using up to two player instances: a main actor
 * that renders the chosen stream, and an optional back actor that plays a second stream only to
 * supply seek thumbnails. setVideoSurface creates and initialises the players. playVideo and
 * openPlayerWithParameters then set decoders, DRM and buffering and open the URL asynchronously.
 * The two listener classes turn native callbacks into start, seek, buffering and error
 * notifications, and onError chooses between a delayed retry and reporting the failure. A shared
 * doSeekTo flag makes position, duration and track getters return cached values while a seek is
 * pending, and mThumbnailActor selects which player feeds the thumbnail session.
 */
package com.vallenex.android.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.R;
import com.vallenex.android.STBOverrides;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.itvfusion.devices.CasIdProvider;
import com.vallenex.android.itvfusion.devices.PlayerFeatures;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.third_party.loggly.LogglyClient;
import com.vallenex.android.third_party.loggly.LogglyModel;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.VOOSMPMultiViewsUtils;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.SharedUtils;
import com.vallenex.android.utils.async.Promise;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection.VOOSMPAssetProperty;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT;
import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.OnLicenseResponseListener;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.OSMPUtils.voOSChunkInfo;
import com.telvinex.OSMPUtils.voOSChunkSample;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class MinervaPlayerImpl extends SharedPlayer implements MinervaPlayer {
    private static final String TAG = "MinervaPlayerImpl";
    /**
     * Set by the main player's start-buffer events and cleared by its stop-buffer events.
     * isBuffering is true while either this flag or mVideoBufferStart is set, and
     * setVideoUrlInternal clears both for each new URL.
     */
    protected boolean mAudioBufferStart;
    protected boolean mVideoBufferStart;
    /**
     * Last reported error, kept for getPlayerErrorCode: the native event value and the two player
     * codes. onError overwrites them only when the event value is non-zero, and
     * resetPlaybackErrorCode zeroes all three.
     */
    protected int playbackErrorCodeValue;
    protected int playbackErrorAdditionalCode1;
    protected int playbackErrorAdditionalCode2;
    /**
     * Set by onError for a DRM failure event whose first code is one of the VMX values below. The
     * next setVideoSurface call that has a surface and a URL destroys and rebuilds the player
     * before playing, then clears the flag.
     */
    protected boolean isLastErrorRequiringRecreationOfPlayer = false;
    /**
     * Decoder choice the current player was built with. When shouldUseSoftwareDecoder no longer
     * agrees, setVideoSurface recreates the player so the new decoder type is used.
     */
    protected boolean lastPlaybackUsedSWDecoder = false;
    /**
     * Preference key for the bitrate reported by the last bitrate-change event.
     * setupOpenParameters reads it back as the starting bitrate of the next open.
     */
    public static final String KEY_LAST_BITRATE = "PLAYER_LAST_USED_BITRATE";
    /**
     * Indexes into a VOOSMPAssetProperty, used by getLanguage and getCodec to read a track's
     * language and codec values.
     */
    public static final int KEY_LANGUAGE = 1;
    public static final int KEY_CODEC = 2;
    private static final String ZOOM_PREF_KEY = "pref_zoom_mode";
    /**
     * First player error codes that, together with a DRM failure event, mark the player for
     * recreation in onError.
     */
    private static final int VMX_GENERAL_ERROR = 2;
    private static final int VMX_BAD_REPLY = 6;
    private static final int VMX_BAD_VERIFY_CERTIFICATE_CHAIN = 8;
    /**
     * JSON configuration strings passed to addConfiguration in setupParameters. The time rollback
     * one is added only when the telvinex_handle_time_rollback resource flag is set.
     */
    private static final String HTTP302REDIRECT_CONFIG_STRING = "{\"http302redirect\": \"true\"}";
    private static final String HANDLE_TIME_ROLLBACK_CONFIG_STRING = "{\"HandleTimeRollback\": 1}";
    private final String PLAYER_VENDOR_IDENTIFICATOR = "V";
    /**
     * Resource flags read once in the constructor. The first decides whether setupParameters
     * applies a pre-agreed license; the second makes setupOpenParameters ignore the saved bitrate.
     */
    private final boolean mSetPreagreedLicense;
    private final boolean forceInitialBitrate;
    private AnalyticsEntriesContainer analyticsEntriesContainer;
    private LogglyClient logglyClient;
    /**
     * From reset_decoder_on_every_playback. When set, the unsupported-codec retry in onError skips
     * setSoftwareDecoderEnabled, so only retryWithSWDecoder switches that retry to software
     * decoding.
     */
    private boolean resetHWDecoder;
    /**
     * True from an unsupported-codec retry until the next main video render start or a final
     * error. shouldUseSoftwareDecoder honours it, and onError refuses a second software retry
     * while it is set.
     */
    private boolean retryWithSWDecoder;
    /**
     * Live TV buffering overrides read from integer resources. overridePlayerSettings applies each
     * one only when it is positive.
     */
    private int liveTvInitialBufferingTime;
    private int liveTvMaxBufferingTime;
    private SubtitleBoundingBoxHelper subtitleBoundingBoxHelper;
    private PlayerContentDownloaderImpl playerContentDownloader;
    /**
     * DRM library name last set on the main player. requestDRMLibraryChange compares it with the
     * library the current protocol needs.
     */
    private String selectedDRMLibrary;
    private final DelayedStartEventTimer delayedStartEventTimer = new DelayedStartEventTimer();
    /**
     * License manager for encrypted streams that do not use the HLS main-player path. It is
     * recreated on each such playVideo, and its response listener can change its own extra
     * headers.
     */
    private VOOSMPDrmLicenseManager mDrmLicenseManager;

    private AppAnalyticsExport appAnalyticsExport;

    /**
     * Duration cached by getPlayerDuration on every live read and returned unchanged while a seek
     * is pending.
     */
    private long lastSavedPlayerDuration;
    /**
     * True from doSeekTo until the main player reports seek complete, or until a render start
     * finds no seek to perform. While it is set, position, range, duration, track and unmute calls
     * use cached or neutral values instead of querying the player mid-seek.
     */
    private boolean doSeekTo = false;
    /**
     * Last subtitle list built by getSubtitleTracks, returned while a seek is pending.
     */
    private String[] lastSavedSubtitleTracks = new String[0];
    /**
     * Both flags are reset before each open in playVideo and set by the first audio and video
     * render events. The audio flag gates shouldCallCheckPreferredLanguage; the video flag gates
     * the event sent on a program change.
     */
    private boolean mIsAudioRenderStarted;
    private boolean mIsVideoRenderStarted;

    /**
     * The two players. mMainActor renders the selected stream; mBackActor plays a second stream
     * only when secondary thumbnails are configured.
     */
    private final MainActor mMainActor = new MainActor();
    private final BackActor mBackActor = new BackActor();

    /**
     * Customer and device based id, built on the first main player init and reused on later inits.
     */
    private String mAnalyticsAgentId;
    /**
     * Set when suspend parks the native player. The next setVideoSurface call with a surface
     * resumes it on the new view and clears the flag.
     */
    private boolean mIsSuspended;

    /**
     * mUseSecondaryThumbnails enables the back player for live and restart streams.
     * requestThumbnailsFromStart makes a live main player use the linear requester instead of the
     * adaptive one.
     */
    private final boolean mUseSecondaryThumbnails;
    private final boolean requestThumbnailsFromStart;

    /**
     * Content ids of the latest requested video and of the video the thumbnail store belongs to.
     * While the two are equal, the thumbnail store and display controller survive a session
     * restart.
     */
    private String mRequestedContentId = "";
    private String mThumbnailContentId = "";

    /**
     * Attempts made to fetch the secondary resource. tryNextSecondaryRequest stops at
     * SECONDARY_REQUEST_MAX_COUNT and picks the short or long delay depending on the attempt count
     * and whether the same URL was requested.
     */
    private int mSecondaryRequestTryCount;
    private static final int SECONDARY_REQUEST_MAX_COUNT = 3;
    private static final long SECONDARY_RESOURCE_SHORT_DELAY = 2000L;
    private static final long SECONDARY_RESOURCE_LONG_DELAY = 20000L;

    private static final boolean LOG_MAIN_VO_EVENTS = false;
    private static final boolean LOG_BACK_VO_EVENTS = false;
    /**
     * Read by showThumbnails; while it is true, restart streams pass that check like other
     * non-live content.
     */
    private static final boolean SHOW_THUMBNAILS_IN_RESTART = true;
    private static final boolean BACK_PLAYER_SEEK_TO_BEGINNING = false;
    private static final boolean BACK_PLAYER_PAUSE_ON_START = true;

    // * Asks for the secondary resource and plays it on the back player for thumbnails
    private Runnable secondaryResourceRunnable = () -> {
        ItvLog.d(TAG, "main-requestSecondaryResource enter");
        // Each run calls forgetResult with FULL amnesia and then subscribes again. A non-null
        // resource is played on the back player. A null one schedules the next attempt through
        // tryNextSecondaryRequest, while an error ends the attempts because nothing reschedules
        // them.
        if (mSecondaryResourcePromise != null) {
            mSecondaryResourcePromise.forgetResult(Promise.Amnesia.FULL);
            mSecondaryResourcePromise.subscribe(new Promise.UICallback<PlayableResource>(getActivity()) {
                @Override
                protected void onArrival(PlayableResource resource) {
                    ItvLog.d(TAG, "main-requestSecondaryResource-mSecondaryResourcePromise arrived: " + resource);
                    if (resource != null) {
                        mBackActor.setPlayableResource(resource);
                        mThumbnailActor = mBackActor;
                        playVideo(mBackActor);
                    } else {
                        ItvLog.d(TAG, " * main-requestSecondaryResource-mSecondaryResourcePromise arrived NULL");
                        tryNextSecondaryRequest();
                    }
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "main-requestSecondaryResource-mSecondaryResourcePromise failed");
                }
            });
        }
    };

    /**
     * Wraps one native player together with its open parameters and a per-player DRM flag.
     * isActive only means that a player object exists, while isOpen also needs the native state to
     * be opened, playing or paused. The position getters return 0 when there is no player.
     */
    private abstract class Actor implements PlayActor {
        private VOCommonPlayer mPlayer;
        protected VOOSMPOpenParam mOpenParameters;
        /**
         * Set by initHlsDrm so the verification info is applied once per native player; cleared
         * when uninitPlayer destroys that player.
         */
        protected boolean isDrmSet = false;

        protected abstract String getUrl();

        protected boolean isActive() {
            return mPlayer != null;
        }

        protected void setPlayer(VOCommonPlayer player) {
            mPlayer = player;
        }

        protected VOCommonPlayer getPlayer() {
            return mPlayer;
        }

        protected boolean isOpen() {
            if (getPlayer() != null) {
                final VOOSMPType.VO_OSMP_STATE state = getPlayer().getPlayerState();
                return state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED
                        || state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING
                        || state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED;
            }

            return false;
        }

        /**
         * Requires a player. The return code is only logged, so a rejected configuration does not
         * stop setup.
         */
        public void addConfiguration(String configuration) {
            VOOSMPType.VO_OSMP_RETURN_CODE result = mPlayer.addConfiguration(configuration);
            Object[] values = {result, configuration};
            ItvLog.d(TAG, "addConfiguration (result: %s) (config: %s)", values);
        }

        @Override
        public long getMaxPosition() {
            return getPlayer() != null ? getPlayer().getMaxPosition() : 0;
        }

        @Override
        public long getMinPosition() {
            return getPlayer() != null ? getPlayer().getMinPosition() : 0;
        }

        protected abstract boolean isMain();

        @Override
        public long getPlayerPosition() {
            return getPlayer() != null ? getPlayer().getPosition() : 0;
        }

        @Override
        public void printStreamInfo() {
            // Both actors log the outer getCurrentPosition, so the back entry shows the main
            // playback position beside its own range.
            Object[] values = {
                    getTag(),
                    PlaybackUtils.formatMillis(getPadin()),
                    PlaybackUtils.formatMillis(getPadout()),
                    PlaybackUtils.formatMillis(MinervaPlayerImpl.this.getCurrentPosition()),
                    PlaybackUtils.formatMillis(getMinPosition()),
                    PlaybackUtils.formatMillis(getMaxPosition()),
            };
            ItvLog.d(TAG, " * %s stream (thumb), padin: %s, padout: %s, curpos: %s, minpos: %s, maxpos: %s", values);
        }

        @Override
        public void printPlayerInfo() {
            if (getPlayer() != null) {
                Object[] values = {getTag(), getPlayer().getPlayerState()};
                ItvLog.d(TAG, " * %s player (thumb), state: %s", values);
            }
        }

        @Override
        public abstract String getTag();
    }

    private class MainActor extends Actor {
        private MainActor() {
            super();
        }

        @Override
        protected String getUrl() {
            // A pending request wins. After openPlayerWithParameters moves it into mPlayerVideoUrl
            // and nulls it, the playing URL is returned.
            return mRequestedVideoUrl != null ? mRequestedVideoUrl : mPlayerVideoUrl;
        }

        @Override
        protected boolean isMain() {
            return true;
        }

        /**
         * Live mode reports the live TV position; any other mode reports the current playback
         * position.
         */
        public long getHeadPosition() {
            if (getMode() == PlayMode.LIVE) {
                return getLiveTVPosition();
            }
            return MinervaPlayerImpl.this.getCurrentPosition();
        }

        @Override
        public long getPadin() {
            // Pad values are stored in seconds and scaled to milliseconds, for example a padin of
            // 120 gives 120000. Without a resource both are 0.
            return mPlayableResource != null ? mPlayableResource.getPadin() * 1000L : 0L;
        }

        @Override
        public long getPadout() {
            return mPlayableResource != null ? mPlayableResource.getPadout() * 1000L : 0L;
        }

        @Override
        public String getTag() {
            return "main";
        }

    }

    /**
     * Second player used only as a thumbnail source. It is started with a resource once the main
     * player is open, paused as soon as it renders, and then positioned by the thumbnail
     * requester. isStarted keeps it from being opened twice until stopAndClose runs.
     */
    private class BackActor extends Actor {

        private PlayableResource mResource;
        private long mLastStateLogging;
        private boolean isStarted;

        private BackActor() {
            super();
        }

        /**
         * Stops and closes an existing native player but keeps the object for reuse. It always
         * clears isStarted and the resource, so the next start needs a new resource.
         */
        private void stopAndClose() {
            if (this.isActive()) {
                ItvLog.d(TAG, this.getTag() + "-stopAndCloseBackPlayer() called in state '%s'",
                        this.getPlayer().getPlayerState());
                this.getPlayer().stop();
                this.getPlayer().close();
            }
            isStarted = false;
            mResource = null;
        }

        /**
         * Retries a start with a resource set earlier through setPlayableResource; it does nothing
         * when none was set.
         */
        private void start() {
            ItvLog.d(TAG, this.getTag() + " (thumb) start from main");
            mMainActor.printPlayerInfo();
            tryToStart();
        }

        private void start(PlayableResource resource) {
            ItvLog.d(TAG, this.getTag() + " (thumb) start with resource");
            mMainActor.printPlayerInfo();
            mResource = resource;
            tryToStart();
        }

        /**
         * All three conditions must hold. A call made before the main player is open is dropped,
         * not queued, and mThumbnailActor switches to the back actor only when playback really
         * starts.
         */
        private void tryToStart() {
            if (!isStarted && mMainActor.isOpen() && mResource != null) {
                isStarted = true;
                mThumbnailActor = mBackActor;
                playVideo(mBackActor);
            }
        }

        @Override
        protected String getUrl() {
            // Without a resource, the back player would open the main player's playing URL.
            if(mResource != null) return mResource.getPlaybackUrl();
            return mPlayerVideoUrl;
        }

        private long getVideoDuration() {
            return getVideoDetailsDuration();
        }

        /**
         * Returns the native duration, or -1 without a player. seekTo uses it as the upper bound
         * of its clamp.
         */
        private long getStreamDuration() {
            long duration;
            if (getPlayer() != null) {
                final long min = getPlayer().getMinPosition();
                final long max = getPlayer().getMaxPosition();
                final long range = max - min;

                duration = range > 0 ? range : getPlayer().getDuration();
                duration = getPlayer().getDuration();
            } else {
                duration = -1;
            }

            return duration;
        }

        /**
         * For the back player, the head is its maximum position.
         */
        public long getHeadPosition() {
            return getMaxPosition();
        }

        /**
         * Position relative to the stream start, or -1 without a player; used only for logging in
         * onSeek.
         */
        private long getOffset() {
            return getPlayer() != null ? getPlayer().getPosition() - getPlayer().getMinPosition() : -1;
        }

        /**
         * The position is relative to the stream start. It is clamped to the range 0 to
         * getStreamDuration and then shifted by the native minimum. Example: position 90000 with
         * duration 60000 and minimum 5000 clamps to 60000 and seeks to 65000.
         */
        private void seekTo(long position) {
            if (getPlayer() == null) {
                return;
            }

            ItvLog.d(TAG, getTag() + "-seekTo() position: %d, minpos: %d, stream dur: %d",
                    position, getMinPosition(), getStreamDuration());

            position = Math.max(0L, Math.min(position, getStreamDuration()));
            position += getPlayer().getMinPosition();
            getPlayer().setPosition(position);
        }

        private void setPlayableResource(PlayableResource resource) {
            mResource = resource;
        }

        /**
         * Called on the back player's first video render. The player is paused at once, since it
         * only serves frames for thumbnails, and then the thumbnail session is requested.
         */
        protected void onStart() {
            if (getPlayer() == null) {
                return;
            }

            ItvLog.d(TAG, this.getTag() + "- * onStart()");
            getPlayer().pause();
            ItvLog.d(TAG, this.getTag() + " player state: " + getPlayer().getPlayerState());

            requestThumbnails();
        }

        private void onComplete() {
            if (getPlayer() == null) {
                return;
            }

            ItvLog.d(TAG, this.getTag() + " * onComplete()");
        }

        private void onSeek() {
            if (getPlayer() == null) {
                return;
            }

            ItvLog.d(TAG, this.getTag() + "-onSeek offset millis: %d, hhmmss: %s",
                    getOffset(),
                    PlaybackUtils.formatMillis(getOffset()));
        }

        @Override
        public long getPadin() {
            return mResource != null ? mResource.getPadin() * 1000L : 0L;
        }

        @Override
        public long getPadout() {
            return mResource != null ? mResource.getPadout() * 1000L : 0L;
        }

        @Override
        public String getTag() {
            return "back";
        }

        @Override
        protected boolean isMain() {
            return false;
        }
    }

    private final MainPlayerListener mMainPlayerListener = new MainPlayerListener();

    private class MainPlayerListener implements VOCommonPlayerListener {
        /**
         * Logs the event and forwards it to onError: arg1 as the primary code, arg2 as the
         * secondary code, the event id's value as the event code, and additionalCode as the HTTP
         * status that preventPlayerRetry inspects.
         */
        private void onErrorEvent(VO_OSMP_CB_EVENT_ID id, int arg1, int arg2, Object obj, int additionalCode) {
            logEvent(mMainActor.getTag(), 0, id, arg1, arg2, obj);

            onError(arg1, arg2, id.getValue(), additionalCode);
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int arg1, int arg2, Object obj) {
            // Events are dropped without effect while the listener is disabled. playVideo calls
            // setPlayerListenerEnabled(true) before each open.
            if (!mEnablePlayerListener) {
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }

            // Any event that carries playlist data is first offered to the streaming-error report,
            // independent of the handling below.
            if (obj instanceof VOOSMPPlaylistData) {
                VOOSMPPlaylistData playList = (VOOSMPPlaylistData) obj;
                processLogglyError(playList.getErrorType(), playList.getErrorCode());
            }

            switch (id) {
                // Hard failures are reported and then routed into the retry and error logic of
                // onError.
                case VO_OSMP_CB_ERROR:
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
                case VO_OSMP_SRC_CB_DRM_FAIL:
                case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
                case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
                case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
                case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                case VO_OSMP_CB_LICENSE_FAIL:
                case VO_OSMP_CB_MEDIACODEC_CRYPTOEXCEPTION:
                    processLogglyError(mMainActor.getTag(), id, arg1);

                    onErrorEvent(id, arg1, arg2, obj, 0);
                    break;
                // Because the open is asynchronous, this event is where the main player is
                // started. A finite stream is seeked to a positive requested position before
                // start. An unterminated stream is seeked only when the requested position is 0
                // and it is not live TV. A successful start sends event 8; a failed one reaches
                // onError with the return code.
                case VO_OSMP_SRC_CB_OPEN_FINISHED:
                    if (arg1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() && mMainActor.getPlayer() != null) {
                        if (mMainActor.getPlayer().getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                            playWatch("OPEN_FINISHED: ");

                            if (isUnterminatedStream()) {
                                if (mPosition == 0 && !isLiveTv()) {
                                    seekTo(mPosition);
                                }
                            } else if (mPosition > 0) {
                                seekTo(mPosition);
                            }

                            VOOSMPType.VO_OSMP_RETURN_CODE ret = mMainActor.getPlayer().start();
                            if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                                ItvLog.d("@@@VOCommonPlayerListener", mMainActor.getTag() + "-mMainActor.getPlayer().start() okay");

                                notifyListener(8);
                            } else {
                                processLogglyError(ret, mMainActor.getTag() + "-player.start");
                                ItvLog.e("@@@VOCommonPlayerListener",  mMainActor.getTag() + "-VOCommonPlayer.start() failed with error: " + ret);
                                onError(0, 0, ret.getValue(), 0);
                            }
                        }
                    }
                    break;
                // Only positive dimensions are passed on; a zero width or height is ignored.
                case VO_OSMP_CB_VIDEO_SIZE_CHANGED:
                    if ((arg1 > 0) && (arg2 > 0)) {
                        printVideoProperty("VO_OSMP_CB_VIDEO_SIZE_CHANGED");
                        onVideoSizeChanged(arg1, arg2);
                    }
                    break;
                case VO_OSMP_CB_PLAYSTATE_CHANGED:
                    notifyListener(9, arg1, arg2);
                    break;
                case VO_OSMP_CB_VIDEO_ASPECT_RATIO:
                    break;
                // A download failure is ignored while the player is already playing and treated as
                // an error only before playback runs.
                case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
                    if (mMainActor.getPlayer() != null) {
                        if (mMainActor.getPlayer().getPlayerState() != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                            onErrorEvent(id, arg1, arg2, obj, 0);
                        }
                    }
                    break;
                // These events are reported but do not count as playback errors.
                case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                case VO_OSMP_CB_AUDIO_RENDER_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
                case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
                case VO_OSMP_SRC_CB_DRM_WARNING: {
                    processLogglyError(mMainActor.getTag(), id, arg1);
                }
                break;
                // Sends event 2 and fixes the subtitle box for pan-scan. An unterminated,
                // non-live-TV stream with a positive requested position is then seeked, which
                // leaves event 3 to the seek completion. Otherwise the seek flag is cleared and
                // event 3 is sent now. A render start also ends the software-decoder retry phase.
                case VO_OSMP_CB_VIDEO_RENDER_START:
                    notifyListener(2);
                    checkAndSetSubtitleBoundingBox();
                    if (isUnterminatedStream()) {
                        if (mPosition > 0 && !isLiveTv()) {
                            seekTo(mPosition);
                        } else {
                            doSeekTo = false;
                            notifyListener(3);
                        }
                    } else {
                        doSeekTo = false;
                        notifyListener(3);
                    }
                    mIsVideoRenderStarted = true;
                    retryWithSWDecoder = false;
                    break;
                case VO_OSMP_CB_AUDIO_RENDER_START:
                    mIsAudioRenderStarted = true;
                    notifyListener(11);
                    break;
                // Clears the seek flag and sends event 10. For an unterminated stream that was
                // seeked from render start, it also sends the deferred event 3 and clears
                // mPosition so that later renders do not seek again.
                case VO_OSMP_CB_SEEK_COMPLETE:
                    doSeekTo = false;
                    notifyListener(10);
                    if (isUnterminatedStream() && mPosition > 0 && !isLiveTv()) {
                        notifyListener(3);
                        mPosition = 0;
                    }
                    stopPlayWatch();

                    checkPreferredLanguages();
                    break;
                // Event 2 is repeated after a program change only when video had already rendered.
                case VO_OSMP_SRC_CB_PROGRAM_CHANGED:
                    printCurrentAudioIndex();
                    if(mIsVideoRenderStarted) {
                        notifyListener(2);
                    }
                    break;
                // Audio and video buffering are tracked separately. Event 0 is sent on any start,
                // but event 1 only after both have stopped; for example, a video stop while audio
                // still buffers sends nothing.
                case VO_OSMP_CB_VIDEO_START_BUFFER:
                case VO_OSMP_CB_AUDIO_START_BUFFER:
                    if(id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_START_BUFFER) {
                        mVideoBufferStart = true;
                    } else {
                        mAudioBufferStart = true;
                    }
                    notifyListener(0);
                    break;
                case VO_OSMP_CB_VIDEO_STOP_BUFFER:
                case VO_OSMP_CB_AUDIO_STOP_BUFFER:
                    if(id == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_VIDEO_STOP_BUFFER) {
                        mVideoBufferStart = false;
                    } else {
                        mAudioBufferStart = false;
                    }

                    if (!isBuffering()) {
                        notifyListener(1);
                    }
                    break;
                // An HTTP error passes the playlist error code as the HTTP status, so onError
                // blocks retries for any status other than 403. A connection failure passes 0.
                // Chunk or playlist download warnings are remapped to the streaming
                // download-failure code, which onError handles with its connectivity check.
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                    if (obj instanceof VOOSMPPlaylistData) {
                        VOOSMPPlaylistData playList = (VOOSMPPlaylistData) obj;
                        ItvLog.d(TAG, "Error, VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, VOOSMPPlaylistData.getErrorType()=" + playList.getErrorType());
                        if (playList.getErrorType() == VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR) {
                            onErrorEvent(id, arg1, arg2, obj, playList.getErrorCode());
                        } else if (playList.getErrorType() == VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_CONNECTION_FAIL) {
                            onErrorEvent(id, arg1, arg2, obj, 0);
                        } else {
                            switch (VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(arg1)) {
                                case VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_CHUNK_DOWNLOADERROR:
                                case VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT_PLAYLIST_DOWNLOADERROR: {
                                    int errorCode = VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue();
                                    onErrorEvent(id, errorCode, arg2, obj, 0);
                                }
                                break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;

                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                    switch (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(arg1)) {
                        // Saves the new bitrate from arg2 so that the next open starts from it.
                        case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE:
                            Context context = mContext;
                            PreferenceManager.getDefaultSharedPreferences(context).edit()
                                    .putInt(KEY_LAST_BITRATE, arg2)
                                    .apply();
                            break;
                        case VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK:
                            // signal online status to svc
                            ItvFusionApp.getInstance().signalOnline();
                            break;
                    }
                    break;
                case VO_OSMP_CB_PLAY_COMPLETE:
                    onPlayComplete();
                    break;
                case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                    processLogglyError(mMainActor.getTag(), id, arg1);

                    // 99990: unsupported codec, may be retried with the software decoder
                    onErrorEvent(id, 99990, arg2, obj, 0);
                    break;
                // Thumbnail events from either player go to the single mThumbnailHandler,
                // whichever actor is the current source.
                case VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE:
                case VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE:
                    onThumbnailsRequestUpdate(obj);
                    break;
                case VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH:
                    onThumbnailsRequestFinished(mMainActor, arg1, arg2);
                    break;
                case VO_OSMP_SRC_CB_DRM_PROVISION_FINISH:
                    onDrmProvisioned(mMainActor);
                    break;
                // Other events become errors only when their playlist data carries an error type
                // that StopPlaybackErrors classifies as stopping playback.
                default:
                    if (obj instanceof VOOSMPPlaylistData) {
                        VOOSMPPlaylistData playList = (VOOSMPPlaylistData) obj;
                        if (StopPlaybackErrors.Companion.isStopPlaybackError(playList.getErrorType())) {
                            onErrorEvent(id, arg1, arg2, obj, 0);
                        }
                    }
                    break;
            }

            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        /**
         * Synchronous events are acknowledged without handling.
         */
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID id, int arg1, int arg2, Object obj) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }

    private final BackPlayerListener mBackPlayerListener = new BackPlayerListener();

    private class BackPlayerListener implements VOCommonPlayerListener {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int arg1, int arg2, Object obj) {
            if (!mEnablePlayerListener) {
                return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            }

            // Back player errors are only reported and logged. No branch here calls onError or
            // schedules a retry, so a failing thumbnail stream leaves main playback running.
            switch (id) {
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                case VO_OSMP_SRC_CB_DRM_FAIL:
                case VO_OSMP_CB_LICENSE_FAIL:
                case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
                case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
                case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
                case VO_OSMP_CB_ERROR:
                case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                case VO_OSMP_CB_AUDIO_RENDER_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_TIMEOUT:
                case VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA:
                case VO_OSMP_SRC_CB_DRM_WARNING:
                    processLogglyError(mBackActor.getTag(), id, arg1);
                    break;
                case VO_OSMP_CB_CODEC_NOT_SUPPORT:
                    processLogglyError(mBackActor.getTag(), id, arg1);
                    ItvLog.e("@@@VOCommonPlayerListener", mBackActor.getTag() + "-VO_OSMP_CB_CODEC_NOT_SUPPORT");
                    break;
                // The back player is started on open like the main one, and its first render then
                // pauses it in BackActor.onStart. This branch and the download-failure branch call
                // getPlayer without a null check, so they expect the back player to exist while
                // its events arrive.
                case VO_OSMP_SRC_CB_OPEN_FINISHED:
                    if (arg1 == VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() && mBackActor.getPlayer().getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                        VOOSMPType.VO_OSMP_RETURN_CODE ret = mBackActor.getPlayer().start();
                        if (ret == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                            ItvLog.d("@@@VOCommonPlayerListener", mBackActor.getTag() + "-mBackActor.getPlayer().start() okay");
                        } else {
                            processLogglyError(ret, mBackActor.getTag() + "-player.start");
                            ItvLog.e("@@@VOCommonPlayerListener", mBackActor.getTag() + "-VOCommonPlayer.start() failed with error: " + ret);
                        }
                    }
                    break;
                case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
                    if(mBackActor.getPlayer().getPlayerState() != VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                        ItvLog.e("@@@VOCommonPlayerListener", mBackActor.getTag() + "-VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL");
                    }

                    break;
                case VO_OSMP_CB_VIDEO_RENDER_START:
                    mBackActor.onStart();
                    break;
                case VO_OSMP_CB_PLAY_COMPLETE:
                    mBackActor.onComplete();
                    break;
                case VO_OSMP_CB_SEEK_COMPLETE:
                    mBackActor.onSeek();
                    break;
                case VO_OSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE:
                case VO_OSMP_CB_THUMBNAILS_REQUEST_UPDATE:
                    onThumbnailsRequestUpdate(obj);
                    break;
                case VO_OSMP_CB_THUMBNAILS_REQUEST_FINISH:
                    onThumbnailsRequestFinished(mBackActor, arg1, arg2);
                    break;
                case VO_OSMP_SRC_CB_DRM_PROVISION_FINISH:
                    onDrmProvisioned(mBackActor);
                    break;
                case VO_OSMP_CB_PLAYSTATE_CHANGED: {
                    Object[] values = {!mBackActor.isActive() ? "null" : mBackActor.getPlayer().getPlayerState()};
                    ItvLog.d("@@@VOCommonPlayerListener", mBackActor.getTag() + "-VO_OSMP_CB_PLAYSTATE_CHANGED, state: %s", values);
                }
                break;
                default:
                    break;
            }

            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID id, int arg1, int arg2, Object obj) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    }

    private boolean isThumbnailFromMain() {
        return mMainActor == mThumbnailActor;
    }

    private boolean isThumbnailFromBack() {
        return mBackActor == mThumbnailActor;
    }

    /**
     * Closes the back stream and then the thumbnail session; the back player object stays alive
     * for reuse.
     */
    private void closeThumbnailSessionAndPlayer() {
        ItvLog.d(TAG, " * closeThumbnailSessionAndPlayer() - close back player and thumbnail session");
        mBackActor.stopAndClose();
        closeThumbnailSession();
    }

    /**
     * Objects.equals treats two nulls as equal; both ids start as empty strings.
     */
    private boolean isSameThumbnailContent() {
        return Objects.equals(mThumbnailContentId, mRequestedContentId);
    }

    /**
     * Reads resource flags and configuration once. The cap.xml copy has the name that
     * setupParameters later loads from VOOSMPMultiViewsUtils.getUserPath for
     * setDeviceCapabilityByFile. Analytics objects exist only when playerAnalyticsSupported, so
     * later uses check them for null.
     */
    public MinervaPlayerImpl(Context context) {
        super(context);

        mSetPreagreedLicense = context.getResources().getBoolean(R.bool.telvinex_set_preagreed_license);
        resetHWDecoder = context.getResources().getBoolean(R.bool.reset_decoder_on_every_playback);
        forceInitialBitrate = context.getResources().getBoolean(R.bool.force_initial_bitrate);

        VOOSMPMultiViewsUtils.copyFile(context, "cap.xml", "cap.xml");

        if (playerAnalyticsSupported) {
            analyticsEntriesContainer = new AnalyticsEntriesContainer(context, null);
            appAnalyticsExport = new AppAnalyticsExport(analyticsEntriesContainer);

        }

        logglyClient = ItvSession.getInstance().getLogglyClient();

        subtitleBoundingBoxHelper = new SubtitleBoundingBoxHelper();

        liveTvInitialBufferingTime = context.getResources().getInteger(R.integer.livetv_initial_buffering_time);
        liveTvMaxBufferingTime = context.getResources().getInteger(R.integer.livetv_max_buffering_time);

        mUseSecondaryThumbnails = ConfigSeekForwardRewind.useSecondaryPlayerThumbnails();

        requestThumbnailsFromStart = context.getResources().getBoolean(R.bool.request_thumbnails_from_start);

        // The special value $system$ is replaced by the platform's http.agent property, or by an
        // empty string, which setupOpenParameters then skips.
        customUserAgentString = STBOverrides.getString(R.string.player_custom_user_agent_string);
        ItvLog.d(TAG, "Read customUserAgentString: '%s'", customUserAgentString);
        if("$system$".equals(customUserAgentString)) {
            customUserAgentString = System.getProperty("http.agent", "");
        }
    }

    private String customUserAgentString;
    /**
     * Places the back surface below the top edge and the main surface to its right. Both are sized
     * 480x270 dp on set-top boxes or 320x180 dp elsewhere, so the two streams are visible side by
     * side. The views' layout parameters must be RelativeLayout ones for the casts to hold.
     */
    private void adjustSecondaryStreamDebug() {
        int width;
        int height;

        if(LayoutUtils.isStb()) {
            width = 480;
            height = 270;
        } else {
            width = 320;
            height = 180;
        }

        Activity root = getActivity();

        if(root != null) {
            View secondaryView = root.findViewById(R.id.back_surface);

            if(secondaryView != null) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) secondaryView.getLayoutParams();

                rlp.setMargins(0, LayoutUtils.dpToPixels(height), 0, 0);
                rlp.width = LayoutUtils.dpToPixels(width);
                rlp.height = LayoutUtils.dpToPixels(height);

                secondaryView.setLayoutParams(rlp);
            }

            View primaryView = root.findViewById(R.id.video_surface);

            if(primaryView != null) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) primaryView.getLayoutParams();

                rlp.setMargins(LayoutUtils.dpToPixels(width), 0, 0, 0);
                rlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.width = LayoutUtils.dpToPixels(width);
                rlp.height = LayoutUtils.dpToPixels(height);

                primaryView.setLayoutParams(rlp);
            }
        }
    }

    /**
     * Returns -1 without a player and the requested position while a seek is pending. Otherwise it
     * returns the native position minus the stream minimum; for example, 5000 with a minimum of
     * 2000 gives 3000.
     */
    @Override
    protected long getPlayerCurrentPosition() {
        long pos;

        if (mMainActor.getPlayer() == null) {
            pos = -1;
        } else if (doSeekTo) {
            pos = mPosition;
        } else {
            pos = mMainActor.getPlayer().getPosition() - mMainActor.getPlayer().getMinPosition();
        }

        return pos;
    }


    /**
     * The value is truncated to int. Both this and getMaxPosition return 0 while a seek is pending
     * or when there is no player.
     */
    public int getMinPosition() {
        if (doSeekTo) {
            return 0;
        } else {
            return mMainActor.getPlayer() != null ? (int) mMainActor.getPlayer().getMinPosition() : 0;
        }
    }

    public int getMaxPosition() {
        if (doSeekTo) {
            return 0;
        } else {
            return mMainActor.getPlayer() != null ? (int) mMainActor.getPlayer().getMaxPosition() : 0;
        }
    }

    public long getRequestedPosition() {
        return mPosition;
    }

    /**
     * Both this and isPaused depend only on a player existing and on the paused flag, not on the
     * native player state.
     */
    @Override
    public boolean isPlaying() {
        return mMainActor.getPlayer() != null && !paused;
    }

    @Override
    public boolean isPaused() {
        return mMainActor.getPlayer() != null && paused;
    }

    /**
     * The bookmark is taken from the position after pausing. Event 5 is sent even when there is no
     * player.
     */
    @Override
    public void pause() {
        if (mMainActor.getPlayer() != null) {
            mMainActor.getPlayer().pause();
            setPaused(true);
            setBookmark(getCurrentPosition());
        }
        notifyListener(5);
    }

    /**
     * Without a player, setVideoSurface builds one and drives playback from there. With a player
     * and a pending URL the video is opened directly, unless it is an offline video whose keys
     * have expired, which ends in onError(0, 0).
     */
    @Override
    protected void doStart() {
        if (mSurface != null) {
            if (mMainActor.getPlayer() == null) {
                setVideoSurface(mSurface);

            } else if (!TextUtils.isEmpty(mRequestedVideoUrl)) {
                boolean hasExpiredOfflineKeys = isOfflineVideo(mVideo) && getPlayerContentDownloader() != null
                        && playerContentDownloader.checkExpiredKeysAndNotify(mVideo);

                if (hasExpiredOfflineKeys) {
                    onError(0,0);
                } else {
                    // in case videoUrl was set before surface creating
                    playVideo(mMainActor);
                }
            }
        }
    }

    /**
     * Restarts a paused player and sends event 6. When the main player is the thumbnail source, a
     * batched requester may continue with its next batch itself; only if it does not is
     * requestThumbnails called, which opens a session only when none exists.
     */
    @Override
    protected void doResume() {
        if (mMainActor.getPlayer() != null) {
            boolean requestNextThumbnails = false;
            if (isPaused()) {
                mMainActor.getPlayer().start();
                notifyListener(6);
                setPaused(false);
                if (isThumbnailFromMain() && mThumbnailRequester instanceof BatchRangedThumbnailRequester) {
                    requestNextThumbnails = ((BatchRangedThumbnailRequester) mThumbnailRequester).checkNextRequest();
                }
            }
            if (isThumbnailFromMain() && !requestNextThumbnails) {
                requestThumbnails();
            }
        }
    }

    /**
     * Order of teardown: main stream first, then the back stream and the thumbnail session, then
     * the base class.
     */
    @Override
    protected void closePlayerStream() {
        ItvLog.d(TAG, "closePlayerStream(), thumbnails content id: %s, mode: %s, back player: %s",
                mThumbnailContentId,
                mMode,
                mBackActor.isActive());

        stopAndCloseMainPlayer();

        closeThumbnailSessionAndPlayer();

        super.closePlayerStream();
    }

    /**
     * isPlayerStopped makes stop and close run once per opened stream. openPlayerWithParameters
     * clears it on the next main open; repeated calls before then only log.
     */
    private void stopAndCloseMainPlayer() {
        if (mMainActor.getPlayer() != null && !isPlayerStopped) {
            isPlayerStopped = true;
            ItvLog.d(TAG, mMainActor.getTag() + "-stopAndCloseMainPlayer() called in state '%s'", mMainActor.getPlayer().getPlayerState());
            mMainActor.getPlayer().stop();
            mMainActor.getPlayer().close();
        } else if (isPlayerStopped && mMainActor.getPlayer() != null) {
            ItvLog.d(TAG, mMainActor.getTag() + "-IGNORED stopAndCloseMainPlayer() called in state '%s'", mMainActor.getPlayer().getPlayerState());
        }
    }


    @Override
    public void mute() {
        // The mute state is recorded only when a player exists. initPlayer applies it again on
        // mobile devices.
        if (mMainActor.getPlayer() != null) {
            mIsMuted = true;
            mMainActor.getPlayer().mute();
        }
    }

    @Override
    public void unmute() {
        // Unmute is ignored while a seek is pending.
        if (mMainActor.getPlayer() != null && !doSeekTo) {
            mIsMuted = false;
            mMainActor.getPlayer().unmute();
        }
    }

    /**
     * Pan-scan is the zoomed mode and letterbox the unzoomed one; both choices are saved to
     * preferences.
     */
    @Override
    public void zoomIn() {
        setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN, true);
    }

    @Override
    public void zoomOut() {
        setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX, true);
    }

    /**
     * Subtitles are adjusted only when the player accepted the mode. The preference stores the
     * enum name, which initPlayer restores with valueOf without saving again.
     */
    private void setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, boolean save) {
        if (mMainActor.getPlayer() != null) {
            VO_OSMP_RETURN_CODE returnCode = mMainActor.getPlayer().setZoomMode(mode, null);
            if (returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                updateSubtitlesWhenZoom(mode);
            }
        }

        if (save) {
            SharedPreferences.Editor prefs = ItvSession.getInstance().getPreferences().edit();
            prefs.putString(ZOOM_PREF_KEY, mode.toString());
            prefs.apply();
        }
    }

    /**
     * Pan-scan recalculates the subtitle bounding box; any other mode resets the helper and the
     * player's subtitle parameters. This needs a main player, which setZoomMode checks before
     * calling.
     */
    private void updateSubtitlesWhenZoom(VOOSMPType.VO_OSMP_ZOOM_MODE mode) {
        subtitleBoundingBoxHelper.setCurrentZoomMode(mode);
        if (VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_PANSCAN == mode) {
            checkAndSetSubtitleBoundingBox();

        } else {
            subtitleBoundingBoxHelper.reset();
            mMainActor.getPlayer().resetSubtitleParameter();
        }
    }

    /**
     * The box is applied only in zoom mode, and only once the helper has computed percentages from
     * the player and the surface view.
     */
    private void checkAndSetSubtitleBoundingBox() {
        if (subtitleBoundingBoxHelper.isZoomIn()) {
            subtitleBoundingBoxHelper.checkAndCalculatePercentages(mMainActor.getPlayer(), mSurfaceView);

            if (subtitleBoundingBoxHelper.isCalculated() && subtitleBoundingBoxHelper.hasPercentages()) {
                ItvLog.d(TAG, "checkAndSetSubtitleBoundingBox setSubtitleBoundingBox=" + subtitleBoundingBoxHelper);

                mMainActor.getPlayer().setSubtitleBoundingBox(
                        subtitleBoundingBoxHelper.getTopPercentage(),
                        subtitleBoundingBoxHelper.getLeftPercentage(),
                        subtitleBoundingBoxHelper.getBottomPercentage(),
                        subtitleBoundingBoxHelper.getRightPercentage());
            }
        }
    }


    private void setVideoSizingInternal(VO_OSMP_ZOOM_MODE mode) {
        if (mMainActor.getPlayer() != null) {
            mMainActor.getPlayer().setZoomMode(mode, null);
        }
    }

    /**
     * Id 1 selects letterbox and id 2 fit-window; other ids change nothing. initPlayer calls this
     * after restoring the zoom preference, so a saved id of 1 or 2 replaces the restored zoom
     * mode.
     */
    @Override
    public void setVideoSizing(int sizingId) {
        if (1 == sizingId) {
            setVideoSizingInternal(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_LETTERBOX);
        } else if (2 == sizingId) {
            setVideoSizingInternal(VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW);
        }
    }

    /**
     * The target is first replaced by the timestamp of the thumbnail at that position, when that
     * timestamp is positive and differs. It is then clamped to the duration and offset by the
     * stream minimum. Example: minimum 1000000, duration 3600000 and a request of 4000000 clamp to
     * 3600000 and seek to 4600000. The flag is set after getPlayerDuration, so the duration is
     * read live and cached for use during the seek.
     */
    @Override
    protected void doSeekTo(long position) {
        if (mMainActor.getPlayer() != null) {
            if (mSeekData != null && mThumbnailHandler != null) {
                int thumbnailIndex = mSeekData.getThumbnailIndex(position);
                long thumbnailTimestamp = mThumbnailHandler.getThumbnailTimestamp(thumbnailIndex);
                if (thumbnailTimestamp > 0 && thumbnailTimestamp != position) {
                    position = thumbnailTimestamp;
                }
            }

            mPosition = Math.max(0, Math.min(position, getPlayerDuration()));
            long seekTo = mMainActor.getPlayer().getMinPosition() + mPosition;

            mMainActor.getPlayer().setPosition(seekTo);

            this.doSeekTo = true;
        }

    }

    /**
     * Prefers the seekable range and falls back to the native duration when the range is 0 or
     * negative. Example: minimum 100 and maximum 3600100 give 3600000. Returns -1 without a
     * player.
     */
    @Override
    public long getPlayerDuration() {
        long duration;

        if (doSeekTo) {
            duration = lastSavedPlayerDuration;
        } else {
            if (mMainActor.getPlayer() != null) {
                long min = mMainActor.getPlayer().getMinPosition();
                duration = mMainActor.getPlayer().getMaxPosition() - min;
                duration = (duration <= 0 ? mMainActor.getPlayer().getDuration() : duration);
                lastSavedPlayerDuration = duration;
            } else {
                duration = -1;
            }
        }

        return duration;
    }

    /**
     * Uses live streaming as reported by the main player; false without one.
     */
    @Override
    protected boolean isUnterminatedStream() {
        return mMainActor.getPlayer() != null ? mMainActor.getPlayer().isLiveStreaming() : false;
    }

    /**
     * During a seek, the answer comes from the cached subtitle list.
     */
    @Override
    public boolean hasSubtitleTracks() {
        boolean result;
        if (doSeekTo) {
            result = lastSavedSubtitleTracks.length != 0;
        } else {
            result = mMainActor.getPlayer() != null && mMainActor.getPlayer().getSubtitleCount() > 0;
        }
        return result;
    }

    /**
     * Needs at least one listed audio track and a selected track that maps into the list; always
     * false during a seek.
     */
    @Override
    public boolean hasAudioTracks() {
        boolean result;
        if (doSeekTo) {
            result = false;
        } else {
            result = mMainActor.getPlayer() != null && getAudioTracks().length > 0 && getSelectedAudioTrack() > -1;
        }

        return result;
    }

    /**
     * Lists the language of each subtitle that has at least one property. Tracks without
     * properties are skipped, so list positions can differ from player indexes. The result is
     * cached for use while seeking.
     */
    @Override
    public String[] getSubtitleTracks() {
        if (mMainActor.getPlayer() == null) {
            return EMPTY_TRACKS;
        }

        if (doSeekTo) {
            return lastSavedSubtitleTracks;
        }

        int trackCount = Math.max(0, mMainActor.getPlayer().getSubtitleCount());
        List<String> trackList = new ArrayList<>();
        for (int trackIndex = 0; trackIndex < trackCount; trackIndex++) {
            VOOSMPAssetProperty property = mMainActor.getPlayer().getSubtitleProperty(trackIndex);
            if (property.getPropertyCount() != 0) {
                trackList.add(getLanguage(property));
            }
        }

        lastSavedSubtitleTracks = trackList.toArray(EMPTY_TRACKS);
        return lastSavedSubtitleTracks;
    }

    /**
     * Index 0 or below turns subtitles off; index n selects player subtitle n - 1, so index 2
     * selects subtitle 1. The selection is skipped when that track already plays, unless a
     * language selection must still be applied or the preference check has passed.
     */
    @Override
    protected void onSelectedSubtitleTrack(int index) {
        ItvLog.i(TAG, "onSelectedSubtitleTrack, index=" + index);
        printSubtitles();

        VOCommonPlayer player = mMainActor.getPlayer();

        if (player == null) {
            return;
        }

        if (index <= 0) {
            player.enableSubtitle(false);

        } else {
            int selectedTextTrack = index - 1;
            player.enableSubtitle(true);

            int curSubTrack = player.getPlayingAsset().getSubtitleIndex();
            ItvLog.i(TAG, "onSelectedSubtitleTrack(), index=" + selectedTextTrack + ", selectedTextTrack=" + curSubTrack);
            if (curSubTrack == selectedTextTrack && !mustApplyLanguageSelection && !isPrefLanguageSelectionPassed) {
                ItvLog.d(TAG, "checkPreferredLanguages SKIP selectSubtitle: %d. Already set!", selectedTextTrack);
            } else {
                ItvLog.d(TAG, "checkPreferredLanguages WILL selectSubtitle: %d", selectedTextTrack);
                player.selectSubtitle(selectedTextTrack);
                player.commitSelection();
            }
        }
    }

    @Override
    public String[] getAudioTracks() {
        return getAudioTracks(true);
    }

    /**
     * Builds one entry per native audio track from its language and codec, optionally removes
     * duplicates by codec, and then drops entries whose language is empty or consists only of
     * dashes. Returns an empty array during a seek.
     */
    private String[] getAudioTracks(boolean processCodecs) {
        if (doSeekTo) {
            return EMPTY_TRACKS;
        }

        int trackCount = 0;
        if (mMainActor.getPlayer() != null) {
            trackCount = mMainActor.getPlayer().getAudioCount();
        }

        trackCount = Math.max(0, trackCount);

        ItvLog.d(TAG, "TrackSelection getAudioTracks count: %d ", trackCount);
        String languages[] = new String[trackCount];
        String formats[] = new String[trackCount];

        for (int i = 0; i < trackCount; i++) {
            VOOSMPAssetProperty assetProperty = mMainActor.getPlayer().getAudioProperty(i);

            languages[i] = getLanguage(assetProperty);
            formats[i] = getCodec(assetProperty);

            StringBuilder logBuilder = new StringBuilder();
            for (int it = 0; it < assetProperty.getPropertyCount(); it++) {
                logBuilder.append("(").append(it)
                        .append(": ").append(assetProperty.getKey(it))
                        .append(": ").append(assetProperty.getValue(it))
                        .append(") ");
            }
            ItvLog.d(TAG, "TrackSelection adding AudioTrack:" + logBuilder);

        }

        // Entries are cleared in place, so a cleared language no longer matches later tracks, and
        // the last of several identical tracks survives. A track with no codec is dropped when the
        // same language exists with a codec. Example: eng/AAC, eng/AC3, eng/AAC. Entry 0 is
        // cleared because entry 2 has the same codec; entry 1 is then compared only with entry 2,
        // and AC3 differs. The result is eng/AC3, eng/AAC.
        if (processCodecs) {
            // Drop a language entry when another track with the same language has a better or the same codec.
            for (int i = 0; i < trackCount; i++) {
                String language = languages[i];
                if (!TextUtils.isEmpty(language)) {
                    String format = formats[i];
                    for (int j = 0; j < trackCount; j++) {
                        if (j != i && language.equals(languages[j])) {
                            String usupportedFormat = formats[j];

                            if ((isCodecNone(format) && !isCodecNone(usupportedFormat)) || Functions.equals(format, usupportedFormat)) {
                                languages[i] = null;
                                break;
                            }
                        }
                    }
                }
            }
        }

        List<String> audioList = new ArrayList<>();

        for (int i = 0; i < trackCount; i++) {
            if (!TextUtils.isEmpty(languages[i])) {
                // Removing dashes makes a language such as "-" or "--" empty, and such entries are
                // skipped.
                String testLanguage = ("" + languages[i]).replace("-", "");
                if (!TextUtils.isEmpty(testLanguage)) {
                    audioList.add(PlaybackUtils.getAudioTrackMeta(languages[i], formats[i]));
                }
            }
        }

        return audioList.toArray(EMPTY_TRACKS);
    }

    /**
     * Null, empty, or None in any letter case all count as no codec.
     */
    private static boolean isCodecNone(String codec) {
        return TextUtils.isEmpty(codec) || "None".equalsIgnoreCase(codec);
    }

    private static String getCodec(VOOSMPAssetProperty property) {
        return (String) property.getValue(KEY_CODEC);
    }

    private static String getLanguage(VOOSMPAssetProperty property) {
        return (String) property.getValue(KEY_LANGUAGE);
    }

    private static String getAudioTrackMeta(VOOSMPAssetProperty property) {
        return PlaybackUtils.getAudioTrackMeta(getLanguage(property), getCodec(property));
    }

    /**
     * Maps the native audio index to the position of the matching entry in the deduplicated list,
     * comparing by the language and codec meta string. Returns -1 during a seek, when the meta is
     * null, or when deduplication removed the track; a negative native index is passed through
     * unchanged. A main player is required.
     */
    @Override
    public int getSelectedAudioTrack() {
        if (doSeekTo) {
            return -1;
        }

        int selectedTrack = mMainActor.getPlayer().getPlayingAsset().getAudioIndex();
        if (selectedTrack < 0) {
            return selectedTrack;
        }

        VOOSMPAssetProperty assetProperty = mMainActor.getPlayer().getAudioProperty(selectedTrack);
        String selectedTrackInfo = getAudioTrackMeta(assetProperty);

        if (selectedTrackInfo == null) {
            return -1;
        }

        String[] audioTracks = getAudioTracks();

        for (int i = 0; i < audioTracks.length; i++) {
            if (selectedTrackInfo.equals(audioTracks[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Translates a list position back to a native index. The chosen name is looked up in the list
     * built without codec deduplication, and the first match's position is used as the audio
     * index. Example: for eng/AAC, eng/AC3, eng/AAC, deduplicated index 1 (eng/AAC) maps to 0. The
     * switch is committed only when it differs from the playing index.
     */
    @Override
    protected void onSelectedAudioTrack(int index) {
        String[] audioTracks = getAudioTracks(true);

        if (index < 0 || index >= audioTracks.length) {
            ItvLog.w(TAG, "TrackSelection onSelectedAudioTrack() Index: %d out of bounds for audio tracks count: %d", index, audioTracks.length);
            return;
        }

        String selectedTrackName = audioTracks[index];

        String[] originalAudioTracks = getAudioTracks(false);

        int selectedTrackIndex = -1;
        for (int i = 0; i < originalAudioTracks.length; i++) {
            String originalName = originalAudioTracks[i];
            if (originalName != null && originalName.equals(selectedTrackName)) {
                selectedTrackIndex = i;
                break;
            }
        }

        if (selectedTrackIndex == -1) {
            ItvLog.d(TAG, "TrackSelection onSelectedAudioTrack (index: %d) Can't find audio track with name: '%s'!", index, selectedTrackName);
        } else {
            int selectedAudio = mMainActor.getPlayer().getPlayingAsset().getAudioIndex();
            ItvLog.d(TAG, "TrackSelection onSelectedAudioTrack (index: %d) (realIndex: %d) (selectedAudio: %d)",
                    index, selectedTrackIndex, selectedAudio);
            ItvLog.d(TAG, "onSelectedAudioTrack()", new RuntimeException("onSelectedAudioTrack()"));
            if (selectedAudio != selectedTrackIndex) {
                mMainActor.getPlayer().selectAudio(selectedTrackIndex);
                mMainActor.getPlayer().commitSelection();
            }
        }
    }

    /**
     * The new content id is stored, inside the log arguments, before the thumbnail session closes.
     * closeThumbnailSession therefore keeps the display controller only when the same content is
     * requested again. Buffering flags are cleared, and after the base call setVideoSurface
     * prepares the player with the current surface.
     */
    @Override
    protected boolean setVideoUrlInternal(CommonInfo videoDetails, PlayableResource resource, PlayMode mode, long seekTime, boolean forceSeekTime, boolean forceUpdate) {
        Object[] str = {
                mRequestedContentId = videoDetails.getContentId(),
                mThumbnailContentId
        };
        ItvLog.d(TAG, " * setVideoUrlInternal, mRequestedContentId, mThumbnailContentId: %s: %s", str);
        closeThumbnailSessionAndPlayer();

        mVideoBufferStart = mAudioBufferStart = false;
        boolean result = super.setVideoUrlInternal(videoDetails, resource, mode, seekTime, forceSeekTime, forceUpdate);
        setVideoSurface(mSurface);

        return result;
    }

    /**
     * Initialises a newly created native player for either actor: engine init, rendering and
     * aspect settings, saved zoom and sizing, analytics for the main player, DRM and stream
     * parameters, and player features. When engine init fails, onError is called and no further
     * setup happens.
     */
    private void initPlayer(Actor actor) {
        ItvLog.d(TAG, "initPlayer");
        final String nativeLibPath = VOOSMPMultiViewsUtils.getUserNativeLibPath(mContext) + "/";

        ItvLog.d(TAG, "APK path:" + nativeLibPath);

        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(mContext);
        initParam.setLibraryPath(nativeLibPath);
        VOOSMPType.VO_OSMP_RETURN_CODE ret =
                actor.getPlayer().init(VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, initParam);
        Log.i(TAG, String.format("init() completed with code (name: %s) (value: %d)", ret.name(), ret.getValue()));
        processLogglyError(ret, "player.init");

        if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            onError(0, 0, ret.getValue(), 0);

            return;
        }

        subtitleBoundingBoxHelper.reset();


        // Setting GPU/CPU rendering mode.
        if (mContext.getResources().getBoolean(R.bool.disable_force_opengl)) {
            actor.getPlayer().setParameter(292, 1);
        }

        actor.getPlayer().setVideoAspectRatio(VOOSMPType.VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_AUTO);


        // setZoomMode and setVideoSizing act on the main player, whichever actor is being
        // initialised. valueOf needs the stored string to be a mode name, which setZoomMode
        // writes.
        final SharedPreferences sp = ItvSession.getInstance().getPreferences();
        final String zoomModeStr = sp.getString(ZOOM_PREF_KEY, "");

        if (!TextUtils.isEmpty(zoomModeStr)) {
            VO_OSMP_ZOOM_MODE zoomMode = VOOSMPType.VO_OSMP_ZOOM_MODE.valueOf(zoomModeStr);

            setZoomMode(zoomMode, false);
        }
        setVideoSizing(VideoSizingOption.getSavedVideoSizingId(mContext));

        // The analytics id has the form customer:<id>:device:<id>, formatted with Locale.ROOT on
        // the first main init and reused on later ones.
        if (actor.isMain() && playerAnalyticsSupported) {
            actor.getPlayer().enableAnalyticsAgent(true);
            actor.getPlayer().setAnalyticsAgentAppID(mContext.getPackageName());
            if (mAnalyticsAgentId == null) {
                mAnalyticsAgentId = String.format(Locale.ROOT, "customer:%s:device:%s", mManagers.sessionData.getCustomerId(), mManagers.sessionData.getDeviceId());
                ItvLog.i(TAG, "Enable Analytics agent with CUID: " + mAnalyticsAgentId);
            }
            actor.getPlayer().setAnalyticsAgentCUID(mAnalyticsAgentId);
        }

        setupParameters(actor);
        if (actor.isMain()) {
            initPlayerFeatures();
        }
        actor.getPlayer().enableLiveStreamingDVRPosition(false);

        // A muted state is applied again only on mobile devices; uninitPlayer clears the flag on
        // other devices.
        if (isMuted()) {
            if (ItvSession.getInstance().isMobileDevice()) {
                mute();
            }
        }
    }

    /**
     * Applies per-player setup in this order: DRM library for the protocol, device capability
     * file, DRM file path, license content, optional pre-agreed license, preferred languages,
     * configurations and preferences, and analytics export for the main player. A failed DRM path
     * or pre-agreed license ends setup early and skips every later step; a failed capability file
     * is only reported.
     */
    private void setupParameters(Actor actor) {
        Log.d(TAG, actor.getTag() + "-setupParameters()");

        String drmLibraryName;
        if (PlayableResource.Protocol.HLS.equals(mProtocol)) {
            drmLibraryName = CasIdProvider.getHLSDRMLibraryName();
            actor.getPlayer().setDRMLibrary(drmLibraryName, CasIdProvider.getHLSDRMLibraryAPIName());
        } else {
            drmLibraryName = CasIdProvider.getDASHDRMLibraryName();
            actor.getPlayer().setDRMLibrary(drmLibraryName, CasIdProvider.getDASHDRMLibraryAPIName());
        }

        // Only the main player's library is remembered, so requestDRMLibraryChange reflects the
        // main player.
        if (actor.isMain()) {
            selectedDRMLibrary = drmLibraryName;
        }

        // Device capability file
        VO_OSMP_RETURN_CODE ret =
                actor.getPlayer().setDeviceCapabilityByFile(VOOSMPMultiViewsUtils.getUserPath(mContext) + "/cap.xml");

        if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, actor.getTag() + "-Ignoring setDeviceCapabilityByFile() failed with code " + ret);
            processLogglyError(ret, actor.getTag() + "-player.setDeviceCapabilityByFile");
        }

        // Set TelviNex DRM folder path
        ret = actor.getPlayer().setDRMFilePath(VOOSMPMultiViewsUtils.getUserPath(mContext));
        if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            ItvLog.e(TAG, String.format(Locale.US, actor.getTag() + "-setDRMFilePath(%s) failed with code %s", VOOSMPMultiViewsUtils.getUserPath(mContext), ret));
            processLogglyError(ret, actor.getTag() + "-player.setDRMFilePath");
            return;
        }

        // Reads up to 32768 bytes (1 << 15) of the bundled asset into the buffer, which is then
        // passed whole to setLicenseContent. An IOException is only printed.
        byte[] b = new byte[0x1 << 15];
        try {
            InputStream is = mContext.getAssets().open("voVidDec.dat");
            is.read(b);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        actor.getPlayer().setLicenseContent(b);

        //If customer has some pre-agreed TelviNex license key that could be used
        if (mSetPreagreedLicense) {
            // The key is the concatenation of two raw resources, each read and trimmed by
            // getLicenseKey.
            String preAgreedLicenseString = getLicenseKey(R.drawable.mse_pull_64_64) + getLicenseKey(R.drawable.mse_pull_32_32);
            VO_OSMP_RETURN_CODE preLicensekeyRS = actor.getPlayer().setPreAgreedLicense(preAgreedLicenseString);
            if (preLicensekeyRS != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                ItvLog.e(TAG, String.format(Locale.US, actor.getTag() + "-setPreAgreedLicense() failed with code %s", preLicensekeyRS));
                processLogglyError(preLicensekeyRS, actor.getTag() + "-player.setPreAgreedLicense");
                return;
            }
        }

        // Preferred audio languages are adjusted with the preferred codec before they are set;
        // subtitle preferences are set as stored.
        String[] audioPref = mManagers.sessionData.getPreferredAudio();
        String[] preferredAudioLanguages = TrackUtils.getAdjustedPreferredLanguages(audioPref, getPreferredCodec(), null);
        ItvLog.d(TAG, "setupParameters(), setPreferredAudioLanguage=%s", Arrays.toString(preferredAudioLanguages));
        String[] preferredSubtitleLanguages = mManagers.sessionData.getPreferredSubtitles();

        actor.getPlayer().setPreferredAudioLanguage(preferredAudioLanguages);
        actor.getPlayer().setPreferredSubtitleLanguage(preferredSubtitleLanguages);

        actor.addConfiguration(HTTP302REDIRECT_CONFIG_STRING);

        if (mContext.getResources().getBoolean(R.bool.telvinex_handle_time_rollback)) {
            actor.addConfiguration(HANDLE_TIME_ROLLBACK_CONFIG_STRING);
        }

        actor.getPlayer().setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_SEEK_PRECISE);

        if (mContext.getResources().getBoolean(R.bool.telvinex_disable_decode_first_frame_asap)) {
            Log.d(TAG, actor.getTag() + "-setupParameters() - telvinex_disable_decode_first_frame_asap");
            actor.getPlayer().setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL);
        }

        // Export is attached to the main player each time that player is set up, since a new
        // player object may have replaced the old one.
        if (actor.isMain() && appAnalyticsExport != null) {
            appAnalyticsExport.setPlayer(actor.getPlayer());
            appAnalyticsExport.enableAnalyticsExport(true);
            appAnalyticsExport.setAnalyticsExportListener(appAnalyticsExport);
        }
    }

    /**
     * Applies stream limits before each open: bitrate thresholds when either one is positive, a
     * starting bitrate, buffering times from settings, the DSP clock, the user agent header, and,
     * for the main player only, the live TV overrides and audio group switching.
     */
    private void setupOpenParameters(Actor actor) {
        final int minimumBitrate = PreferenceSetting.PLAYER_MINIMUM_BITRATE.getValueAsInt(mContext);
        final int maximumBitrate = PreferenceSetting.PLAYER_MAXIMUM_BITRATE.getValueAsInt(mContext);
        if (minimumBitrate > 0 || maximumBitrate > 0) {
            actor.getPlayer().setBitrateThreshold(minimumBitrate, maximumBitrate);
        }

        // The starting bitrate is the one saved by the last bitrate-change event, or the
        // configured one when none is saved or forcing is on. It is raised by 1 and then skipped
        // when it reaches the maximum or does not exceed the minimum. Example: a saved 2000000
        // becomes 2000001; with a maximum of 2000000 it is skipped, while with a maximum of
        // 3000000 and a minimum of 500000 it is set.
        int initialBitrate = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(KEY_LAST_BITRATE, -1);

        ItvLog.d(TAG, actor.getTag() + "-setupOpenParameters, bitrate - last=" + initialBitrate + ", forceInitialBitrate=" + forceInitialBitrate);
        if (initialBitrate <= 0 || forceInitialBitrate) {
            initialBitrate = PreferenceSetting.PLAYER_INITIAL_BITRATE.getValueAsInt(mContext);
        }
        if (initialBitrate > 0) {
            initialBitrate += 1;

            if ((maximumBitrate > 0 && maximumBitrate <= initialBitrate) || (minimumBitrate > 0 && minimumBitrate >= initialBitrate)) {
                ItvLog.w(TAG, String.format(Locale.ROOT, actor.getTag() + "-setPlayerSetting() setInitialBitrate() ignored because %d bps is out of bitrate threshold range(%d - %d)", initialBitrate, minimumBitrate, maximumBitrate));
            } else {
                actor.getPlayer().setInitialBitrate(initialBitrate);
            }
        }

        // For the main player on live TV, overridePlayerSettings runs after these calls and
        // replaces the initial and maximum buffering values.
        setPlayerSetting(PreferenceSetting.PLAYER_INITIAL_BUFFERING_TIME, actor.getPlayer()::setInitialBufferingTime, "setInitialBufferingTime()");
        setPlayerSetting(PreferenceSetting.PLAYER_PLAYBACK_BUFFERING_TIME, actor.getPlayer()::setPlaybackBufferingTime, "setPlaybackBufferingTime()");
        setPlayerSetting(PreferenceSetting.PLAYER_MAX_BUFFER_TIME, actor.getPlayer()::setMaxBufferingTime, "setMaxBufferingTime()");

        if (mContext.getResources().getBoolean(R.bool.setting_player_enable_dsp_clock)) {
            actor.getPlayer().enableDSPClock(true);

        }

        if (!TextUtils.isEmpty(customUserAgentString)) {
            ItvLog.i(TAG, "Set customUserAgentString setHTTPHeader('User-Agent', '%s')", customUserAgentString);
            actor.getPlayer().setHTTPHeader("User-Agent", customUserAgentString);
        }

        if (actor.isMain()) {
            overridePlayerSettings();
            actor.getPlayer().enableSwitchAudioGroup(true);
        }
    }

    /**
     * Passes a setting to the player only when it is positive, so 0 or a negative value keeps the
     * player's default.
     */
    private void setPlayerSetting(PreferenceSetting setting, Functions.Consumer<Integer> callback, String desc) {
        final int chunkSize = setting.getValueAsInt(mContext);
        if (chunkSize > 0) {
            callback.accept(chunkSize);
        }
    }

    private void overridePlayerSettings() {
        if (isLiveTv()) {
            if (liveTvInitialBufferingTime > 0) {
                ItvLog.d(TAG, "overridePlayerSettings LiveTV setInitialBufferingTime=" + liveTvInitialBufferingTime);
                mMainActor.getPlayer().setInitialBufferingTime(liveTvInitialBufferingTime);
            }

            if (liveTvMaxBufferingTime > 0) {
                ItvLog.d(TAG, "overridePlayerSettings LiveTV setMaxBufferingTime=" + liveTvMaxBufferingTime);
                mMainActor.getPlayer().setMaxBufferingTime(liveTvMaxBufferingTime);
            }
        }
    }

    protected void initPlayerFeatures() {
        if (mPlayerFeatures == null) { // initPlayer may run more than once for the main player
            // A failure with ExecutionException is only logged and leaves mPlayerFeatures null, so
            // the next main init tries again.
            try {
                mPlayerFeatures = new PlayerFeatures(mMainActor.getPlayer(), mManagers);
                reportStreamingAsset();
            } catch (ExecutionException e) {
                ItvLog.e(TAG, "Unable to start player analytics!", e);
            }
        }
    }

    /**
     * Prepares and opens one actor's stream. It skips the main player when the requested URL is
     * already playing, rebuilds the players when the DRM library must change, chooses software or
     * hardware decoders, sets up DRM for encrypted content, and then opens. For the main actor,
     * mRequestedVideoUrl must be non-null here.
     */
    private void playVideo(Actor actor) {
        ItvLog.d(TAG, actor.getTag() + "-playVideo-enter, state: %s", actor.getPlayer() == null ? "null" : actor.getPlayer().getPlayerState());

        // An already playing main URL only repeats event 3.
        if (actor.isMain() && mRequestedVideoUrl.equals(mPlayerVideoUrl)) {
            ItvLog.d(TAG, actor.getTag() + "-Already playing : " + mRequestedVideoUrl);
            notifyListener(3);
            return;
        }


        // destroyPlayer followed by setVideoSurface recreates the players, so setupParameters
        // records the library for the new protocol.
        if(requestDRMLibraryChange()) {
            destroyPlayer();
            setVideoSurface(mSurface);
        }

        if (actor.isMain() && mSurfaceView != null) {
            ItvLog.d(TAG, "playVideo-setView(mSurfaceView)");
            actor.getPlayer().setView(mSurfaceView);
        }

        mIsVideoRenderStarted = false;
        mIsAudioRenderStarted = false;
        setPlayerListenerEnabled(true);

        ItvLog.d(TAG, actor.getTag() + "-Request to play video: " + mRequestedVideoUrl);

        actor.mOpenParameters = new VOOSMPOpenParam();
        int videoDecoderType;
        int audioDecoderType;
        String chosenDecoderTypeString;
        if (shouldUseSoftwareDecoder()) {
            videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue();
            audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
            chosenDecoderTypeString = "software";
        } else {
            videoDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
            audioDecoderType = VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue();
            chosenDecoderTypeString = "hardware auto selected";
        }

        ItvLog.i(TAG, String.format(actor.getTag() + "-Use TelviNex v%s (%s). Selected decoder: %s ", actor.getPlayer().getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK), actor.getPlayer().getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A), chosenDecoderTypeString));
        // The video and audio decoder types are bit flags combined with OR into one open
        // parameter.
        actor.mOpenParameters.setDecoderType(videoDecoderType | audioDecoderType);

        // DRM is set up only when the content is encrypted and a CAS server is known. HLS on the
        // main player uses verification info, applied once per native player. All other cases get
        // a new license manager; when a DRM proxy is used, its response listener sets each
        // returned token as the drm-token extra header.
        if (mIsEncrypted && ItvEdgeManager.CAS_SERVER != null) {

            if(actor.isMain() && mProtocol.equals(PlayableResource.Protocol.HLS)) {
                initHlsDrm(actor);
            } else {
                mDrmLicenseManager = VOOSMPLicenseManager.newLicenseManager();
                mDrmLicenseManager.addPreference(getDrmLicenseManagerPreference(mPlayableResource));

                if (useDrmProxy(mPlayableResource)) {
                    mDrmLicenseManager.setOnResponseListener(new OnLicenseResponseListener() {
                        @Override
                        public void onResponse(String drmToken) {
                            ItvLog.d(TAG, "DRM Token Update");
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("drm-token", drmToken);
                            mDrmLicenseManager.setExtraHttpHeaders(headers);
                        }
                    });
                } else {
                    mDrmLicenseManager.setOnResponseListener(null);
                }

                actor.mOpenParameters.setDrmLicenseManager(mDrmLicenseManager);
            }
        }

        openPlayerWithParameters(actor);
    }

    private void onDrmProvisioned(Actor actor) {
        ItvLog.d(TAG, actor.getTag() + "-onDrmProvisioned() - VO_OSMP_SRC_CB_DRM_PROVISION_FINISH, state: %s",
                actor.getPlayer() == null ? "null" : actor.getPlayer().getPlayerState());

    }

    /**
     * Opens asynchronously with auto-detected format, so success arrives later as the
     * open-finished event. A failed open call reaches onError only for return codes that
     * StopPlaybackErrors classifies as stopping playback.
     */
    private void openPlayerWithParameters(Actor actor) {
        ItvLog.d(TAG, actor.getTag() + "-openPlayerWithParameters-enter, state: %s",
                actor.getPlayer() == null ? "null" : actor.getPlayer().getPlayerState());

        setupOpenParameters(actor);

        VOOSMPType.VO_OSMP_SRC_FORMAT format = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
        VOOSMPType.VO_OSMP_SRC_FLAG flag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;

        String url = actor.getUrl();

        ItvLog.d(TAG, actor.getTag() + "-openPlayerWithParameters url: " + url);

        VOOSMPType.VO_OSMP_RETURN_CODE ret = actor.getPlayer().open(url, flag, format, actor.mOpenParameters);
        if(ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            if (StopPlaybackErrors.Companion.isStopPlaybackError(ret)) {
                onError(0, 0, ret.getValue(), 0);
            }
        }

        // For the main actor, the requested URL becomes the playing URL after the open call, and
        // isPlayerStopped is cleared so the next close runs. Analytics then gets the playing URL
        // with the content id and the device IP.
        if (actor.isMain()) {
            mPlayerVideoUrl = mRequestedVideoUrl;
            mRequestedVideoUrl = null;
            isPlayerStopped = false;

            if (analyticsEntriesContainer != null) {
                setAnalyticsEntryContentURl();
                analyticsEntriesContainer.setDeviceIP(StbManager.getIpAddress(mContext));
            }
        }

        ItvLog.d(TAG, actor.getTag() + "-openPlayerWithParameters-leave, state: %s",
                actor.getPlayer() == null ? "null" : actor.getPlayer().getPlayerState());
    }

    /**
     * Builds the license manager preferences: DRM_TYPE 2, and the license URL from protocol data,
     * with an empty string mapped to null. Request properties are set only for DRM proxy use, and
     * Authorization is removed from the map returned by getHeaderParams before it is used.
     */
    private HashMap<String, Object> getDrmLicenseManagerPreference(PlayableResource resource) {
        String licenseUrl  = (String) resource.getProtocolData("PROTOCOL_DATA_LICENSE_URL");
        HashMap<String, Object> map = new HashMap<>();
        map.put("DRM_TYPE", 2);

        if ("".equals(licenseUrl)) {
            map.put("LA_URL", null);
        } else {
            map.put("LA_URL", licenseUrl);
        }
        map.put("CUSTOM_DATA", null);
        map.put("LICENSE_RETRIEVER", null);
        if (useDrmProxy(resource)) {
            HashMap<String, String> headerParams = resource.getHeaderParams();
            headerParams.remove("Authorization");
            map.put("LA_REQUEST_PROPERTIES", headerParams);
        } else {
            map.put("LA_REQUEST_PROPERTIES", null);
        }
        return map;
    }

    /**
     * True only when the protocol data entry is present and is Boolean true.
     */
    private boolean useDrmProxy(PlayableResource resource) {
        return resource.getProtocolData("PROTOCOL_DATA_USE_DRM_PROXY") != null && (Boolean) resource.getProtocolData("PROTOCOL_DATA_USE_DRM_PROXY");
    }

    /**
     * True when the library the current protocol needs differs from the one set on the main
     * player, including before any main setup while selectedDRMLibrary is still null.
     */
    private boolean requestDRMLibraryChange() {
        boolean result;
        final String drmLibraryName = PlayableResource.Protocol.HLS.equals(mProtocol) ? CasIdProvider.getHLSDRMLibraryName() : CasIdProvider.getDASHDRMLibraryName();
        result = !drmLibraryName.equals(selectedDRMLibrary);
        return result;
    }

    private void setAnalyticsEntryContentURl() {
        if (analyticsEntriesContainer != null && videoDetails != null) {
            String contentUrl = String.format("%s (%s)", mPlayerVideoUrl, videoDetails.getContentId());
            analyticsEntriesContainer.setContentUrl(contentUrl);
        }
    }


    /**
     * True only on API levels above 26.
     */
    @Override
    public boolean canStopVideoOnActivityStop() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.O;
    }

    /**
     * Needs a main player, an open stream or a scheduled delayed start, no suspension, and a
     * playing or pending URL.
     */
    @Override
    public boolean isActive() {
        return mMainActor.getPlayer() != null && (!isPlayerStopped || isDelayedStartScheduled) && (!mIsSuspended) && (mPlayerVideoUrl != null || mRequestedVideoUrl != null);
    }

    @Override
    public boolean isBuffering() {
        return mAudioBufferStart || mVideoBufferStart;
    }

    @Override
    public void uninitPlayer() {
        ItvLog.d(TAG, "uninitPlayer");
        uninitPlayer(true, false);
    }

    /**
     * Applies the speed only when it changed; a main player is required.
     */
    @Override
    public void setPlaybackSpeed(float speed) {
        if (Float.compare(currentPlaybackSpeed, speed) != 0) {
            mMainActor.getPlayer().setAudioPlaybackSpeed(speed);
            currentPlaybackSpeed = speed;
        }
    }

    @Override
    public boolean supportsPlaybackSpeed() {
        return allowPlaybackSpeed;
    }

    @Override
    public void destroyPlayer() {
        ItvLog.d(TAG, "destroyPlayer");
        uninitPlayer(true, true);
    }

    /**
     * stopView closes streams and thumbnails through closePlayerStream. destroyPlayer also
     * destroys the native players and resets their DRM flags, so the next player gets DRM set
     * again. Analytics export and player features are torn down in both cases, and the error,
     * surface and suspension state are cleared.
     */
    private void uninitPlayer(final boolean stopView, final boolean destroyPlayer) {
        if (mMainActor.getPlayer() != null) {

            ItvLog.d(TAG, "main-uninitPlayer  stopView: " + stopView + ", destroyPlayer: " + destroyPlayer);

            if (stopView) {
                closePlayerStream();
            }

            if (appAnalyticsExport != null) {
                appAnalyticsExport.destroy();
            }
            destroyPlayerFeatures();
            if (destroyPlayer) {
                mMainActor.getPlayer().destroy();
                mMainActor.setPlayer(null);
                mMainActor.isDrmSet = false;
            }

            mIsSuspended = false;

            mErrorOccurred = false;
            mIsSurfaceSet = false;

            if (!ItvSession.getInstance().isMobileDevice()) {
                mIsMuted = false;
            }
        }

        // The player is marked stopped only after the teardown, so stopAndCloseMainPlayer inside
        // closePlayerStream still stops and closes a stream that is open.
        isPlayerStopped = true;

        // The back player is only destroyed here, never closed; its stream is closed by
        // closePlayerStream when stopView is set.
        if (mBackActor.isActive()) {

            ItvLog.d(TAG, "back-uninitPlayer  stopView: " + stopView + ", destroyPlayer: " + destroyPlayer);

            if (destroyPlayer) {
                mBackActor.getPlayer().destroy();
                mBackActor.setPlayer(null);
                mBackActor.isDrmSet = false;
            }
        }
    }

    @Override
    protected void onError(int playerErrorCode1, int playerErrorCode2) {
        onError(playerErrorCode1, playerErrorCode2, 0, 0);
    }

    /**
     * Detaches the main listener so that no further events arrive, then chooses between a retry
     * and a failure. There is one software-decoder retry for an unsupported codec, when the
     * decoder may be changed and AC3 is not preferred. There are up to three retries for the
     * download-failure code while online, and up to three for any other non-zero code. HTTP
     * statuses other than 0 and 403 block all retries.
     */
    private void onError(int playerErrorCode1, int playerErrorCode2, int playerErrorCodeValue, int httpStatus) {
        ItvLog.d(TAG, "onError()", new RuntimeException("what: " + playerErrorCode1 + ", extra: " + playerErrorCode2 + ", eventCode: " + playerErrorCodeValue));
        if (mMainActor.getPlayer() != null) {
            mMainActor.getPlayer().setOnEventListener(null);
        }
        mErrorOccurred = true;
        boolean shouldRetry = false;
        // Only these errors need the player to be recreated
        isLastErrorRequiringRecreationOfPlayer = (playerErrorCode1 == VMX_BAD_REPLY || playerErrorCode1 == VMX_BAD_VERIFY_CERTIFICATE_CHAIN || playerErrorCode1 == VMX_GENERAL_ERROR) && playerErrorCodeValue == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL.getValue();
        ItvLog.d(TAG, "isLastErrorRequiringRecreationOfPlayer: " + isLastErrorRequiringRecreationOfPlayer);
        int lanErrorCode = 0;
        if(!preventPlayerRetry(httpStatus)) {
            // 99990: unsupported codec
            if ( playerErrorCode1 == 99990
                    && ItvSession.getInstance().canChangePlayerDecoder()
                    && !isAC3Preferred()
                    && retryPlaybackCounter == 0
                    && !retryWithSWDecoder) {
                retryPlaybackCounter++;
                if (!resetHWDecoder) {
                    ItvSession.getInstance().setSoftwareDecoderEnabled(true, true);
                }
                retryWithSWDecoder = true;
                shouldRetry = true;
                ItvLog.d(TAG, "Retry playback with software decoder.");
            } else if(playerErrorCode1 == VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT_STREAMING_DOWNLOADFAIL.getValue()) {
                // do not retry if there is no internet connection
                ItvLog.d(TAG, "Show internet error on download fail.");
                boolean isConnected = SharedUtils.isConnectedToInternet(mContext);
                if (isConnected && retryPlaybackCounter < 3) {
                    ItvLog.d(TAG, "DOWNLOADFAIL, Retry playback - " + retryPlaybackCounter + ".");
                    retryPlaybackCounter++;
                    shouldRetry = true;
                }

                if(!isConnected) {
                    lanErrorCode = 49; // no network connection
                } else {
                    lanErrorCode = 50; // unable to connect to the server
                }

            } else if (playerErrorCode1 != 0 && retryPlaybackCounter < 3) {
                retryPlaybackCounter++;
                ItvLog.d(TAG, "Retry playback - " + retryPlaybackCounter + ".");
                shouldRetry = true;
            }
        }

        // The delay is the retry counter times 1000 ms, capped at mRetryDelayMaxMillis, so the
        // second retry waits 2000 ms. Without a retry, the counters reset and the base class
        // receives code 49 or 50 in place of the player code for download failures.
        if (shouldRetry) {
            long delay = Math.min(retryPlaybackCounter * 1000L, mRetryDelayMaxMillis);
            retryPlayback(delay);
        } else {
            retryPlaybackCounter = 0;
            retryWithSWDecoder = false;

            // A zero event code, as from the two-argument onError, leaves the previously stored
            // codes untouched.
            if (playerErrorCodeValue != 0) {
                this.playbackErrorCodeValue = playerErrorCodeValue;
                this.playbackErrorAdditionalCode1 = playerErrorCode1;
                this.playbackErrorAdditionalCode2 = playerErrorCode2;
            }
            super.onError(lanErrorCode > 0 ? lanErrorCode : playerErrorCode1, playerErrorCode2);
        }
    }

    /**
     * Maps a ratio to a player ratio by open ranges: 1.0 gives 1:1, 1.33 gives 4:3, 1.78 gives
     * 16:9, 2.0 gives 2:1 and 2.35 gives the 2.33:1 mode. Any other non-zero ratio, such as 1.5 or
     * exactly 1.3, throws UnsupportedOperationException; 0 is ignored.
     */
    @Override
    public void setVideoAspectRatio(float videoAspectRatio) {
        super.setVideoAspectRatio(videoAspectRatio);
        if ((mMainActor.getPlayer() != null) && (videoAspectRatio != 0.0f)) {
            if (videoAspectRatio > 0.9f && videoAspectRatio < 1.1f) {
                mMainActor.getPlayer().setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_11);
            } else if (videoAspectRatio > 1.3f && videoAspectRatio < 1.4f) {
                mMainActor.getPlayer().setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_43);
            } else if (videoAspectRatio > 1.7f && videoAspectRatio < 1.8f) {
                mMainActor.getPlayer().setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_169);
            } else if (videoAspectRatio > 1.9f && videoAspectRatio < 2.1f) {
                mMainActor.getPlayer().setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_21);
            } else if (videoAspectRatio > 2.3f && videoAspectRatio < 2.4f) {
                mMainActor.getPlayer().setVideoAspectRatio(VO_OSMP_ASPECT_RATIO.VO_OSMP_RATIO_2331);
            } else {
                throw new UnsupportedOperationException("Unsupported video aspect ratio by TelviNex player: " + videoAspectRatio);
            }
        }
    }

    /**
     * Central setup path, run when there is a surface and a URL is requested or playing. It
     * recreates the player after a DRM error or a decoder change, creates and initialises missing
     * players, and attaches listeners and surfaces. Then, on a new surface or the first attach, it
     * resumes a suspended player or binds the surface and calls start. A null surface detaches the
     * surfaces without releasing the players.
     */
    @Override
    public void setVideoSurface(final Surface surface) {
        boolean hasNewSurface = surface != mSurface;
        mSurface = surface;
        if (mSurface != null && (!TextUtils.isEmpty(mRequestedVideoUrl) || !TextUtils.isEmpty(mPlayerVideoUrl))) {

            if(isLastErrorRequiringRecreationOfPlayer || lastPlaybackUsedSWDecoder != shouldUseSoftwareDecoder()) { // After a DRM error or a decoder type change
                // Recreate the player, keeping the playback data.
                isLastErrorRequiringRecreationOfPlayer = false;
                savePlaybackData();
                destroyPlayer();
                restoreSavedPlaybackData();
                lastPlaybackUsedSWDecoder = shouldUseSoftwareDecoder();
            }

            if (mMainActor.getPlayer() == null) {
                ItvLog.d(TAG, "setVideoSurface(): CREATE MAIN PLAYER");
                mMainActor.setPlayer(new VOCommonPlayerImpl());
                initPlayer(mMainActor);
            }

            mMainActor.getPlayer().setOnEventListener(mMainPlayerListener);

            // The back player is created only with secondary thumbnails enabled, and it always
            // renders to the back surface.
            if (!mBackActor.isActive() && mUseSecondaryThumbnails) {
                ItvLog.d(TAG, "setVideoSurface(): CREATE BACK PLAYER");
                mBackActor.setPlayer(new VOCommonPlayerImpl());
                initPlayer(mBackActor);
            }

            if (mBackActor.isActive()) {
                ItvLog.d(TAG, "setVideoSurface()-setup surface for back player");
                mBackActor.getPlayer().setOnEventListener(mBackPlayerListener);
                mBackActor.getPlayer().setSurface(getBackSurface());
            }

            ItvLog.d(TAG, "setVideoSurface() - use the surface view");
            mSurfaceView = getSurfaceView();
            setVideoAspectRatio(mVideoAspectRatio);
            ItvLog.d(TAG, String.format("setVideoSurface() hasNewSurface=%s, mIsSurfaceSet=%s, mIsSuspended=%s", hasNewSurface, mIsSurfaceSet, mIsSuspended));

            if (hasNewSurface || !mIsSurfaceSet) {
                if (mSurfaceView != null) {
                    // A suspended player resumes on the new view. If it is only opened it is
                    // started again, and the surface change is confirmed before bookmark tracking
                    // restarts.
                    if (mIsSuspended) {
                        ItvLog.d(TAG, "setVideoSurface()-resume mSurfaceView, mMainActor.getPlayer().resume(mSurfaceView) {1}");
                        mMainActor.getPlayer().resume(mSurfaceView);
                        if (mMainActor.getPlayer().getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                            ItvLog.d(TAG, "Call start() again due to VO_OSMP_STATE_OPENED state");
                            mMainActor.getPlayer().start();
                        }
                        mMainActor.getPlayer().setSurfaceChangeFinished();
                        mIsSuspended = false;
                        startBookmarkTracking();
                    } else if (hasNewSurface) {
                        ItvLog.d(TAG, "setVideoSurface()-resume mSurfaceView, mMainActor.getPlayer().resume(mSurfaceView) {2}");
                        mMainActor.getPlayer().resume(mSurfaceView);
                    }
                } else {
                    // Without a surface view, the raw surface is bound to the main player
                    // directly.
                    ItvLog.d(TAG, "setVideoSurface()-setup surface for main player");
                    mMainActor.getPlayer().setSurface(mSurface);
                }

                mIsSurfaceSet = true;

                // start and event 0 follow every attach, including the first one.
                start();
                notifyListener(0);
            }

        } else if (mSurface == null && mIsSurfaceSet) {
            // Clears either the stored view or the main player's surface, and then the back
            // player's surface; the players themselves stay alive.
            ItvLog.d(TAG, "setVideoSurface, reset the surface, if needed");
            mIsSurfaceSet = false;

            if (mSurfaceView != null) {
                ItvLog.d(TAG, "setVideoSurface-nullify: mSurfaceView = null");
                mSurfaceView = null;
            } else if (mMainActor.getPlayer() != null) {
                ItvLog.d(TAG, "setVideoSurface-reset player surface: mMainActor.getPlayer().setSurface(null)");
                mMainActor.getPlayer().setSurface(null);
            }

            if (mBackActor.isActive()) {
                ItvLog.d(TAG, "setVideoSurface-reset player surface: mBackActor.getPlayer().setSurface(null)");
                mBackActor.getPlayer().setSurface(null);
            }
        }
    }

    /**
     * When active, the current position is saved as mPosition and as a bookmark if it is non-zero,
     * and the surfaces are dropped. Mode 3 stops the video and releases the tracking stream, with
     * playback data saved and restored around it. Any other mode suspends the native player once
     * and stops bookmark tracking until setVideoSurface resumes it.
     */
    @Override
    public void suspend(int mode) {
        if (mMainActor.getPlayer() == null) return;

        if (isActive()) {
            ItvLog.d(TAG, "suspend-nullify mSurface and mSurfaceView");
            long position = getCurrentPosition();
            mSurface = null;
            mSurfaceView = null;

            if (position != 0) {
                mPosition = position;
                setBookmark(position);
            }
        }

        if (mode == 3) {
            ItvLog.d(TAG, "suspend-stopping the player");
            savePlaybackData();
            stopVideo();
            releaseStream();
            restoreSavedPlaybackData();
        } else if (!mIsSuspended) {
            ItvLog.d(TAG, "suspend-suspending the player");
            mIsSuspended = true;
            mMainActor.getPlayer().suspend(false);
            stopBookmarkTracking();
        }
    }

    @Override
    public void setVolume(float volume) {
        if (mMainActor.getPlayer() != null) {
            mMainActor.getPlayer().setVolume(volume);
        }
    }

    /**
     * Touches the tracking manager only when it already exists; an InstantiationException is
     * logged.
     */
    private void releaseStream() {
        if (TrackingDataManager.isInstantiated()) {
            try {
                TrackingDataManager.getInstance().releaseStream();
            } catch (InstantiationException ignore) {
                ItvLog.d(TAG, "Unable to releaseStream", ignore);
            }
        }
    }

    /***************************************** START THUMBNAIL LOGIC *****************************************/

    private Actor mThumbnailActor;
    /**
     * Thumbnail session state. The handler receives native thumbnail events, the requester decides
     * which positions to ask for, the display controller shows results, and the store holds
     * results for the current content id. closeThumbnailSession clears the requester and handler,
     * and mThumbnailActor names the player that feeds them.
     */
    private EmbeddedThumbnailHandler mThumbnailHandler;
    private ThumbnailRequester mThumbnailRequester;
    private ThumbnailDisplayController mThumbnailDisplayController;
    private ThumbnailStore mThumbnailStore;

    private void onThumbnailsRequestUpdate(Object object) {
        if (mThumbnailHandler != null) {
            mThumbnailHandler.onUpdated(object);
        }
    }

    /**
     * Only the FAILED result counts as a failure; every other status is passed on as success.
     */
    private void onThumbnailsRequestFinished(Actor actor, int status, int thumbNailID) {
        if (mThumbnailHandler != null) {
            boolean isSuccess = true;

            VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT result = VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.valueOf(status);

            if (result == VOCommonPlayerListener.VO_OSMP_THUMBNAILS_REQUEST_RESULT.VO_OSMP_THUMBNAILS_REQUEST_FAILED) {
                isSuccess = false;
            }

            if (!isSuccess) {
                ItvLog.e(TAG, actor.getTag() + "-Failed to download video thumbnails!");
            }

            mThumbnailHandler.onThumbnailRequestFinished(isSuccess, thumbNailID);
        }
    }

    /**
     * Sends a MEDIUM report for the listed callback events, tagged with the actor and the player
     * version; a license failure is raised to HIGH. Other events are not reported.
     */
    private void processLogglyError(String tag, VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID error, int errorCode) {
        if (error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_FAIL ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_ERROR ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_NOT_SECURE ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_CODEC_NOT_SUPPORT ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_AUDIO_RENDER_FAIL ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_TIMEOUT ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_NOT_APPLICABLE_MEDIA ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DRM_WARNING ||
                error == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL
                ) {
            LogglyModel logglyModel = LogglyModel.forPlayer(tag + ":" + getPlayerVersion(), getDrmVersion(), sessionDataManager,
                    mVideo, getVideoUrlForReporting(), "" + errorCode, error.toString(), "MEDIUM", null);
            if (error == VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_LICENSE_FAIL) {
                logglyModel.error.level = "HIGH";
            }
            logglyClient.send(logglyModel);
        }
    }

    /**
     * Reports playlist errors of the listed IO and DRM types together with the playlist error
     * code; other types are not sent.
     */
    private void processLogglyError(VO_OSMP_STREAMING_ERROR_TYPE error, int errorCode) {
        if (error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_CONNECTION_FAIL ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_RESPONSE_TOOLARGE ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_GET_RESPONSE_TIMEOUT ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_READ_DATA_ERROR ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_OUT_OF_MEMORY ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_REDIRECT_BAD_URL ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_REDIRECT_URL_MISSING ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_DNS_ERROR ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_IO_HTTP_ERROR ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_NOT_SUPPORTED ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_NO_SDK_LICENSE ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_HANDLE_NULL_POINTER ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_VIDEO_OUTPUT_FORBIDDEN ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_INIT_FAIL ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_KEY_FAIL ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_DECRYPT_FAIL ||
                error == VO_OSMP_STREAMING_ERROR_TYPE.VO_OSMP_STREAMING_DRM_UNINIT_FAIL) {
            LogglyModel logglyModel = LogglyModel.forPlayer(getPlayerVersion(), getDrmVersion(), sessionDataManager,
                    mVideo, getVideoUrlForReporting(), "" + errorCode, error.toString(), "MEDIUM", null);
            logglyClient.send(logglyModel);
        }
    }

    /**
     * Reports selected return codes from init, setup steps and start, with code 0 and the caller's
     * tag. Success and other codes are not sent.
     */
    private void processLogglyError(VOOSMPType.VO_OSMP_RETURN_CODE error, String tag) {
        if (error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_OUTMEMORY ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_HTTPS_CA_FAIL ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_PLAYMODE_UNSUPPORT ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_ERROR_DATA ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL ||
                error == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_PLAYLIST_DOWNLOAD_FAIL) {
            LogglyModel logglyModel = LogglyModel.forPlayer(getPlayerVersion(), getDrmVersion(), sessionDataManager, mVideo, getVideoUrlForReporting(), "0", error.toString(), "MEDIUM", tag);
            logglyClient.send(logglyModel);
        }

    }

    /**
     * Sets the CAS server as the verification string once per native player; isDrmSet is cleared
     * only when that player is destroyed.
     */
    private void initHlsDrm(Actor actor) {
        ItvLog.d(TAG, actor.getTag() +"-initHlsDrm-enter");

        if (actor.isDrmSet) {
            ItvLog.d(TAG, actor.getTag() +"-DRM is already set");
            return;
        }
        ItvLog.d(TAG, actor.getTag() + "-setting up DRM");

        VOOSMPVerificationInfo verificationINFO = new VOOSMPVerificationInfo();
        verificationINFO.setDataFlag(1);
        verificationINFO.setVerificationString(ItvEdgeManager.CAS_SERVER);
        actor.getPlayer().setDRMVerificationInfo(verificationINFO);
        actor.isDrmSet = true;

    }

    /**
     * Writes only when the level is below Log.DEBUG, such as the 0 passed by onErrorEvent. A
     * second line adds fields from chunk, sample or playlist objects when the event carries one.
     */
    private void logEvent(String actorTag, int androidLogLevel, VO_OSMP_CB_EVENT_ID id, int arg1, int arg2, Object obj) {
        if (androidLogLevel < Log.DEBUG) {
            String event = String.format(Locale.ROOT, "%s-VO_Event %s (name: %s) (value: 0x%X) (param1: %s) (param2: %d), (object: %s)",
                    actorTag,
                    mEnablePlayerListener ? "" : "IGNORED",
                    id.name(), id.getValue(), paramToString(id, arg1), arg2, obj);


            ItvLog.log(androidLogLevel, TAG, event, null);
            String extra = null;

            if(obj instanceof VOOSMPChunkInfo) {
                VOOSMPChunkInfo info = (VOOSMPChunkInfo) obj;
                extra = String.format(Locale.ROOT, "VO_Event %s (info.errorCode: %d) (info.url: %s)", id.name(), info.getErrorCode(), info.getURL());

            } else if(obj instanceof voOSChunkInfo) {
                voOSChunkInfo chunk = (voOSChunkInfo) obj;
                extra = String.format(Locale.ROOT, "VO_Event %s (info.PeriodSequenceNumber: %d) (info.url: %s) (info.startTime: %d) (info.duration: %d)",
                        id.name(),
                        chunk.PeriodSequenceNumber(),
                        chunk.Url(),
                        chunk.StartTime(),
                        chunk.Duration());

            } else if(obj instanceof VOOSMPPlaylistData) {
                VOOSMPPlaylistData playList = (VOOSMPPlaylistData) obj;
                extra = String.format(Locale.ROOT, "VO_Event %s (playList.errorType: %s) (playList.errorCode: %d) (playlistType: %s) (url: %s) (newUrl: %s)",
                        id.name(),
                        playList.getErrorType(),
                        playList.getErrorCode(),
                        playList.getPlaylistType(),
                        playList.getUrl(),
                        playList.getNewUrl());

            } else if(obj instanceof voOSChunkSample) {
                voOSChunkSample chunk = (voOSChunkSample) obj;
                extra = String.format(Locale.ROOT, "VO_Event %s (chunk.periodSequenceNumber: %d) (chunk.startTime: %d) (chunk.sampleTime: %d)",
                        id.name(),
                        chunk.getPeriodSequenceNumber(),
                        chunk.getChunkStartTime(),
                        chunk.getSampleTime());

            }

            if(extra != null) {
                ItvLog.log(androidLogLevel, TAG, extra, null);
            }
        }
    }



    /**
     * For the three adaptive streaming events, the parameter is shown as the enum name followed by
     * its value in brackets; for any other event, only the number is shown.
     */
    private static String paramToString(VO_OSMP_CB_EVENT_ID id, int param) {
        final Enum value;
        switch(id) {
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                value = VO_OSMP_SRC_ADAPTIVE_STREAMING_ERROR_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING:
                value = VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT.valueOf(param);
                break;
            case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO:
                value = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.valueOf(param);
                break;
            default:
                return String.valueOf(param);
        }

        return String.format(Locale.ROOT, "%s(%d)", value, param);
    }

    /**
     * Reads a raw resource through LayoutUtils.getFromStream and trims it; a null result becomes
     * an empty string.
     */
    private String getLicenseKey(int resId) {
        final Resources resources = mContext.getResources();
        String result = LayoutUtils.getFromStream(mContext, resources.openRawResource(resId), 31);
        return result == null ? "" : result.trim();
    }

    /**
     * Without a main player, only the prefix is returned.
     */
    @Override
    public String getPlayerVersion() {
        if (mMainActor.getPlayer() == null) {
            return "VO";
        } else {
            return "VO " + mMainActor.getPlayer().getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK);
        }
    }

    @Override
    public String getDrmVersion() {
        if (mMainActor.getPlayer() == null) {
            return null;
        } else {
            return mMainActor.getPlayer().getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_DRM_VENDOR_A);
        }
    }

    /**
     * After the base dispatch, event 3 also starts thumbnail setup in onMainPlayerStart. Events 3
     * and 10 then resign an existing thumbnail display; all other events return early.
     */
    @Override
    protected void notifyListenerOnMainThread(int event, int arg1, int arg2) {
        super.notifyListenerOnMainThread(event, arg1, arg2);

        switch (event) {
            case 3:
                onMainPlayerStart();
                break;
            case 10:
                break;
            default:
                return;
        }

        if (mThumbnailDisplayController != null) mThumbnailDisplayController.resignActive();
    }

    /**
     * Chooses the thumbnail source. It is the main player when no back player is needed, and the
     * back player with the same resource for restart streams. Otherwise it is the back player with
     * a secondary resource fetched after a delay, and only when trick play is allowed and a
     * promise exists.
     */
    private void onMainPlayerStart() {
        ItvLog.d(TAG, " * onMainPlayerStart()");
        if (!needBackPlayer()) {
            ItvLog.d(TAG, " * onMainPlayerStart() back player is not used, request thumbnails through main player");
            mThumbnailActor = mMainActor;
            requestThumbnails();
        } else {
            if (isRestartTvStream()) {
                ItvLog.d(TAG, " * onMainPlayerStart(), start the back player now with the restart stream");
                mBackActor.start(mPlayableResource);
            } else {
                ItvLog.d(TAG, " * onMainPlayerStart() back player will be used for thumbnails, isTrickPlayAllowed: %s", isTrickPlayAllowed());

                // * Load secondary resource now
                clearSecondaryRequest();
                // clearSecondaryRequest above resets the attempt count and removes pending runs,
                // so each main start gets a fresh set of attempts.
                if (isTrickPlayAllowed() && mSecondaryResourcePromise != null) {
                    ItvLog.d(TAG, "main-onMainPlayerStart(): ask for the secondary resource: " + mSecondaryResourcePromise);
                    tryNextSecondaryRequest();
                }
            }
        }
    }

    private void clearSecondaryRequest() {
        ItvLog.d(TAG, "clearSecondaryRequest");
        mSecondaryRequestTryCount = 0;
        mainHandler.removeCallbacks(secondaryResourceRunnable);
    }

    /**
     * Schedules the secondary request on the main handler. The first attempt for a URL that is not
     * the same one again waits 2000 ms; any other attempt waits 20000 ms. At most three are made.
     * Example: counts 0, 1 and 2 wait 2 s, 20 s and 20 s, and the fourth call gives up.
     */
    private void tryNextSecondaryRequest() {
        if (mSecondaryRequestTryCount < SECONDARY_REQUEST_MAX_COUNT) {
            long delay = !mSameUrlIsRequested && mSecondaryRequestTryCount <= 0 ? SECONDARY_RESOURCE_SHORT_DELAY : SECONDARY_RESOURCE_LONG_DELAY;
            ItvLog.d(TAG, "tryNextSecondaryRequest, mSameUrlIsRequested: %s, count: %d, delay: %d",
                    mSameUrlIsRequested,
                    mSecondaryRequestTryCount,
                    delay);
            mainHandler.postDelayed(secondaryResourceRunnable, delay);
            mSecondaryRequestTryCount++;
        } else {
            ItvLog.d(TAG, "tryNextSecondaryRequest - give up");
        }
    }

    /**
     * Requires an open thumbnail session, since mThumbnailHandler is null otherwise.
     */
    @Override
    public byte[][] getThumbnailsData() {
        return mThumbnailHandler.getThumbnailsData();
    }

    @Override
    public void setSeekData(SeekData data) {
        super.setSeekData(data);
    }


    /**
     * Created once. If no main player exists yet, one is created and initialised after
     * ensureSession, without any surface.
     */
    @Override
    public PlayerContentDownloader getPlayerContentDownloader() {
        if (playerContentDownloader == null) {
            if (mMainActor.getPlayer() == null) {
                ItvLog.d(TAG, "getPlayerContentDownloader(): CREATE MEDIA PLAYER");
                mMainActor.setPlayer(new VOCommonPlayerImpl());
                ensureSession();
                initPlayer(mMainActor);
            }
            playerContentDownloader = new PlayerContentDownloaderImpl(mContext, logglyClient, this, sessionDataManager);

        }
        return playerContentDownloader;
    }

    @Override
    public void onUserSeekStarted() {
        super.onUserSeekStarted();

        if (mThumbnailDisplayController != null) {
            ItvLog.d(TAG, "mThumbnailDisplayController.onStartTrackingTouch");
            mThumbnailDisplayController.onStartTrackingTouch();
        }
    }

    /**
     * The requester hears about the new position only when the display controller exists and did
     * not handle the position itself.
     */
    @Override
    public void onUserSeekPositionChanged(long position) {
        if (mThumbnailDisplayController != null && !mThumbnailDisplayController.onUserSeekPositionChanged(position)) {
            ItvLog.d(TAG, "mThumbnailDisplayController.onUserSeekPositionChanged: " + position);
            if (mThumbnailRequester != null) {
                mThumbnailRequester.onProgressChanged(position);
            }
        }
    }

    @Override
    public void onUserSeekFinished(boolean seekDone) {
        super.onUserSeekFinished(seekDone);

        if (mThumbnailDisplayController != null) {
            ItvLog.d(TAG, "mThumbnailDisplayController.onStopTrackingTouch");
            mThumbnailDisplayController.onStopTrackingTouch();
        }
    }

    @Override
    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        super.setAnalyticsListener(analyticsListener);
        if (analyticsEntriesContainer != null) {
            analyticsEntriesContainer.setAnalyticsListener(analyticsListener);
        }
    }

    /**
     * Refreshes the analytics content URL with the new content id.
     */
    @Override
    public void setDetailsObject(CommonInfo videoDetails) {
        ItvLog.d(TAG, " * setDetailsObject() for content id: %s", videoDetails.getContentId());
        super.setDetailsObject(videoDetails);
        setAnalyticsEntryContentURl();
    }

    @Override
    public void resetAnalytics() {
        super.resetAnalytics();
        if(analyticsEntriesContainer != null) {
            analyticsEntriesContainer.reset();
        }
    }

    /**
     * True during a software-decoder retry or when software decoding is enabled for the session.
     * setVideoSurface compares it with lastPlaybackUsedSWDecoder.
     */
    private boolean shouldUseSoftwareDecoder() {
        return retryWithSWDecoder || ItvSession.getInstance().isSoftwareDecoderEnabled();
    }

    /**
     * True for event 11, sent on audio render start, or for event 2, sent on video render start,
     * once audio has rendered.
     */
    @Override
    protected boolean shouldCallCheckPreferredLanguage(int playCondition) {
        if (11 == playCondition || (2 == playCondition && mIsAudioRenderStarted)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onTuneFinished(long tuneTime) {
        super.onTuneFinished(tuneTime);

        printVideoProperty("onTuneFinished");
    }


    /**
     * Logs the playing video track's properties only when the player is open, playing or paused.
     */
    private void printVideoProperty(String lifecycleName) {
        VOCommonPlayer player = mMainActor.getPlayer();

        if (player != null) {
            String tag = "printVideoProperty{" + lifecycleName + "}";
            VOOSMPType.VO_OSMP_STATE playerState = player.getPlayerState();
            ItvLog.d(TAG, tag + ", getPlayerState = " + playerState);

            if (playerState == VO_OSMP_STATE.VO_OSMP_STATE_OPENED || playerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING ||
                    playerState == VO_OSMP_STATE.VO_OSMP_STATE_PAUSED) {

                int currentVideoStream = player.getPlayingAsset().getVideoIndex();
                VOOSMPAssetProperty videoProperty = player.getVideoProperty(currentVideoStream);

                ItvLog.d(TAG, tag + ", getVideoCount = " + player.getVideoCount());
                ItvLog.d(TAG, tag + ", videoProperty = " + getAssetPropertySting(videoProperty));
            }
        }
    }

    private String getAssetPropertySting(VOOSMPAssetProperty property) {
        StringBuilder logBuilder = new StringBuilder();

        for (int it = 0; it < property.getPropertyCount(); it++) {
            logBuilder.append("(").append(it)
                    .append(": ").append(property.getKey(it))
                    .append(": ").append(property.getValue(it))
                    .append(") ");
        }

        return logBuilder.toString();
    }

    private void printCurrentAudioIndex() {
    }

    private void printSubtitles() {
    }

    private boolean isThumbnailSessionOpen() {
        return mThumbnailRequester != null;
    }

    /**
     * Requests from the main player also need a play mode that allows thumbnails and enough memory
     * for the duration. Every source needs trick play, the thumbnail config and a chosen actor. A
     * session opens only when needThumbnailSession finds none open, so repeated calls do not open
     * a second one.
     */
    private void requestThumbnails() {
        ItvLog.d(TAG, "requestThumbnails()-enter play mode: %s, isTrickPlayAllowed: %s, configUseThumbs: %s, (mThumbnailActor==null): %s ", getMode(), isTrickPlayAllowed(), configUseThumbs, mThumbnailActor == null);

        ItvLog.d(TAG, "requestThumbnails() from %s player", isThumbnailFromBack() ? "back" : "main");
        if (isThumbnailFromMain()) {
            if (!shouldRequestThumbnails()) {
                ItvLog.d(TAG, "requestThumbnails() skipped for playMode: %s.", getMode());
                return;
            }

            if (!canShowThumbnailsForMemoryAndDuration()) {
                ItvLog.d(TAG, "requestThumbnails() skipped because of low memory and long duration");
                return;
            }
        }

        if (!isTrickPlayAllowed() || !configUseThumbs || mThumbnailActor == null) {
            ItvLog.d(TAG, "requestThumbnails() is not allowed");
            return;
        }

        if (needThumbnailSession()) {
            openThumbnailSession();
        }
    }

    /**
     * The back player is used only for live or restart streams, and only when secondary thumbnails
     * are on.
     */
    private boolean needBackPlayer() {
        boolean needBackPlayer = mUseSecondaryThumbnails
                && (isLiveTv() || isRestartTvStream());
        ItvLog.d(TAG, " * needBackPlayer: %s", needBackPlayer);
        return needBackPlayer;
    }

    /**
     * Requires seek data and a thumbnail actor with a player. For the same content the store is
     * reset and reused; otherwise a new store is built from the seek positions. The requester type
     * depends on the source: linear or adaptive for a live main stream, finite for other main
     * streams, and dynamic range with the store for the back player. Requesting starts last, after
     * all result listeners are registered.
     */
    private void openThumbnailSession() {
        ItvLog.d(TAG, " * openThumbnailSession for content id: %s", mRequestedContentId);

        ItvLog.d(TAG, " * SeekData (thumb) pos: %d, totdur: %d(s)/%s, int: %d, mode: %s, padIn: %d, padOut: %d",
                mSeekData.positions.length,
                mSeekData.totalDuration / 1000,
                PlaybackUtils.formatMillis(mSeekData.totalDuration),
                mSeekData.seekIntervalMillis,
                mSeekData.playMode,
                mSeekData.padIn,
                mSeekData.padOut);

        mMainActor.printStreamInfo();
        mBackActor.printStreamInfo();

        if (isSameThumbnailContent()) {
            ItvLog.d(TAG, " *** openThumbnailSession() - SAME CONTENT");
            if (mThumbnailStore != null) {
                mThumbnailStore.reset();
            }

        } else {
            mThumbnailContentId = mRequestedContentId;
            mThumbnailStore = null;
            ItvLog.d(TAG, " *** openThumbnailSession() - NEW CONTENT");
        }

        if (mThumbnailStore == null) {
            mThumbnailStore = new ThumbnailStore(mSeekData.positions);
        }

        mThumbnailStore.printState();

        if (mThumbnailActor.isMain()) {
            if (mThumbnailActor.getPlayer().isLiveStreaming()) {
                if (requestThumbnailsFromStart) {
                    mThumbnailRequester = new LinearThumbnailRequester(mThumbnailActor.getPlayer(),
                            this,
                            mSeekData);
                } else {
                    mThumbnailRequester = new AdaptiveThumbnailRequester(mThumbnailActor.getPlayer(),
                            this,
                            mSeekData);
                }
            } else {
                mThumbnailRequester = new FiniteThumbnailRequester(mThumbnailActor.getPlayer(),
                        this,
                        mSeekData);
            }
        } else {
            mThumbnailRequester =
                    new DynamicRangeThumbnailRequester(mThumbnailActor.getPlayer(),
                            this,
                            mSeekData,
                            mBackActor,
                            mThumbnailStore);
        }

        mThumbnailHandler = new EmbeddedThumbnailHandler(mContext,
                mSeekData,
                mThumbnailActor.getPlayer(),
                this,
                !mThumbnailActor.isMain(),
                mThumbnailStore);

        mThumbnailHandler.addRequestFinishListener(mThumbnailRequester);
        mThumbnailHandler.addRequestFinishListener(new ThumbnailRequestResultListener() {
            @Override
            public void onThumbnailRequestResultUpdated(int timestamp, byte[] bitmap) {
                if (mThumbnailListener != null) {
                    mThumbnailListener.thumbnailReceived(timestamp, bitmap);
                }
            }

            @Override
            public void onThumbnailRequestResultFinished(boolean allRequestsSent, long time) {
            }
        });

        View thumbnailDisplayView = getThumbnailView();
        if (thumbnailDisplayView instanceof ImageView) {
            mThumbnailDisplayController = new ThumbnailDisplayController(
                    thumbnailDisplayView.getContext(),
                    mSeekData,
                    mThumbnailHandler.getThumbnailsData(),
                    mThumbnailRequester
            );

            mThumbnailHandler.addRequestFinishListener(mThumbnailDisplayController);
            mThumbnailDisplayController.setThumbnailView((ImageView) thumbnailDisplayView);

            // If the user is already seeking when the session opens, the new controller starts
            // tracking at once.
            if (mIsTrackingUserSeek) {
                mThumbnailDisplayController.onStartTrackingTouch();
            }
        }

        mThumbnailRequester.request();
    }

    /**
     * Cancels and drops the requester and handler. The display controller is resigned and dropped
     * only when the content differs.
     */
    private void closeThumbnailSession() {
        if (mThumbnailRequester != null) {
            ItvLog.d(TAG, "closeThumbmailSession for content id: %s", mThumbnailContentId);
            mThumbnailRequester.cancel();
            mThumbnailRequester = null;
            mThumbnailHandler = null;
        }

        if (!isSameThumbnailContent()) {
            if (mThumbnailDisplayController != null) {
                ItvLog.d(TAG, "closeThumbmailSession, new content, destroy mThumbnailDisplayController");
                mThumbnailDisplayController.resignActive();
                mThumbnailDisplayController = null;
            }
        } else {
            ItvLog.d(TAG, "closeThumbmailSession, same content, KEEP mThumbnailDisplayController");
        }
    }


    /**
     * True only when no requester exists, seek data is set, the main player reports thumbnails
     * available, and the content id string is non-empty.
     */
    private boolean needThumbnailSession() {
        String contentId = mVideo == null ? "null" : mVideo.getContentId();
        String thumbnailsSize = getSeekData() == null ? "null" : "" + getSeekData().positions.length;
        boolean result = mThumbnailRequester == null && getSeekData() != null && isThumbnailAvailable() && !TextUtils.isEmpty(contentId);
        if (result) {
            ItvLog.d(TAG, "needThumbmailSession Yes");
        } else {
            ItvLog.d(TAG, "needThumbmailSession No");
        }
        return result;
    }

    private boolean isThumbnailAvailable() {
        return mMainActor.getPlayer() != null && mMainActor.getPlayer().isThumbnailAvailable();
    }

    /**
     * Formats the vendor prefix, the event value as eight hex digits, and the two player codes
     * when either is non-zero. Example: value 0x2A with codes 3 and 0 gives V0000002a (3, 0); with
     * both codes 0 it gives V0000002a.
     */
    @Override
    public String getPlayerErrorCode() {
        String additionalInfo = (playbackErrorAdditionalCode1 == 0 && playbackErrorAdditionalCode2 == 0) ? "" :
                String.format(" (%s, %s)", playbackErrorAdditionalCode1, playbackErrorAdditionalCode2);

        return String.format("%s%08x%s", PLAYER_VENDOR_IDENTIFICATOR, playbackErrorCodeValue, additionalInfo);
    }

    @Override
    protected void resetPlaybackErrorCode() {
        playbackErrorCodeValue = 0;
        playbackErrorAdditionalCode1 = 0;
        playbackErrorAdditionalCode2 = 0;
    }

    @Override
    public boolean hasPlaybackErrorCode() {
        return playbackErrorCodeValue != 0;
    }

    /**
     * Always true with secondary thumbnails. Otherwise it is false for live TV, or when memory and
     * duration forbid thumbnails; the restart clause lets every case through while
     * SHOW_THUMBNAILS_IN_RESTART is true.
     */
    @Override
    public boolean showThumbnails() {
        if (mUseSecondaryThumbnails) {
            return true;
        }
        return !isLiveTv() && canShowThumbnailsForMemoryAndDuration() && (!isRestartTvStream() || (isRestartTvStream() && SHOW_THUMBNAILS_IN_RESTART));
    }

    /**
     * Refuses only when memory is low and the duration is positive and either has no configured
     * limit (0) or exceeds the configured maximum. Example: maximum 3600 s with a 5400 s video
     * gives false, while 1800 s gives true. A duration of 0 always gives true.
     */
    private boolean canShowThumbnailsForMemoryAndDuration() {
        final long duration = getDuration() / 1000L;
        String tag = TAG;
        ItvLog.d(tag, "canShowThumbnailsForMemoryAndDuration(), system memory: %d, minimum memory: %d, maximum duration: %dsec, video duration: %dsec",
                SharedUtils.getSystemMemory(),
                ConfigSeekForwardRewind.getMinimumThumbnailMemory(),
                ConfigSeekForwardRewind.getMaximumDurationOnLowMemory(),
                duration);

        if (!ConfigSeekForwardRewind.hasEnoughMemory() && duration > 0
                && (ConfigSeekForwardRewind.getMaximumDurationOnLowMemory() == 0
                || duration > ConfigSeekForwardRewind.getMaximumDurationOnLowMemory())) {
            ItvLog.d(tag, "canShowThumbnailsForMemoryAndDuration() - NO");
            return false;
        }
        return true;
    }

    @Override
    public String getMediaMelon() {
        return null;
    }

    /**
     * Status 0, meaning none, and status 403 allow retries. Any other HTTP status, such as 404 or
     * 500, blocks them, so onError reports the failure at once.
     */
    @Override
    public boolean preventPlayerRetry(int httpStatus) {
        if(httpStatus == 0) {
            return false;
        }
        switch(httpStatus) {
            case /*FORBIDDEN*/403:
                return false;
            default:
                return true;
        }
    }
}
