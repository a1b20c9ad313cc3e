/*
 * Builds the on-screen mobile player on top of the base playback implementation. The constructor
 * inflates the player, binge, gradient, details, toolbar, error, parental and PiP-border views
 * into the parent layout, then installs a touch handler on relativeParent. That handler routes
 * taps, double taps, drags and swipes to controller toggling, double-tap seeking, PiP dragging and
 * channel zapping. setItvObject picks a PlayMode from the playable, stops any previous playable
 * and calls setVideo and then the subclass's setupSurface; the playing object is only created once
 * the surface callback posts surfaceCreatedRunnable. The NPLT fields (lastPausedContent,
 * currentNpltContent, lastPausedPosition, lastPlaybackPadout) are shared by pause, doResume,
 * onPlayComplete and NextProgramCallback, so a paused live channel resumes as restart TV and then
 * runs on into the next program.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.cast.ui.ThemedMediaRouteDialogFactory;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.FastForwardAndRewindOnboardingContext;
import com.vallenex.android.itvfusion.devices.shared.views.FastForwardAndRewindAnimator;
import com.vallenex.android.offline.DownloadManager;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.MinervaPlayerCallback;
import com.vallenex.android.playback.MinervaPlayerImpl;
import com.vallenex.android.playback.Track;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.concurrent.TimeUnit;

/**
 * hashClass returns MobilePlayer.class rather than the runtime subclass, so every concrete player
 * reports the same Singleton key. The class is abstract only because setupSurface must be supplied
 * by a subclass.
 */
public abstract class MobilePlayer extends MinervaPlayerImpl implements Singleton, MinervaPlayer {
    /**
     * Fixed jump in milliseconds for ff and rew. It is added to or subtracted from
     * getCurrentPosition and then clamped; for example, rew at 12000 ms lands on 0, not on -18000.
     */
    private static final int TRICKPLAY_INTERVAL = 30000;
    private static final String TAG = "MobilePlayer";
    private static final int PIP_SNAP_ANIMATION_DURATION = 200;
    private final HlsMediaController mController;
    private final PipController mPipController;
    protected SurfaceView m_svMain = null;
    protected SurfaceHolder m_shMain = null;
    private RelativeLayout mParent;
    private TextView mErrorMassageView;
    private LinearLayout mErrorView;
    private TextView mSwipeToUnlockView;
    private LinearLayout mParentalView;
    private View mCurtain;
    protected RelativeLayout relativeParent;
    protected RelativeLayout playerParent;
    private View watermarkView;
    protected Boolean mSurfaceCreated = false;
    private ProgressBar mBufferingView;
    private final PlayerGestureListener mPlayerGestureListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * Running double-tap forward offset in seconds, grown by fastForwardTimeInterval per accepted
     * tap. The animation callback multiplies it by 1000 when it finally seeks; fastRewindInterval
     * holds the matching negative offset.
     */
    private int fastForwardInterval = 0;
    private int fastForwardTimeInterval;
    private final int pipMarginRightDefault;
    private final int pipMarginBottomDefault;
    private final int toolbarHeight;
    /**
     * Time of the last tap that started or extended a seek animation. Double taps more than
     * FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL after it reset both offsets, and single taps
     * only extend the animation while inside that window.
     */
    private long fastForwardAndRewindLastTapTimestamp = 0;
    private int fastRewindInterval = 0;
    private int rewindTimeInterval;
    private boolean mResizePlayerViewOnVideoSizeChanged;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True until the first channel swipe after a new playable is set. That first swipe stops the
     * current playback with goFwd so the player view stays up; later swipes in the same burst only
     * forward the gesture.
     */
    private boolean isFirstSlide = true;
    /**
     * End time of the last pinch, or -1 when none is pending. onSwipe drops a swipe that arrives
     * within 500 ms of a pinch and clears this back to -1.
     */
    private long zoomEndTime = -1;
    private ConstraintLayout mDetails;
    private View mGradient;
    private FullScreenDetails fullScreenDetails;
    private Toolbar mToolbar;
    private TextView channelListNameView;
    private boolean isBingeAlreadyShown;
    private BingeController mBingeController;
    private final OnPlayerGestureListener mGestureListener;
    protected final SharedPreferences mPrefs;
    protected PlayerListener mListener;
    private PlayerManager mPlayerManager;
    /**
     * Playable waiting for a surface. setItvObject stores it, and surfaceCreatedRunnable turns it
     * into currentlyPlayingObject and then clears it, so a surface recreated later does not
     * restart playback tracking.
     */
    private Playable playableRequested;
    /**
     * Object whose playback is being tracked; pullPlayable builds its result from this. It stays
     * null between setItvObject and the surface runnable, and is cleared by stop unless
     * keepMePlayer is set.
     */
    private ItvPlayableObject currentlyPlayingObject;
    private PlayableResource currentPlayableResource;
    private final static int FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL = 1000;
    // onboarding progress: 0 reset, 1 scheduled, 2 info shown, 3 forward demo, 4 rewind demo, 5 demo done, 6 finished or skipped
    private FastForwardAndRewindOnboardingContext ffrOnboardingCtx =
            new FastForwardAndRewindOnboardingContext();
    private Handler fastForwardAndRewindHandler;
    private boolean isTablet;
    // episodes played in a row without user activity, against the binge autoplay limit
    private int consecutiveContentCount;
    /**
     * Drives both the onboarding demo and real double-tap seeking. The onboarding progress value
     * decides whether a finished animation starts the next demo step or commits the accumulated
     * seek.
     */
    private final FastForwardAndRewindAnimator.Callback fastForwardAndRewindAnimationCallback =
            new FastForwardAndRewindAnimator.Callback() {
                @Override
                public void onPreInit(FastForwardAndRewindAnimator animator) {
                }


                @Override
                public void onPreAttach(FastForwardAndRewindAnimator animator) {
                }

                @Override
                public void onAnimationFinished() {
                    // The forward demo has ended, so one onboarding display is counted now. After
                    // 500 ms the rewind demo runs, using the configured rewind step as a negative
                    // offset.
                    if (ffrOnboardingCtx.getProgress() == 3) {
                        storeFastForwardAndRewindOnboardingDisplayedCount();

                        fastForwardAndRewindHandler.postDelayed(() -> {
                            ffrOnboardingCtx.setProgress(4);
                            mController.playFastBackwardAnimation(-rewindTimeInterval);
                        }, 500);
                    } else if (ffrOnboardingCtx.getProgress() == 4) {
                        // The rewind demo has ended; after 2000 ms the info view is faded out over
                        // 500 ms and progress becomes 5.
                        fastForwardAndRewindHandler.postDelayed(() -> {
                            ffrOnboardingCtx.setProgress(5);
                            mController.hideOnboardingInfoView(500);
                        }, 2000);
                    } else {
                        // A real gesture ended: both offsets are summed, converted from seconds to
                        // milliseconds and clamped to [0, duration]. For example, position 60000
                        // with +30 and -10 gives 80000. The offsets and tap timestamp are reset
                        // before goTo so that the next double tap starts fresh.
                        int lastPosition = Math.max(0, (int)Math.min(
                                getCurrentPosition() +
                                        (fastForwardInterval + fastRewindInterval) * 1000,
                                getDuration()));
                        fastForwardInterval = 0;
                        fastRewindInterval = 0;
                        fastForwardAndRewindLastTapTimestamp = 0;
                        goTo(lastPosition);
                    }
                }
    };
    private boolean showChannelList;
    private long playerPausedPosition = 0;
    private int lastPausedPosition = 0;
    private CommonInfo lastPausedContent;
    private CommonInfo currentNpltContent;
    private Promise<TvAsset> nextProgramPromise;
    private Promise.AbstractCallback<TvAsset> nextProgramPromiseCallback;
    /**
     * Padout in seconds of the last playable handed to setItvObject. NextProgramCallback adds it
     * to the next program's padin to choose where that program starts, then zeroes it.
     */
    private int lastPlaybackPadout = 0;
    private boolean mIsPlayerLockedInLandscape;
    private boolean mIsPlayerLockedInPortrait;

    /**
     * Receives the program that follows the one that just ended in NPLT playback. That program
     * becomes currentNpltContent and is started through switchToRestart.
     */
    private class NextProgramCallback extends Promise.AbstractCallback<TvAsset> {

        @Override
        protected void onArrival(TvAsset asset) {
            currentNpltContent = asset;
            // For example, a next program with padin 120 after a playable with padout 300 starts
            // at 420 s. When padout is 0 the program starts at 0.
            int startFrom = (lastPlaybackPadout > 0) ? (getPadIn(asset) + lastPlaybackPadout) : 0;
            switchToRestart(startFrom, currentNpltContent);
            lastPlaybackPadout = 0;
        }

        @Override
        protected void onError(Exception cause) {
            ItvLog.d(TAG, "NextProgramCallback onError cause=" + cause);
        }
    }

    /**
     * Id of the playable that last reached its end. The seven-argument stop compares against it so
     * that a finished item keeps the zero position set in onPlayComplete instead of writing a
     * bookmark; setItvObject clears it for each new playable.
     */
    private String lastPlaybackCompletePlayableId = null;
    private final MinervaPlayerCallback mMobileListener = new MinervaPlayerCallback() {
        @Override
        public void onPlayComplete() {
            checkIsDownloadedWatchedContent();
            // Catch-up and restart playback continue into the next program when NPLT content is
            // pending; smart highlights are excluded. Every other mode, or the case with nothing
            // pending, ends the item.
            if ((mMode == PlayMode.CUTV && !(videoDetails instanceof ItvSmartHighlightObject)) || mMode == PlayMode.RESTART_TV) { // CUTV and Restart content should be continuous
                if (hasNpltContent()) {
                    playNextProgram();
                } else {
                    // The copy's position is reset to 0 and its id is recorded before the listener
                    // hears about it. onPlayerStop runs before hide and onFinish, so the stop
                    // event still sees the player state.
                    ItvPlayableObject i = pullPlayable();
                    if (i != null) {
                        i.setPosition(0);
                        lastPlaybackCompletePlayableId = i.getPlayableId();
                        if (null != mListener) {
                            onPlayerStop(true);
                            hide();
                            mListener.onFinish(i, mMode);
                        }
                    }
                }
            } else {
                ItvPlayableObject i = pullPlayable();
                if (i != null) {
                    i.setPosition(0);
                    lastPlaybackCompletePlayableId = i.getPlayableId();
                    if (null != mListener) {
                        onPlayerStop(true);
                        hide();
                        mListener.onFinish(i, mMode);
                    }
                }
            }
        }

        @Override
        public void onInfo(int what, int extra1, int extra2) {
            // Only info code 10 is acted on; it refreshes the seek bar. All other codes are
            // ignored here.
            if (what == 10) {
                mController.updateSeekBar();
            }
        }

        @Override
        public void onError(int what, int extra) {
            showErrorMessage(getPlayerErrorCodeMessage(), null);
        }
    };
    private long simulatedTouchTimestamp;

    /**
     * Construction order matters. relativeParent must exist before the touch listener is set, and
     * mGradient and channelListNameView must exist before initDetails hands them to
     * FullScreenDetails. The gesture callbacks reference mController, which is only assigned
     * later, but they run only on touch, after the constructor has finished.
     */
    public MobilePlayer(Context context, RelativeLayout parent, Promise.Holder playerExtensionHolder) {
        super(context);

        mContext = context;

        mParent = parent;

        // The context is cast to Activity, so constructing the player with a non-Activity context
        // throws ClassCastException.
        onAttach((Activity) context);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        fastForwardTimeInterval = mContext.getResources().getInteger(R.integer.fast_forward_time_interval);
        rewindTimeInterval = mContext.getResources().getInteger(R.integer.rewind_time_interval);
        pipMarginRightDefault = (int) mContext.getResources().getDimension(R.dimen.pip_window_margin_end);
        pipMarginBottomDefault = (int) mContext.getResources().getDimension(R.dimen.pip_window_margin_bottom);

        // Reads the theme's action bar height, defaulting to 0. It is used as a vertical bound
        // when dragging and snapping the PiP window.
        TypedArray attributes = mContext.getTheme().obtainStyledAttributes(new int[] {android.R.attr.actionBarSize});
        toolbarHeight = (int) attributes.getDimension(0, 0);
        ensureSession();


        initPlayerView();
        initBinge(context, playerExtensionHolder);

        mGestureListener = new OnPlayerGestureListener() {

            @Override
            public void onTouchDown(GestureLocation location) {
                if (isPipActive()) {
                    return;
                }
                // In fullscreen, any touch cancels a running onboarding demo. If the onboarding
                // was still allowed, the touch marks it finished so it is not scheduled later.
                if (isPlayerFullscreen()) {
                    if (ffrOnboardingCtx.isOnboardingInProgress()) {
                        abortOnboardingDemo();
                    } else if (ffrOnboardingCtx.isOnboardingAllowed()) {
                        ffrOnboardingCtx.setProgress(6);
                    }
                }
            }

            @Override
            public void onSingleTapUp(GestureLocation location) {
                if (isPipActive()) {
                    return;
                }
                handleFastForwardAndRewindSingleTap(location);
            }

            @Override
            public void onSingleTap(GestureLocation location) {
                if (isPipActive()) {
                    if (mPipController.isShown()) {
                        mPipController.hide();
                    } else {
                        mPipController.show();
                    }
                } else if (isActive() && !mController.isFastForwardAndRewindAnimationRunning()) {
                    // While the details overlay and the buffering spinner are both visible, the
                    // tap is ignored instead of toggling the controller.
                    if (fullScreenDetails.isVisible() && isBufferingVisible()) {
                        return;
                    }
                    if (mController.isShown()) {
                        hideController(true, true);
                    } else {
                        showController(true);
                    }
                }
            }

            @Override
            public void onDoubleTap(GestureLocation location) {
                if (isPipActive()) {
                    return;
                }

                if (!isActive()) {
                    return;
                }

                if (!isTrickPlayAllowed()) {
                    AppUtils.toastLongMessage(mParent, R.string.playback_msg_interaction_disabled);
                    return;
                }

                handleFastForwardAndRewindDoubleTap(location);
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
                // Marks a drag in progress so the touch listener can snap the PiP window on
                // ACTION_UP. Only in PiP does the drag move mParent, which follows the finger
                // within the margins and toolbar height.
                isScrolling = true;

                if (isPipActive()) {
                    mParent.setLayoutParams(UIUtils.getDragPositionLayoutParams(mParent, e2,
                            pipMarginBottomDefault, pipMarginRightDefault, toolbarHeight));
                }
            }

            @Override
            public void onGestureLeft() {

            }

            @Override
            public void onGestureRight() {

            }

            @Override
            public void onGestureUp() {
                if (isPipActive()) {
                    return;
                }

                onSwipe(View.FOCUS_UP);
            }

            @Override
            public void onGestureDown() {
                if (isPipActive()) {
                    return;
                }

                onSwipe(View.FOCUS_DOWN);
            }

            @Override
            public void onLongClick() {

            }
        };

        mPlayerGestureListener = new PlayerGestureListener(mGestureListener, mContext);
        mGestureDetector = new GestureDetector(mContext, mPlayerGestureListener);
        mScaleGestureDetector = new ScaleGestureDetector(mContext, onScaleGestureListener);

        // A visible binge panel is hidden by any touch and the touch counts as consumed, but the
        // gesture detector still sees it. Because of the short-circuit ||, the scale detector only
        // receives events that the gesture detector did not consume. Scrolling is enabled only
        // while PiP is active.
        relativeParent.setOnTouchListener((v, event) -> {
            boolean result = false;
            if (mBingeController != null && mBingeController.hide(true)) {
                result = true;
            }
            mPlayerGestureListener.setEnableScroll(isPipActive());

            if (isPipActive() && isScrolling && event.getAction() == MotionEvent.ACTION_UP) {
                onScrollEnd();
            }
            return result || mGestureDetector.onTouchEvent(event) || mScaleGestureDetector.onTouchEvent(event);
        });
        boolean castIntegrationEnabled = sessionDataManager.hasCastIntegration();
        initGradient();
        initCurtainView();
        initChannelListTitleView();
        initDetails(castIntegrationEnabled, playerExtensionHolder, channelListNameView);
        initToolBar(castIntegrationEnabled);
        initErrorView();
        initParentalView();

        // The controller and PiP controller are created after the overlay views, so their views
        // are added to mParent after those views.
        mController = new HlsMediaController(mContext, mParent);
        mPipController = new PipController(mContext, mParent, this);
        mController.setHlsPlayer(this);
        // All onboarding steps are posted to this main-thread handler, which lets
        // abortOnboardingDemo cancel every pending step with one removeCallbacksAndMessages(null).
        fastForwardAndRewindHandler = new Handler(Looper.getMainLooper());
        mController.setFastBackwardAnimationCallback(fastForwardAndRewindAnimationCallback);
        initPipBorderView();
        initBufferingView();

        try {
            // TrackingDataManager is created only once per process. A failure is logged and
            // construction continues.
            if (!TrackingDataManager.isInstantiated()) {
                TrackingDataManager.instantiate(mContext, mProvider, sessionDataManager,
                                                mEdgeManager, sessionDataManager.hasOldStreamManagement());
            }
        } catch (InstantiationException e) {
            ItvLog.e(TAG, "Failed to instantiate TrackingDataManager", e);
        }

        addPlayerListener(mMobileListener);
        mResizePlayerViewOnVideoSizeChanged = mContext.getResources().getBoolean(R.bool.setting_player_resize_view);
        isTablet = mContext.getResources().getBoolean(R.bool.tablet);
        // Tablets start locked to landscape and phones to portrait. The two setters below only
        // change these flags on phones, so tablets keep this default.
        mIsPlayerLockedInLandscape = isTablet;
        mIsPlayerLockedInPortrait = !isTablet;
    }

    public void setIsPlayerLockedInLandscape(boolean value) {
        if (!isTablet) {
            mIsPlayerLockedInLandscape = value;
        }
    }

    public boolean getIsPlayerLockedInLandscape() {
        return mIsPlayerLockedInLandscape;
    }

    public void setIsPlayerLockedInPortrait(boolean value) {
        if (!isTablet) {
            mIsPlayerLockedInPortrait = value;
        }
    }

    public boolean getIsPlayerLockedInPortrait() {
        return mIsPlayerLockedInPortrait;
    }

    /**
     * Handle the case when a program finishes playing normally (during NPLT) - fetches the next
     * program on the channel and switches to it.
     */
    private void playNextProgram() {
        // Requests the asset airing on the same channel at the ended program's end time;
        // NextProgramCallback then starts it. Nothing happens without an EPG manager or when the
        // NPLT content is not a TvProgram.
        EpgDataManager mgr = ItvSession.getInstance().getEpg();
        if (null == mgr) {
            return;
        }
        // Content paused while live takes precedence and becomes the current NPLT program. The
        // pause bookkeeping is cleared because playback has moved past it.
        if (lastPausedContent != null) {
            currentNpltContent = lastPausedContent;
        }
        lastPausedContent =  null;
        lastPausedPosition = 0;
        if (!(currentNpltContent instanceof TvProgram)) {
            return;
        }
        TvProgram program = ((TvProgram) currentNpltContent);
        nextProgramPromise = mgr.promiseTvAsset(program.getChannel(), program.getEndDateTime());
        nextProgramPromiseCallback = new NextProgramCallback();
        nextProgramPromise.subscribe(nextProgramPromiseCallback);
    }

    public boolean setItvObject(Playable itvObject, PlayableResource playableResource, boolean hardReset) {
        return setItvObject(itvObject, playableResource, hardReset, true);
    }

    /**
     * Returns true when a playable was given. A null playable stops the video and returns false.
     * autocancel decides whether a currently playing item is stopped first.
     */
    protected boolean setItvObject(Playable itvObject, PlayableResource playableResource, boolean hardReset,
            boolean autocancel) {
        currentPlayableResource = playableResource;
        isFirstSlide = true;
        if (itvObject != null) {
            lastPlaybackCompletePlayableId = null;
            showChannelList = false;
            // Playable positions are in seconds; mPosition is kept in milliseconds, so 95 becomes
            // 95000.
            mPosition = itvObject.getPosition() * 1000L;
            lastPlaybackPadout = itvObject.getPadout();
            switch (itvObject.getType()) {
                case ASSET:
                    mMode = PlayMode.VOD;
                    customizePlayerForVod(itvObject);
                    break;
                case TV_SCHEDULE:
                    // A scheduled program plays as restart TV if it is still airing or NPLT
                    // content is pending; otherwise it plays as catch-up.
                    if (((TvProgram) itvObject).isCurrentlyRunning() || hasNpltContent()) {
                        mMode = PlayMode.RESTART_TV;
                    } else {
                        mMode = PlayMode.CUTV;
                    }
                    break;
                case SINGLE_RECORDING:
                    mMode = PlayMode.RECORDING;
                    break;
                case TV_CHANNEL:
                    if (itvObject instanceof ItvSmartHighlightObject) {
                        ItvLog.d(TAG, "Playing Smart Highlight playable resource");
                        mMode = PlayMode.VOD;
                    } else {
                        mMode = PlayMode.LIVE;
                        showChannelList = true;
                        resetChannelLineupIfNeeded(((TvChannel) itvObject).getChannelId());
                    }
                    break;
                case TRAILER:
                    mMode = PlayMode.TRAILER;
                    break;
            }
            playableRequested = itvObject;
            // Each new playable resets the onboarding to 0 and allows the binge panel to appear
            // again.
            ffrOnboardingCtx.setProgress(0);
            isBingeAlreadyShown = false;

            if (autocancel && null != mListener) {
                // The previous item is stopped with goFwd=true, so stop does not re-enter
                // setItvObject with null, and with stopVideo set to hardReset. autocancel is then
                // passed to setVideo as false when something was stopped here, and as true when
                // nothing was playing.
                ItvPlayableObject prev = pullPlayable();
                if (prev != null) {
                    stop(prev, null, false, true, hardReset, false, false);
                    autocancel = false;
                } else {
                    autocancel = true;
                }

                mController.resetControls();
            }

            if (!isPipActive()) {
                getPlayerManager().hideStatusBar();

                if (itvObject instanceof ItvSmartHighlightObject) {
                    fullScreenDetails.showDetails(itvObject.getTitle(), ((ItvSmartHighlightObject) itvObject).getSelectedHighlightName());
                } else {
                    fullScreenDetails.showDetails(false, showChannelList);
                }
            }
        }
        if (itvObject != null) {
            setVideo(itvObject, playableResource, mMode, mPosition, autocancel, false, null);
            show();

            // When a new playable starts while already in PiP, the border, elevation and
            // background are added if they are not already shown.
            if (isPipActive() && pipBorderView.getVisibility() == View.GONE) {
                addPipLayoutElements();
            }

            setupSurface();
        } else {
            stopVideo();
        }
        return itvObject != null;
    }

    /**
     * Customize the player when playing Smart Highlights
     * */
    private void customizePlayerForSmartHighlights() {
        //hide info button for smart highlight
        mController.hideInfoButton(View.GONE);
        mController.hideMediaButton(View.VISIBLE);
        mController.hideRecordButton(View.GONE);
        mController.hideLiveButton();
        mController.enableSeekBar(true);
    }

    /**
     * Customize the player when playing VOD
     * */
    private void customizePlayerForVod(Playable itvObject){
        if (itvObject instanceof OfflineAssetObject) {
            mController.hideInfoButton(View.GONE);
        } else {
            mController.hideInfoButton(View.VISIBLE);
            mController.hideMediaButton(View.VISIBLE);
        }
    }

    @Override
    public ItvPlayableObject pullPlayable() {
        if (currentlyPlayingObject != null) {
            ItvPlayableObject obj = new ItvPlayableObject(currentlyPlayingObject);
            if (mMode != PlayMode.LIVE) {
                obj.setPosition((int) (getBookmarkPosition() / 1000));
            }
            obj.stopPlayback();
            return obj;
        }
        return null;
    }

    @Override
    public boolean isSeekEnabled(){
        return mMode != PlayMode.LIVE;
    }

    void showBingeView(BingeObject binge) {
        if (!isBingeAlreadyShown && mBingeController != null) {
            isBingeAlreadyShown = true;
            if (isPlayerFullscreen() && !mBingeController.isShown()) {
                hideController(true, false);
                mBingeController.showBinge(binge, getPlaybackCopy(), getRemainingTimeSeconds(), isUserIdle(), sessionDataManager);
            }
        }
    }

    @Override
    public boolean isActive() {
        // Counts as active from the moment a URL is requested, even before the player has taken
        // it.
        return mPlayerVideoUrl != null || mRequestedVideoUrl != null;
    }

    /**
     * After tuning, a pending overlay pause is reapplied and the audio, subtitle, restart/live and
     * record controls are rebuilt. The onboarding demo is scheduled 5 s later if it qualifies;
     * otherwise it is marked finished.
     */
    @Override
    protected void onTuneFinished(long bufferTimeMs){
        super.onTuneFinished(bufferTimeMs);
        mController.startWatchedStatusTracking();
        pauseOnRender();
        ItvPlayableObject obj = pullPlayable();
        if (mListener != null && obj != null) {
            // Start playback is reported only for a resumed stream, and then the duration in
            // seconds is set on the snapshot.
            if (isResumedStream()) {
                mListener.onStartPlayback(obj, mMode, isPlayerSessionTimeoutResume());
            }
            obj.setDuration((int) TimeUnit.MILLISECONDS.toSeconds(getDuration()));
        }
        setSubtitleStreamsInController();
        setAudioStreamsInController();
        showOrHideToggleRestartLiveBtn();
        showRecordBtn();
        if (shouldDisplayFastForwardAndRewindOnboarding()) {
            ffrOnboardingCtx.setProgress(1);
            fastForwardAndRewindHandler.postDelayed(this::displayFastForwardAndRewindOnboarding, 5000L);
        } else {
            ffrOnboardingCtx.setProgress(6);
        }

        fullScreenDetails.startAutoHideDetails();
    }

    @Override
    protected void logPlayerMessage(String message) {
        super.logPlayerMessage(message);
    }

    private boolean isPlayerFullscreen() {
        return mPlayerManager != null && mPlayerManager.isFullScreen();
    }

    private void initBufferingView() {
        mBufferingView = relativeParent.findViewById(R.id.buffering_view);
        // The spinner drawable is tinted with a multiply filter using the app colour.
        mBufferingView.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.progress_dialog_spinner_color), PorterDuff.Mode.MULTIPLY); // tints the progress spinner
    }

    private View pipBorderView;
    /**
     * Full-size border drawn over the player only in PiP. It starts hidden and is toggled by
     * add/removePipLayoutElements.
     */
    private void initPipBorderView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pipBorderView = new View(mContext);
        pipBorderView.setLayoutParams(params);
        pipBorderView.setBackground(mContext.getResources().getDrawable(R.drawable.pip_border));
        pipBorderView.setVisibility(View.GONE);
        mParent.addView(pipBorderView);
    }

    private void hideErrorAndParental() {
        mErrorView.setVisibility(View.GONE);
        mParentalView.setVisibility(View.GONE);
    }

    /**
     * Buffering hides the PiP controls and any error or parental message, so the spinner is never
     * shown over them.
     */
    protected void showBuffering() {
        mPipController.hide();
        hideErrorAndParental();
        mBufferingView.setVisibility(View.VISIBLE);
    }

    protected void hideBuffering() {
        mBufferingView.setVisibility(View.GONE);
    }

    private boolean isBufferingVisible() {
        return mBufferingView.getVisibility() == View.VISIBLE;
    }

    private void initPlayerView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without attaching, then added centred and full size so that the explicit layout
        // parameters are used.
        relativeParent = (RelativeLayout) inflater.inflate(R.layout.von_player, mParent, false);
        playerParent = relativeParent.findViewById(R.id.von_player_parent);
        watermarkView = relativeParent.findViewById(R.id.watermark_icon);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParent.addView(relativeParent, params);
    }

    private void initBinge(Context context, Promise.Holder holder) {
        LayoutInflater inflater = LayoutInflater.from(context);
        ConstraintLayout bingeLayout = (ConstraintLayout) inflater.inflate(R.layout.player_binge_view, mParent, false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bingeLayout.setLayoutParams(lp);
        bingeLayout.setVisibility(View.GONE);
        mParent.addView(bingeLayout);

        // Without binge support mBingeController stays null. Every later use checks for null, and
        // getBingePromise returns null in that case.
        if (sessionDataManager.isBingeEnabled()) {
            mBingeController = new BingeController(bingeLayout, ItvSession.getInstance().getImageManager(), sessionDataManager, holder);
        }
    }

    private void initGradient() {
        // The gradient covers the bottom half of the full-screen height and starts hidden;
        // FullScreenDetails receives it to control its visibility.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutUtils.getFullscreenHeight() / 2);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mGradient = new View(mContext);
        mGradient.setLayoutParams(lp);
        mGradient.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.fullscreen_gradient, mContext.getTheme()));
        mGradient.setVisibility(View.GONE);
        mParent.addView(mGradient);
    }

    private void initCurtainView() {
        mCurtain = relativeParent.findViewById(R.id.curtain);
    }

    private void initDetails(boolean castIntegrationEnabled, Promise.Holder holder, TextView channelListNameView) {
        RelativeLayout.LayoutParams detailsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Details sit above the player controls and, when the cast toolbar exists, below the
        // action bar so that they do not overlap it.
        detailsParams.addRule(RelativeLayout.ABOVE, R.id.player_controls);
        if (castIntegrationEnabled) {
            detailsParams.addRule(RelativeLayout.BELOW, R.id.player_action_bar);
        }

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mDetails = (ConstraintLayout) inflater.inflate(R.layout.details_overlay, mParent, false);

        mParent.addView(mDetails, detailsParams);

        fullScreenDetails = new FullScreenDetails(mContext, mDetails, mGradient, holder, sessionDataManager.getInfoProvider(), channelListNameView);
        fullScreenDetails.setCallbacks(new FullScreenDetails.Callbacks() {
            @Override
            public void onTitleVisibilityChanged(boolean visible) {
                CommonInfo info = fullScreenDetails.getCurrentDetails();
                // The watermark shows only while the title section is hidden and the content is
                // known and not VOD.
                boolean wmVisible = !visible && info != null && !(info instanceof VodAsset);
                watermarkView.setVisibility(wmVisible ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initToolBar(boolean castIntegrationEnabled) {
        if (castIntegrationEnabled) {
            mToolbar = (Toolbar) LayoutInflater.from(mContext).inflate(R.layout.fullscreen_toolbar, mParent, false);
            mToolbar.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
            if (mToolbar != null) {
                ((SharedMain)getActivity()).addCastButton(mToolbar.getMenu(), new ThemedMediaRouteDialogFactory(null, null,
                        ((SharedMain) getActivity()).getFullscreenDialogsOnDismissListener()
                ));
            }
            mParent.addView(mToolbar);
        }
    }

    private void initChannelListTitleView() {
        channelListNameView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.channel_list_title, mParent, false);
        channelListNameView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        mParent.addView(channelListNameView);
        channelListNameView.setVisibility(View.GONE);
    }
    private Button mDetailsButton;
    private void initErrorView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mErrorView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fullscreen_error_layout, mParent, false);
        mErrorView.setVisibility(View.GONE);
        mErrorMassageView = mErrorView.findViewById(R.id.error_massage);
        View mDismissButton = mErrorView.findViewById(R.id.dismiss_button);
        // Dismissing an error stops playback through stop(false).
        mDismissButton.setOnClickListener(view -> stop());
        mDetailsButton = mErrorView.findViewById(R.id.details_button);

        ImageView mImage = mErrorView.findViewById(R.id.error_image);
        Drawable drawable = new TextDrawable(mContext, String.valueOf(UIUtils.getCharFromHex("e9dc")), android.R.color.white, android.R.color.white);
        mImage.setImageDrawable(drawable);

        mParent.addView(mErrorView, lp);
    }

    private void initParentalView() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mParentalView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fullscreen_parental_layout, mParent, false);
        mParentalView.setVisibility(View.GONE);
        mSwipeToUnlockView = mParentalView.findViewById(R.id.unlock_massage);

        ImageView mRestrictedImage = mParentalView.findViewById(R.id.restricted_image);
        Drawable drawable = new TextDrawable(mContext, String.valueOf(UIUtils.getCharFromHex("e9db")), android.R.color.white, android.R.color.white);
        mRestrictedImage.setImageDrawable(drawable);

        View unlockButton = mParentalView.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(view -> ((SharedMain) getActivity()).showUnlockDialog());
        mParent.addView(mParentalView, lp);
    }

    public FullScreenDetails getFullScreenDetails() {
        return fullScreenDetails;
    }

    public void hideToolbar(boolean withAnimation) {
        if(mToolbar != null){
            if (withAnimation) {
                // Slides the toolbar up by its own height and leaves it GONE; showToolbar does the
                // reverse.
                UIUtils.fullscreenTranslateAnimation(mToolbar, 0, -mToolbar.getHeight(), View.GONE);
            } else {
                mToolbar.clearAnimation();
                mToolbar.setVisibility(View.GONE);
            }
        }
    }

    public void showToolbar(boolean withAnimation) {
        if(mToolbar != null) {
            if (withAnimation) {
                UIUtils.fullscreenTranslateAnimation(mToolbar, -mToolbar.getHeight(), 0, View.VISIBLE);
            } else {
                mToolbar.clearAnimation();
                mToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    RelativeLayout getParent() {
        return mParent;
    }

    PlayerManager getPlayerManager() {
        return mPlayerManager;
    }

    public void ff() {
        // For example, at 600000 ms of a 610000 ms item, ff seeks to 610000 instead of 630000.
        seekTo(Math.min(getCurrentPosition() + TRICKPLAY_INTERVAL, getDuration()));
    }

    public void rew() {
        seekTo(Math.max(getCurrentPosition() - TRICKPLAY_INTERVAL, 0));
    }

    /**
     * @param position - playback position in milliseconds
     */
    void goTo(int position) {
        goTo(position, false);
    }

    /**
     * Takes a position in milliseconds. In live mode the seek becomes a restart request at padin
     * plus the position in seconds; other modes seek directly. The listener receives direction and
     * distance in seconds unless skipNotification is set.
     */
    private void goTo(long position, boolean skipNotification) {

        if (getCurrentContent() == null) {
            return;
        }

        ItvPlayableObject i = pullPlayable(); // includes current position
        if (null == i) {
            return;
        }

        // For example, going to 95000 ms from a snapshot at 60 s gives position_s 95, ff true and
        // delta 35.
        int position_s = (int) (position / 1000L), fromPos = i.getPosition(); // i.position is in seconds
        boolean ff = fromPos < position_s;
        int delta = Math.abs(fromPos - position_s);

        // If the controller is hidden, its time updates are stopped during the jump.
        if (!mController.isShown()) {
            mController.stopTimeUpdate();
        }

        if (mMode == PlayMode.LIVE) {
            switchToRestart(getPadIn(videoDetails) + position_s, null);
            mController.hideSeekBarRow(View.INVISIBLE);
        } else {
            seekTo(position);
        }

        if (!skipNotification) {
            i.setPosition(position_s);
            mListener.onSeek(i, mMode, ff, delta);
        }
    }

    public void setUserActive() {
        ItvLog.d(TAG, "setUserActive()");
        // User activity restarts both binge limits: the idle time window counts from now and the
        // autoplayed-episode count goes back to 0.
        lastUserActivityTime = System.currentTimeMillis();
        consecutiveContentCount = 0;
    }

    /**
     * Idle when either enabled limit is reached. For example, with an episode limit of 3, three
     * autoplayed items make the user idle; with a time limit of 3600 s, idle starts one hour after
     * the last recorded activity.
     */
    public boolean isUserIdle() {
        int maxContentCount = sessionDataManager.getBingeAutoplayEpisodesCount();
        long maxPlayTimeSeconds = sessionDataManager.getBingeAutoplayTimeLimitSeconds();

        return (maxContentCount != SessionDataManager.BINGE_NO_LIMIT && consecutiveContentCount >= maxContentCount)
                || (maxPlayTimeSeconds != SessionDataManager.BINGE_NO_LIMIT && lastUserActivityTime + TimeUnit.SECONDS.toMillis(maxPlayTimeSeconds) < System.currentTimeMillis());
    }

    /**
     * Re-pauses newly rendered playback when a pause was pending, for example one kept by
     * stopForGoingInBackground. In PiP it shows the PiP controls, otherwise the controller, and
     * then clears the pending flag.
     */
    public void pauseOnRender() {
        if (isInPausedState) {
            mController.pause();
            if (isPipActive()) {
                showPipDetails();
            } else {
                showController(true);
            }
            setInPausedState(false);
        }
    }

    public void pauseOnOverlayViewShown() {
        if (isSeekEnabled()) {
            // Records whether playback was already paused before the overlay appeared, so that
            // resumeOnOverlayViewHidden only resumes what this pause stopped. Live mode, where
            // seeking is off, is left untouched.
            setInPausedState(isPaused());
            mController.pause();
        }
    }

    public void resumeOnOverlayViewHidden() {
        if (!isInPausedState) {
            mController.resume();
        }
        setInPausedState(false);
    }

    void setSubtitleStreamsInController() {
        if (hasSubtitleTracks()) {
            Track[] streamOptions = getSubtitleOptions();
            if (streamOptions.length > 0) {
                int selected = getSelectedSubtitleTrack();
                mController.addStreams(selected != 0, R.string.generic_lbl_subtitles_cc_short, 0, selected, streamOptions);
            }
        }
    }

    void setAudioStreamsInController() {
        if (hasAudioTracks()) {
            Track[] streamOptions = getAudioOptions();
            if (streamOptions.length > 0) {
                mController.addStreams(getShowText() != TrackUtils.ShowText.OFF, R.string.playback_lbl_audio, 2, getSelectedAudioTrack(), streamOptions);
            }
        }
    }

    /**
     * The flag comes from stop's stopVideo argument. Hard stops notify the player manager, while
     * the softer stop made by setItvObject with hardReset false counts one more consecutive item
     * toward the binge episode limit when that limit is set.
     */
    private void stopVideo(boolean shouldSkipNotification) {
        stopVideo();

        if (mBingeController != null) {
            mBingeController.hide(false);
        }

        if (shouldSkipNotification) {
            mPlayerManager.onStoppingPlayback();

        } else {
            if (sessionDataManager.getBingeAutoplayEpisodesCount() != SessionDataManager.BINGE_NO_LIMIT) {
                consecutiveContentCount += 1;
            }
        }
    }

    public void setFullScreenManager(PlayerManager playerManager) {
        mPlayerManager = playerManager;
    }

    public void setPlayerListener(PlayerListener listener) {
        mListener = listener;

        if (mBingeController != null) {
            // The binge controller needs both the player and the listener to start the next
            // episode, so it is updated whenever the listener changes.
            mBingeController.setPlayer(this, listener);
        }
    }

    @Override
    public void setDetailsObject(CommonInfo details) {
        super.setDetailsObject(details);
        // Smart highlights keep the details set up in setItvObject and skip the restart, live,
        // seek and record button updates.
        if(details instanceof ItvSmartHighlightObject){
            return;
        }
        if(details !=null){
            fullScreenDetails.showDetails(details, showChannelList, this);
        }

        showOrHideToggleRestartLiveBtn();
        enableOrDisableSeekbar();
        showRecordBtn();
    }

    public void toggleLiveRestart() {
        if (mListener == null) {
            return;
        }
        // In live mode this restarts the current program from its start; in restart mode it goes
        // back to the program's channel live.
        if (mMode == PlayMode.LIVE && videoDetails != null) {
            mListener.startPlayback(videoDetails, 0, true, true);
        } else if (mMode == PlayMode.RESTART_TV && videoDetails instanceof TvProgram) {
            mListener.startPlayback(((TvProgram) videoDetails).getChannel(), 0, true, false);
        }
    }

    public void switchToLive() {
        if (videoDetails != null && mMode == PlayMode.RESTART_TV && videoDetails instanceof TvProgram) {
            mListener.startPlayback(((TvProgram) videoDetails).getChannel(), 0, true, false);
        }
    }

    /**
     * @param startPosition in seconds
     */
    public void switchToRestart(int startPosition, CommonInfo detailsInfo) {
        if (detailsInfo != null) {
            mListener.startPlayback(detailsInfo, startPosition, true, mMode == PlayMode.LIVE);
        } else {
            if (videoDetails == null) {
                return;
            }
            clearNpltContent();
            mListener.startPlayback(videoDetails, startPosition, true, mMode == PlayMode.LIVE);
        }
    }

    public void clearNpltContent() {
        lastPausedContent = null;
        currentNpltContent = null;
        lastPausedPosition = 0;
        lastPlaybackPadout = 0;
    }

    private boolean hasNpltContent() {
        return lastPausedContent != null || currentNpltContent != null;
    }

    protected void showOrHideToggleRestartLiveBtn(){
        // Both buttons are hidden first, so each path below only needs to show what applies.
        mController.hideLiveButton();
        mController.hideRestartButton();

        if(videoDetails instanceof ItvSmartHighlightObject){
            return;
        }

        if (videoDetails == null) {
            ItvLog.d(TAG, "showOrHideToggleRestartLiveBtn() called with null videoDetails!");
            return;
        }

        // Restart TV always offers Live, except for recordings, and offers Restart only when the
        // EPG restart service is on.
        if (mMode == PlayMode.RESTART_TV) {
            if (!(videoDetails instanceof SingleRecording)) {
                mController.showLiveButton();
                if (restartServiceEpgFlag) {
                    mController.showRestartButton();
                }
            }
        } else if (videoDetails instanceof TvProgram && !(videoDetails instanceof SingleRecording)) {
            TvProgram tvProgram = (TvProgram) videoDetails;
            // A program offers Restart when it is airing and restart is on, or when it is played
            // as catch-up and catch-up is on.
            if ((restartServiceEpgFlag && tvProgram.isCurrentlyRunning()) || (catchupServiceEpgFlag && mMode == PlayMode.CUTV)) {
                mController.showRestartButton();
            }
        } else {
            // All other content offers Restart unless the mode is NPLT or UNKNOWN.
            if (!(mMode == PlayMode.NPLT || mMode == PlayMode.UNKNOWN)) {
                mController.showRestartButton();
            }
        }
    }

    private void enableOrDisableSeekbar(){
        mController.enableSeekBar(isTrickPlayAllowed());
    }

    /**
     * Adds one step to the offset for the tapped side only if the resulting target stays seekable.
     * For example, at 60000 ms with a 10 s step and +10 already, the target is 80000 ms; if that
     * is within the end, the offset becomes 20. Either way the animation replays with the current
     * non-zero offset and refreshes the tap timestamp.
     */
    private void incrementFastForwardRewindInterval(OnPlayerGestureListener.GestureLocation location) {
        int actionCode = location == OnPlayerGestureListener.GestureLocation.LEFT_AREA ? KeyEvent.KEYCODE_MEDIA_REWIND
                : KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        if (!isTrickPlayActionAllowed(actionCode)) {
            return;
        }
        int nextInterval = (location == OnPlayerGestureListener.GestureLocation.LEFT_AREA)
                ? fastRewindInterval - rewindTimeInterval
                : location == OnPlayerGestureListener.GestureLocation.RIGHT_AREA ?
                fastForwardInterval + fastForwardTimeInterval : 0;
        int nextPosition = (int)(getCurrentPosition() + nextInterval * 1000);

        // In live TV the end bound is the buffered position. In NPLT trick-play the start bound is
        // the last paused position, so rewind cannot go back past where live was paused.
        int playbackDuration =  (int) (isLiveTv() ? getBufferedPosition() : getPlayerDuration());
        int minimalSeekablePosition = isNPLTTrickPlayMode() ? getLastPausedPosition() : 0;

        if (nextPosition <= playbackDuration && nextPosition >= minimalSeekablePosition) {
            if (location == OnPlayerGestureListener.GestureLocation.RIGHT_AREA) {
                fastForwardInterval += fastForwardTimeInterval;
            } else if (location == OnPlayerGestureListener.GestureLocation.LEFT_AREA) {
                fastRewindInterval -= rewindTimeInterval;
            }
        }

        if (location == OnPlayerGestureListener.GestureLocation.RIGHT_AREA) {
            if (fastForwardInterval > 0) {
                fastForwardAndRewindLastTapTimestamp = System.currentTimeMillis();
                mController.playFastForwardAnimation(fastForwardInterval);
            }
        } else if (location == OnPlayerGestureListener.GestureLocation.LEFT_AREA) {
            if (fastRewindInterval < 0) {
                fastForwardAndRewindLastTapTimestamp = System.currentTimeMillis();
                mController.playFastBackwardAnimation(fastRewindInterval);
            }

        }
    }

    private void handleFastForwardAndRewindDoubleTap(OnPlayerGestureListener.GestureLocation location) {
        // Double-tap seeking works only in fullscreen. A double tap outside the 1000 ms window
        // discards the old offsets, so it begins a new burst from zero before adding its step;
        // taps outside the left and right areas do nothing.
        if (mPlayerManager == null || !mPlayerManager.isFullScreen()) {
            return;
        }

        if (location == OnPlayerGestureListener.GestureLocation.RIGHT_AREA) {
            if (fastForwardAndRewindLastTapTimestamp + FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL < System.currentTimeMillis()) {
                fastForwardInterval = 0;
                fastRewindInterval = 0;
            }
            incrementFastForwardRewindInterval(location);
        } else if (location == OnPlayerGestureListener.GestureLocation.LEFT_AREA) {
            if (fastForwardAndRewindLastTapTimestamp + FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL < System.currentTimeMillis()) {
                fastForwardInterval = 0;
                fastRewindInterval = 0;
            }
            incrementFastForwardRewindInterval(location);
        }
    }

    private void handleFastForwardAndRewindSingleTap(OnPlayerGestureListener.GestureLocation location) {
        // Single taps only extend an animation that is already running and only within the tap
        // window, so quick taps after a double tap keep adding steps. They are ignored during the
        // onboarding demo.
        if (!mController.isFastForwardAndRewindAnimationRunning()) {
            return;
        }

        if (ffrOnboardingCtx.isOnboardingInProgress()) {
            return;
        }

        if (location == OnPlayerGestureListener.GestureLocation.RIGHT_AREA) {
            if (fastForwardAndRewindLastTapTimestamp + FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL > System.currentTimeMillis()) {
                incrementFastForwardRewindInterval(location);
            }
        } else if (location == OnPlayerGestureListener.GestureLocation.LEFT_AREA) {
            if (fastForwardAndRewindLastTapTimestamp + FAST_FORWARD_AND_REWIND_ANIM_MAX_TAP_INTERVAL > System.currentTimeMillis()) {
                incrementFastForwardRewindInterval(location);
            }
        }
    }

    protected void displayFastForwardAndRewindOnboarding() {
        // Onboarding starts by fading in the info view over 1000 ms and, 500 ms later, plays a
        // one-step forward demo. The animation callback continues the sequence from progress 3.
        ffrOnboardingCtx.setProgress(2);
        mController.showOnboardingInfoView(1000);

        fastForwardAndRewindHandler.postDelayed(() -> {
            ffrOnboardingCtx.setProgress(3);
            mController.playFastForwardAnimation(fastForwardTimeInterval);
        }, 500L);
    }

    protected boolean shouldDisplayFastForwardAndRewindOnboarding() {
        int onboardingDisplayedCount = getFastForwardAndRewindOnboardingDisplayedCount();

        // The demo is limited to three displays per account, counted in preferences under an
        // account-specific key.
        if (onboardingDisplayedCount >= 3) {
            return false;
        }

        return mPlayerManager != null
                && mPlayerManager.isFullScreen()
                && isTrickPlayAllowed()
                && isResumedStream()
                && !mController.isShown()
                && ffrOnboardingCtx.isOnboardingAllowed();
    }

    private int getFastForwardAndRewindOnboardingDisplayedCount() {
        String paramKey = FastForwardAndRewindOnboardingContext
                .getSharedSettingsOnboardingDisplayedCountParamKey(sessionDataManager.getAccountId());
        return mPrefs.getInt(paramKey, 0);
    }

    private void storeFastForwardAndRewindOnboardingDisplayedCount() {
        String paramKey = FastForwardAndRewindOnboardingContext
                .getSharedSettingsOnboardingDisplayedCountParamKey(sessionDataManager.getAccountId());
        int onboardingDisplayedCount = getFastForwardAndRewindOnboardingDisplayedCount() + 1;
        SharedPreferences.Editor sharedPreferencesEditor = mPrefs.edit();

        sharedPreferencesEditor.putInt(paramKey, onboardingDisplayedCount);
        // apply writes asynchronously, so a count read immediately afterwards from the same
        // preferences object already sees the new value.
        sharedPreferencesEditor.apply();
    }

    public void abortOnboardingDemo() {
        // Pending demo steps are cancelled, the info view fades out and progress is set to
        // finished so the demo is not shown again for this playable.
        if (!ffrOnboardingCtx.isOnboardingInProgress()) {
            return;
        }

        fastForwardAndRewindHandler.removeCallbacksAndMessages(null);
        mController.hideOnboardingInfoView(500);
        ffrOnboardingCtx.setProgress(6);
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return MobilePlayer.class;
    }

    public boolean isPlayerControllerShown() {
        return mController != null && mController.isShown();
    }

    public void hidePipElements() {
        mPipController.hide();
        removePipLayoutElements();
    }

    public void hide() {
        // Hides the whole player, both messages, the curtain and all PiP decorations; show only
        // makes relativeParent visible again.
        relativeParent.setVisibility(View.GONE);
        hideErrorAndParental();
        mCurtain.setVisibility(View.GONE);
        hidePipElements();
    }

    public void hideController(boolean hideNow, boolean showResult) {
        mController.hide(hideNow, showResult);
    }

    public void showController(boolean draggable) {
        // If the binge panel or controller is already up, only the time updates resume; otherwise
        // the controller is shown and any running demo is cancelled. The fast-forward padding is
        // then recomputed from the action bar and control heights.
        if ((mBingeController != null && mBingeController.isShown()) || mController.isShown()) {
            mController.resumeTimeUpdate();
        } else {
            mController.show(draggable);
            if (ffrOnboardingCtx.isOnboardingInProgress()) {
                abortOnboardingDemo();
            }
        }
        mController.setFastForwardAndRewindVerticalPaddings(((SharedMain) getActivity()).getSupportActionBar().getHeight(), mController.getMediaControlsViewHeight());
        fullScreenDetails.hideProgress();
    }

    public void onPlaybackToFront() {
        mController.onPlaybackToFront();
    }

    public void onPlaybackObscured() {
        mController.onPlaybackObscured();
    }

    public void show() {
        relativeParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void pause() {
        if (!isPaused()) {
            super.pause();

            // Pausing live TV records the position in milliseconds and the content, which doResume
            // uses to continue as restart playback.
            if (mMode == PlayMode.LIVE) {
                playerPausedPosition = getCurrentPosition();
                lastPausedContent = videoDetails;
            }
            mController.stopWatchedStatusTracking();

            ItvPlayableObject obj = pullPlayable();
            if (obj != null && currentlyPlayingObject != null && mListener != null) {
                relativeParent.setKeepScreenOn(false);
                // The pause is not reported to the listener while isInPausedState is true.
                // Bookmark tracking stops and any spinner is hidden.
                if (!isInPausedState) {
                    mListener.onPause(obj, mMode);
                }
            }

            stopBookmarkTracking();
            hideBuffering();
        }
    }

    @Override
    protected void doResume() {
        // For example, live paused at 125000 ms on content with padin 300 restarts at 125 + 300 =
        // 425 s. Without the NPLT service, or in any other mode, playback just resumes.
        if (isPaused() && mMode == PlayMode.LIVE && npltServiceEpgFlag) { // Playback was live and we are attempting to resume
            // the live stream using NPLT.
            lastPausedPosition = (int) playerPausedPosition;
            switchToRestart((lastPausedPosition / 1000) + getPadIn(lastPausedContent), lastPausedContent);
        } else { // Playback was in another mode, not live, so we want to keep doing what we've done so far.
            resumePlay();
        }
    }

    /**
     * The start event is sent whenever a snapshot exists, even if the player was not active and so
     * nothing was resumed.
     */
    public void resumePlay() {
        if (isActive()) {
            super.doResume();
            show();
            relativeParent.setKeepScreenOn(true);
            startBookmarkTracking();
            mController.startWatchedStatusTracking();
            if (!isPipActive()){
                showController(false);
            }
        }
        ItvPlayableObject obj = pullPlayable();
        if (obj != null) {
            mListener.onStartPlayback(obj, mMode, true);
        }
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean goBack) {
        ItvPlayableObject obj = pullPlayable();
        // The stop is reported with the current details, or with the playback copy when there are
        // none.
        stop(obj, videoDetails != null ? videoDetails : getPlaybackCopy(), goBack, false, true, false, false);
    }

    public void stop(boolean goBack, boolean goFwd) {
        ItvPlayableObject obj = pullPlayable();
        // Stopping with goFwd also sets keepMePlayer, so the player view and
        // currentlyPlayingObject survive and the stop does not clear the playable.
        stop(obj, videoDetails != null ? videoDetails : getPlaybackCopy(), goBack, goFwd, true, false, goFwd);
    }

    /**
     * Duration is read before anything is torn down so that the listener gets the length of the
     * item that stopped. Without goFwd, the playable is cleared through setItvObject(null) and the
     * last channel position is reset to -1. keepMePlayer decides whether the view hides and
     * whether the controller hides at once. The listener hears before stopVideo runs.
     */
    protected void stop(PlayableCopy obj, CommonInfo detailsInfo, boolean goBack, boolean goFwd, boolean stopVideo, boolean npltPauseAction, boolean keepMePlayer) {
        long duration_s = TimeUnit.MILLISECONDS.toSeconds(getDuration());
        mController.stopWatchedStatusTracking();

        setInPausedState(false);
        mTrackingHandler.removeMessages(0);
        if (obj instanceof ItvSmartHighlightObject) {
            ((SharedMain) this.getActivity()).setSmartHighlightPositionForResume(obj.getPosition());
            setPlayablePositionForSmartHighlights();
        } else if (obj != null && (TextUtils.isEmpty(lastPlaybackCompletePlayableId) || !lastPlaybackCompletePlayableId.equals(obj.getPlayableId()))) { // if a playable reached the end, do not set its bookmark (its position was reset to 0)
            setBookmark(obj, currentlyPlayingObject);
        }

        if (obj != null){
            // The snapshot's playback duration is in seconds; lastWatchedDuration is stored in
            // milliseconds.
            lastWatchedDuration = obj.getPlaybackDuration() * 1000;
        }

        if (!keepMePlayer) {
            currentlyPlayingObject = null;
            hide();
        } else {
            hideBuffering();
        }

        if (!goFwd) {
            setItvObject(null, null, true);
            ((SharedMain) getActivity()).setLastChannelPosition(-1);
        }

        if (ffrOnboardingCtx.isOnboardingInProgress()) {
            abortOnboardingDemo();
        }

        hideController(!keepMePlayer, false);

        if (null != mListener && obj != null) {
            mListener.onStop(obj, detailsInfo == null ? obj : detailsInfo, mMode, goBack, goFwd, npltPauseAction, (int) duration_s);
        }

        stopVideo(stopVideo);
    }

    public void stopForGoingInBackground() {
        // The paused flag is saved before stop clears it and is restored afterwards, so that
        // pauseOnRender pauses again when playback is restored.
        boolean paused = isPaused();
        savePlaybackData();
        stop(false);
        // leaves paused state as before stopping it
        setInPausedState(paused);
    }

    @Override
    public void restoreSavedPlaybackData() {
        super.restoreSavedPlaybackData();
    }

    @Override
    protected void setBookmark(Playable playable, int position) {
        playable.setPosition(position);
        setBookmark(playable, getPlaybackCopy());
    }

    private void setBookmark(Playable target, Playable source) {
        // Nothing is stored while an overlay pause is pending. An inactive player also skips
        // storing a non-positive position.
        if (target == null || source == null || isInPausedState) // sanity check
            return;
        if (!isActive() && target.getPosition() <= 0)
            return;

        updateTrackingDataPlaybackPosition(target.getPosition());

        // Only assets, scheduled programs and single recordings are bookmarked; channels, trailers
        // and other types are skipped. After the store, the source takes the target's position so
        // that both agree.
        switch (source.getType()) {
            case ASSET:
            case TV_SCHEDULE:
            case SINGLE_RECORDING:
                mPlayerManager.setBookmark(target, source.getPosition(), mVideo);
                source.setPosition(target.getPosition());
                break;
            default:
        }
    }

    Promise<BingeObject> getBingePromise() {
        if (mBingeController != null) {
            // The binge promise is built from the current copy and the parental lock state. It is
            // null when binge is disabled.
            return mEdgeManager.createBingePromise(getPlaybackCopy(), mParentalManager.isLocked());
        } else {
            return null;
        }
    }

    public TrackingDataManager.TrackingInfoProvider getTrackingProvider() {
        return mProvider;
    }

    public void goFullScreen(boolean fullscreen, boolean hideToolbar) throws InstantiationException {
        mController.hideStreamSelection();
        if (fullscreen) {
            mController.goFullScreen(hideToolbar);
        } else {
            mController.restoreSize();
        }
    }

    @Override
    protected void notifyListenerOnMainThread(final int what, int arg1, int arg2) {
        super.notifyListenerOnMainThread(what, arg1, arg2);
        // Each listed notification code maps to one view change, after the base class has handled
        // it; codes not listed only reach the base class. Code 8 leaves the curtain down while
        // playback is being retried.
        switch (what) {
            case 0:
                showBuffering();
                break;
            case 1:
                hideBuffering();
                break;
            case 2:
                if (mController.isShown()) {
                    mController.scheduleHide();
                }
                break;
            case 3:
                mCurtain.setVisibility(View.GONE);
                break;
            case 8:
                if (!mIsRetryingPlayback) {
                    mCurtain.setVisibility(View.VISIBLE);
                }
                break;
            case 7:
                onPlayerStop(false);
                break;
            case 10:
                mController.startWatchedStatusTracking();
                mController.resumeTimeUpdate();
                break;
        }
    }

    @Override
    public void cleanup() {
        // Removes every child of mParent, including all views added by the init methods, and then
        // drops the reference.
        destroyPlayer();
        if (mParent != null) {
            mParent.removeAllViews();
            mParent = null;
        }
    }

    @Override
    protected void stopVideoOnError(PlayableResource resource, PlayMode mode, int what, int extra, Exception cause) {
        // The listener receives the snapshot, which may be null, before the base class stops the
        // video.
        ItvPlayableObject i = pullPlayable();

        ItvLog.e(TAG, "Error message, what is "+ what + " extra is " + extra + ", isActive(): " + isActive());
        mListener.onError(i, resource, mode, what, cause);
        super.stopVideoOnError(resource, mode, what, extra, cause);
    }

    private void onPlayerStop(boolean fromPlayBackComplete) {
        if (mListener != null) {
            ItvPlayableObject playableObject = pullPlayable();

            // When nothing is being tracked, a snapshot is built from the current content with its
            // position in seconds and the last watched duration.
            if (playableObject == null && getCurrentContent() instanceof Playable) {
                playableObject = new ItvPlayableObject((Playable) getCurrentContent());
                playableObject.setPosition((int) (getCurrentPosition() / 1000));
                playableObject.setWatchedDuration(lastWatchedDuration);
            }

            mListener.onPlayerStopEvent(playableObject, mMode, fromPlayBackComplete, getDuration());
        }
    }

    public void checkIsDownloadedWatchedContent() {
        // Offered only for downloaded content that has reached its end credits, and only when a
        // download manager exists.
        if (videoDetails instanceof OfflineAssetObject) {
            if (mController.isEndCreditsReached((Playable) videoDetails)) {
                final DownloadManager downloadManager = ItvSession.getInstance().getDownloadManager();
                if (downloadManager != null) {
                    downloadManager.showDoYouWantToDeleteDialog((OfflineAssetObject) videoDetails);
                }
            }
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return m_svMain;
    }

    protected final SurfaceHolder.Callback m_cbSurfaceHolder = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            m_svMain.requestLayout();
        }

        // The runnable is posted only when the surface goes from absent to created and runs on the
        // next view-queue pass. A destroyed surface is detached from the player so that rendering
        // stops targeting it.
        public void surfaceCreated(SurfaceHolder holder) {
            ItvLog.i(TAG, "Surface Created");
            if (!mSurfaceCreated) {
                relativeParent.post(surfaceCreatedRunnable);
            }
            mSurfaceCreated = true;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            ItvLog.d(TAG, "Surface Destroyed");
            mSurfaceCreated = false;
            setVideoSurface(null);
        }
    };

    protected final Runnable surfaceCreatedRunnable = new Runnable() {
        // Runs only if a playable is pending. It starts tracking, passes padin and padout to the
        // controller (0 when there is no resource), attaches the surface and then clears the
        // pending playable.
        public void run() {
            ItvLog.d(TAG, "surfaceCreated.run()");
            if (playableRequested != null) {
                relativeParent.setKeepScreenOn(true);
                currentlyPlayingObject = new ItvPlayableObject(playableRequested);
                currentlyPlayingObject.startPlayback();
                mController.setPadinPadout(mPlayableResource != null ? mPlayableResource.getPadin() : 0, mPlayableResource != null ? mPlayableResource.getPadout() : 0);
                mController.invalidate();
                if (getSurfaceView() != null) {
                    setVideoSurface(getSurfaceView().getHolder().getSurface());
                }
                playableRequested = null;
                onSurfaceCreated();
            }
        }
    };

    protected void onSurfaceCreated() {
        if (videoDetails instanceof ItvSmartHighlightObject) {
            customizePlayerForSmartHighlights();
        }
    }

    protected abstract void setupSurface();

    @Override
    public void onFullscreenModeChanged() {
        super.onFullscreenModeChanged();

        if (mResizePlayerViewOnVideoSizeChanged) {
            onVideoSizeChanged(mVideoWidth, mVideoHeight);
        }

        if (!isPipActive()) {
            fullScreenDetails.showDetails(false, showChannelList);
            fullScreenDetails.startAutoHideDetails();
        }
    }

    /**
     * The surface view is sized to the video's aspect inside playerParent. For example, parent
     * 1080x1920 and video 1920x1080 give 1080*1080 < 1920*1920, so the width is fitted and the
     * height becomes 1080*1080/1920 = 607. The size is kept so that onFullscreenModeChanged can
     * recompute it.
     */
    @Override
    protected void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);

        if (mResizePlayerViewOnVideoSizeChanged) {
            mVideoWidth = width;
            mVideoHeight = height;

            int playerParentWidth = playerParent.getWidth();
            int playerParentHeight = playerParent.getHeight();
            ViewGroup.LayoutParams ssvLayoutParams = m_svMain.getLayoutParams();

            if ((playerParentWidth * height) > (playerParentHeight * width)) { // Fit to parent height
                ssvLayoutParams.height = playerParentHeight;
                ssvLayoutParams.width = (playerParentHeight * width) / height;
            } else { // Fit to parent width
                ssvLayoutParams.width = playerParentWidth;
                ssvLayoutParams.height = (playerParentWidth * height) / width;
            }

            m_svMain.setLayoutParams(ssvLayoutParams);
        }
    }

    private void onSwipe(int direction) {
        if(isPipActive()){
            return;
        }
        if(videoDetails instanceof ItvSmartHighlightObject){
            return;
        }
        // A swipe within 500 ms of a pinch's end is taken as part of that pinch and dropped.
        if (zoomEndTime != -1 && System.currentTimeMillis() - zoomEndTime < 500) {
            zoomEndTime = -1;
            return;
        }

        // Only channel content zaps. The first swipe stops playback while keeping the player; each
        // swipe then clears messages, lowers the curtain and resets the parental promise before
        // forwarding the direction.
        if (mListener != null && isChannel()) {
            if (isFirstSlide) {
                stop(false, true);
                isFirstSlide = false;
            }
            mErrorView.setVisibility(View.GONE);
            mParentalView.setVisibility(View.GONE);
            mCurtain.setVisibility(View.VISIBLE);
            ((SharedMain) getActivity()).resetParentalPromise();

            mListener.onGesture(direction);
        }
    }

    /**
     * Decided from the details first, then the video. With neither, it returns true, so swipes
     * still zap.
     */
    private boolean isChannel() {
        if (videoDetails != null) {
            return videoDetails.getType() == ItvObjectType.TV_CHANNEL || videoDetails.getType() == ItvObjectType.TV_SCHEDULE;
        }

        if (mVideo != null) {
            return mVideo.getType() == ItvObjectType.TV_CHANNEL || mVideo.getType() == ItvObjectType.TV_SCHEDULE;
        }

        return true;
    }

    /**
     * Snaps the PiP window to its resting margins with a 200 ms change animation. The transition
     * removes itself when it ends, so later layout changes are not animated.
     */
    protected void onScrollEnd() {
        isScrolling = false;

        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setDuration(PIP_SNAP_ANIMATION_DURATION);
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            @Override
            public void startTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
            }

            @Override
            public void endTransition(LayoutTransition transition, ViewGroup parent, View child, int transitionType) {
                mParent.setLayoutTransition(null);
            }
        });

        mParent.setLayoutTransition(layoutTransition);
        mParent.setLayoutParams(UIUtils.getSnapPositionLayoutParams(
                mParent,
                pipMarginBottomDefault,
                pipMarginRightDefault,
                toolbarHeight));
    }
    private ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ItvLog.w(TAG, "onScale");
            // Returning false while the pinch is in progress makes ScaleGestureDetector keep
            // accumulating. This lets onScaleEnd read the factor for the whole pinch: above 1
            // zooms in, anything else zooms out.
            return !detector.isInProgress();
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            ItvLog.w(TAG, "onScaleBegin");
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            ItvLog.w(TAG, "onScaleEnd");
            if (detector.getScaleFactor() > 1) {
                zoomIn();
            } else {
                zoomOut();
            }
            zoomEndTime = System.currentTimeMillis();
        }
    };

    public void showErrorMessage(CharSequence errorMassage, AlertDialog.Builder builder) {
        hideErrorAndParental();
        hideBuffering();
        fullScreenDetails.cancelAutoHide();
        fullScreenDetails.hideTitleSection(false, false);
        mErrorMassageView.setText(errorMassage);

        // The details button gets a fresh listener each time, which shows the supplied dialog;
        // without a builder the button is hidden.
        if (builder != null) {
            mDetailsButton.setOnClickListener(null);
            mDetailsButton.setOnClickListener(v -> {
                AlertDialog dialog = builder.show();
                dialog.setCanceledOnTouchOutside(true);
            });
            mDetailsButton.setVisibility(View.VISIBLE);
        } else {
            mDetailsButton.setVisibility(View.GONE);
        }

        mCurtain.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void updateDetailsInfo() {
        // The details screen is refreshed only when it shows the same content as the player. Any
        // failure is rethrown unchecked.
        try {
            SharedFragment currentFragment = ((SharedMain) getActivity()).getCurrentFragment();

            if (DetailsInfoUtils.isDetailsFragment(currentFragment) &&
                    DetailsInfoUtils.isDetailsContentEqualsToPlayerContent((CommonInfo)currentFragment.getParentObject(),
                            videoDetails)) {
                currentFragment.refresh();
            }
        } catch (Exception | FragmentDetachedException e) {
            throw new RuntimeException(e);
        }
    }

    public void showDetailsInfo(CommonInfo details) {
        try {
            // Null details mean the current video details. PiP is left first, and if a details
            // screen is already open outside PiP, playback stops instead of opening another one.
            // Detach and instantiation failures are ignored.
            if (details == null) {
                details = videoDetails;
            }

            if (isPipActive()) {
                goFullScreen(false, false);
            }

            final SharedFragment currentFragment = ((SharedMain) getActivity()).getCurrentFragment();

            if (DetailsInfoUtils.isDetailsFragment(currentFragment)) {
                if (!isPipActive()) {
                    stop(false);
                } else {
                    ((SharedMain) getActivity()).updateDetailsInfo(details == null ? getPlaybackCopy() : details);
                }
            } else {
                ((SharedMain) getActivity()).showDetails(details, null);
            }
        } catch (FragmentDetachedException e) {
        } catch (InstantiationException e) {
        }
    }

    public void showAssetDetails(CommonInfo asset) {
        try {
            if (isPipActive()) {
                goFullScreen(false, false);
            }
            ((SharedMain) getActivity()).showDetails(asset, null);
        } catch (InstantiationException e) {
        }
    }

    public void showRecordBtn(){
        if(videoDetails instanceof ItvSmartHighlightObject){
            return;
        }
        mController.showRecordBtn();
    }

    /**
     * Requires a TV asset, a recordings manager and the manager's own recordability check. The
     * recording promise getters below assume these conditions.
     */
    public boolean isRecordableAsset() {
        return videoDetails instanceof ItvTvAssetObject
                && mManagers != null
                && mManagers.recordings_v3 != null
                && RecordingsDataManager_v3.isRecordable(videoDetails);

    }

    public Promise<RecordingsDataManager_v3.RecordChunk> getRecordingTaskPromise() {
        return ((ItvTvAssetObject) videoDetails).getFutureTaskPromise();
    }

    public Promise<String> getStartRecordingPromise(final boolean showToast) {
        if (mManagers.recordings_v3 != null) {
            return mManagers.recordings_v3.promiseRecord(videoDetails, new RecordingsDataManager_v3.RecordParameters(false), showToast);
        }
        return null;
    }

    public Promise<String> getStopRecordingPromise(String deviceId) {
        if (mManagers.recordings_v3 != null) {
            return mManagers.recordings_v3.promiseStopRecording(deviceId);
        }
        return null;
    }

    public void showRestrictedContent() {
        hideErrorAndParental();
        hideBuffering();
        fullScreenDetails.cancelAutoHide();
        fullScreenDetails.hideTitleSection(false, false);

        // The swipe-to-unlock hint appears only for channels and scheduled programs, since those
        // are the only content that swiping zaps.
        if (!(videoDetails.getType() == ItvObjectType.TV_CHANNEL || videoDetails.getType() == ItvObjectType.TV_SCHEDULE)) {
            mSwipeToUnlockView.setVisibility(View.GONE);
        } else {
            mSwipeToUnlockView.setVisibility(View.VISIBLE);
        }

        mCurtain.setVisibility(View.VISIBLE);
        mParentalView.setVisibility(View.VISIBLE);
    }

    public boolean isParentalControlVisible() {
        return mParentalView.getVisibility() == View.VISIBLE;
    }

    public void simulateTouch() {
    }

    public void muteVolume() {
        // Flips between muted and unmuted.
        if (isMuted()) {
            unmute();
        } else {
            mute();
        }
    }

    public String getCurrentVideoContentId() {
        if (mVideo != null){
            return mVideo.getContentId();
        }
        return null;
    }

    public boolean isPlayerViewVisible() {
        return relativeParent.getVisibility() == View.VISIBLE;
    }

    public boolean isPipActive() {
        return ((SharedMain)getActivity()).isPipActive();
    }

    public void setPipActive(boolean active) {
        ((SharedMain) getActivity()).setPipActive(active);
    }

    private boolean isScrolling = false;

    public void addPipLayoutElements(){
        pipBorderView.setVisibility(View.VISIBLE);
        mParent.setElevation(mContext.getResources().getDimension(R.dimen.pip_window_shadow_size));
        mParent.setBackground(mContext.getResources().getDrawable(R.drawable.pip_backgraund));
    }

    public void removePipLayoutElements() {
        pipBorderView.setVisibility(View.GONE);
        mParent.setElevation(0);
        mParent.setBackground(null);
    }

    public boolean hasErrorAndParentalVisible() {
        return mErrorView.getVisibility() == View.VISIBLE || mParentalView.getVisibility() == View.VISIBLE;
    }

    public void showPipDetails() {
        mPipController.show();
    }


    private int lastWatchedDuration = -1;

    public void resetPlaybackTracking() {
        // Restarts the watched-time tracking of the current object and forgets the previous
        // watched duration. It needs currentlyPlayingObject to be set.
        currentlyPlayingObject.stopPlayback();
        currentlyPlayingObject.startPlayback();
        lastWatchedDuration = -1;
    }

    /**
     * Applies the same display-cutout insets as padding to every overlay and to both controllers,
     * skipping any not yet created.
     */
    public void updateCutoutSpacing(int startInset, int topInset, int endInset, int bottomInset) {
        if (mDetails != null) {
            mDetails.setPadding(startInset, topInset, endInset, bottomInset);
        }

        if (mToolbar != null) {
            mToolbar.setPadding(startInset, topInset, endInset, bottomInset);
        }

        if (mErrorView != null) {
            mErrorView.setPadding(startInset, topInset, endInset, bottomInset);
        }

        if (mParentalView != null) {
            mParentalView.setPadding(startInset, topInset, endInset, bottomInset);
        }

        if (mController != null) {
            mController.updateCutoutSpacing(startInset, topInset, endInset, bottomInset);
        }

        if (mBingeController != null) {
            mBingeController.updateCutoutSpacing(startInset, topInset, endInset, bottomInset);
        }
    }

    public HlsMediaController getMediaController() {
        return mController;
    }

    private void resetChannelLineupIfNeeded(String newChannelId) {
        // If the channel is absent from the activity's current lineup, the lineup switches to all
        // channels and the EPG's current lineup name is cleared.
        boolean channelMissingInCurrentLineup = true;

        TvChannel[] currentChannelList = ((SharedMain) getActivity()).getChannelLineup();
        for (TvChannel ch : currentChannelList) {
            if (ch.getChannelId().equals(newChannelId)) {
                channelMissingInCurrentLineup = false;
                break;
            }
        }

        if (channelMissingInCurrentLineup) {
            ((SharedMain) getActivity()).setChannelListObject(new ChannelListObject(
                    mContext.getResources().getString(R.string.all_channels),
                    "ALL_CHANNELS",
                    mManagers.epg));
            if (mManagers.epg != null) {
                mManagers.epg.setCurrentLineupName(null);
            }
        }
    }

    public boolean isShowChannelList() {
        return showChannelList;
    }

    public int getLastPausedPosition() {
        // Milliseconds, shifted by the resource padin in seconds. For example, a pause at 125000
        // ms with padin 300 gives 425000; it is 0 without a resource.
        return mPlayableResource == null ? 0 : lastPausedPosition + mPlayableResource.getPadin() * 1000;
    }

    public void handlePipState() {
        // Entering PiP while paused swaps the full controller for the PiP controls. The window
        // then marks PiP active and asks for a portrait lock, which only phones honour.
        if (isPaused()) {
            hideController(true, false);
            showPipDetails();
        }
        setPipActive(true);
        setIsPlayerLockedInPortrait(true);
    }

    private int getPadIn(CommonInfo detailsInfo) {
        if (detailsInfo instanceof Playable) {
            return ((Playable) detailsInfo).getPadin();
        } else {
            return 0;
        }
    }

    /**
     * Live playback can be paused only when the NPLT service allows resuming it as restart; other
     * modes can always pause.
     */
    public boolean canPauseNow() {
        return mMode != PlayMode.LIVE || npltServiceEpgFlag;
    }
}
