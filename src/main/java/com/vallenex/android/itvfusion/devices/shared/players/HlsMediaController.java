/*
 * Drives the on-screen playback controls of a player: it inflates the control bar and two overlay
 * layers, attaches them to the given parent in setHlsPlayer, and forwards every button, seek-bar
 * and track-selector action to the MobilePlayer. A single Handler carries four message loops that
 * share the controller's state: a 5-second auto-hide timer, a 1-second time and seek-bar refresh
 * that runs while the bar is shown, and a 1-second end-credits watcher that prefetches and then
 * shows binge data. Recording start and stop go through promises that refresh the record button
 * when they settle. setHlsPlayer must run before show, hide or any timer method, since all of them
 * use the player.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.vallenex.android.ItvSession;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.itvfusion.devices.shared.utils.DetailsInfoUtils;
import com.vallenex.android.itvfusion.devices.shared.views.FastForwardAndRewindAnimator;
import com.vallenex.android.itvfusion.devices.shared.views.FastForwardAndRewindView;
import com.vallenex.android.itvfusion.devices.shared.views.MediaStreamSelector;
import com.vallenex.android.itvfusion.devices.shared.views.PadinPadoutSeekbar;
import com.vallenex.android.offline.OfflineAssetObject;
import com.vallenex.android.playback.Track;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunk;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.LayoutUtils;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.widget.TextDrawable;

import java.util.concurrent.TimeUnit;

/**
 * Implements OnPreDrawListener so that invalidate() can defer a one-shot refresh to the next draw
 * pass, and OnItemSelectionChangedListener so that the track selector reports audio and subtitle
 * picks back here.
 */
public class HlsMediaController implements ViewTreeObserver.OnPreDrawListener,
                                           MediaStreamSelector.OnItemSelectionChangedListener {

    /**
     * Hex codepoint strings below are turned into single characters by getDrawable through
     * UIUtils.getCharFromHex and drawn as icon text; the field names tell which button each one is
     * used for.
     */
    private static final String TAG       = HlsMediaController.class.getSimpleName();
    public static final String PAUSE      = "e9b0";
    public static final String PLAY       = "e9b4";
    private final static String STOP      = "e9b2";
    private static final String INFO      = "e90f";
    public static final String LIVE       = "e9da";
    public static final String RESTART    = "e960";
    private static final String MEDIA     = "e96d";
    private static final String MUTE      = "e978";
    private static final String UNMUTE    = "e97b";
    private static final String RECORD    = "e9ce";

    /**
     * Stream type codes used both to filter addStreams and as the type reported back by the
     * selector in onItemSelectionChanged.
     */
    public final static int SUBTITLES = 0;
    public final static int CLOSED_CAPTIONING = 1;
    public final static int AUDIO = 2;

    /**
     * MSG_AUTO_HIDE is a distinct code from MSG_HIDE, so the 5-second timer and an immediate hide
     * can be cancelled separately; the timer only forwards to sendHide, which applies the player
     * checks.
     */
    private static final int MSG_HIDE = 0;
    private static final int MSG_UPDATE_SHOW = 1;
    private static final int MSG_BINGE = 2;
    private static final int MSG_AUTO_HIDE = -1;

    /**
     * Lead time in seconds before the end-credits mark at which binge data starts to prefetch,
     * giving the request up to this long to complete.
     */
    private static final long REQUEST_TIMEOUT_SEC = 60;

    /**
     * Read once from the session in the constructor, so a change in session data takes effect only
     * for a new controller.
     */
    private final boolean isBingeEnabled;
    /**
     * Set when binge prefetch starts and cleared by resetControls, so each item prefetches at most
     * once.
     */
    private boolean isBingePrefetchStarted;
    private boolean isRecording;
    /**
     * Id of the recording task found by showRecordBtn; it is what stopRecording sends to the
     * player.
     */
    private String ongoingRecTaskId;
    /**
     * Guard against a second record click while a start or stop request is still pending; each
     * outcome path of those requests clears it, directly or via showRecordBtn.
     */
    private boolean isRecordingAction = false;

    private MediaStreamSelector mediaStreamSelector;

    @NonNull
    private RelativeLayout parentView;

    /**
     * True from the end of show() until hide(); updateSeekBar and the fast-seek animations read
     * it.
     */
    private boolean shown;
    @NonNull
    private final ConstraintLayout mHlsMediaController;
    @NonNull
    private final LinearLayout leftButtons;
    @NonNull
    private final LinearLayout rightButtons;
    @NonNull
    private final LinearLayout seekBarRow;
    @NonNull
    private final ImageView pauseResumeButton;
    @NonNull
    private final ImageView liveButton;
    @NonNull
    private final ImageView restartButton;
    @NonNull
    private final ImageView recordButton;
    @NonNull
    private final ImageView mediaButton;
    @NonNull
    private final PadinPadoutSeekbar seekBar;
    @NonNull
    private final TextView seekBarValue;
    @NonNull
    private ImageView infoButton;
    @NonNull
    private Context mContext;
    @NonNull
    private final ImageView muteButton;
    @NonNull
    private final TextView timeSeparatorText;
    @NonNull
    private final TextView durationText;
    @NonNull
    private final TextView currentTimeText;
    /**
     * Normal thumb and a second, invisible thumb, swapped in by enableSeekBar so a disabled seek
     * bar shows no handle.
     */
    private final Drawable seekbarThumbDrawable;
    private final Drawable seekbarThumbDrawableInvisible;
    @NonNull
    private final RelativeLayout mFastForwardAndRewindController;
    @NonNull
    private final RelativeLayout mFastForwardAndRewindOnboardingController;
    @NonNull
    private final FastForwardAndRewindView fastForwardAndRewindView;

    private final boolean isTablet;
    /**
     * True while the user drags the seek bar; onProgressChanged then only clamps and relabels the
     * thumb, and the real seek waits for onStopTrackingTouch.
     */
    private boolean seekBarLocked;

    private MobilePlayer mHlsPlayer;
    /**
     * Set by prefetchBingeData and read by showBinge; stays null until prefetch has run.
     */
    @Nullable
    private Promise<BingeObject> mBingeDataPromise;

    /**
     * Format chosen from the whole stream duration by getVideoDuration, then reused by every time
     * label so all labels share one layout.
     */
    private String durationFormat;
    /**
     * Starts with zero pads and is updated by setPadinPadout (in milliseconds) and
     * getVideoDuration (max); it converts raw positions into program-relative times for the
     * labels.
     */
    @NonNull
    private PadinPadoutHelper padHelper = new PadinPadoutHelper(0, 0, 0);

    // keep track of seekbar progress value to determine seek direction
    private long seekProgressAtStart = 0;

    /**
     * Returns true in every case, so the auto-hide and binge checks that call it never skip on its
     * account.
     */
    static public boolean isPlaybackToFront(){
        return true;
    }

    /**
     * Inflates and wires the views but does not attach them; the controller bar is inflated
     * against parentView without attaching, and both overlays are inflated with no root, so all of
     * them get their layout params in setHlsPlayer.
     */
    public HlsMediaController(@NonNull final Context context, @NonNull final RelativeLayout parentView) {
        mContext = context;
        this.parentView = parentView;

        // get flag that indicates if we are on tablet or phone
        isTablet = context.getResources().getBoolean(R.bool.tablet);

        // inflate the controller layout
        mHlsMediaController = (ConstraintLayout) LayoutInflater.from(this.mContext).inflate(R.layout.hls_media_controls, parentView, false);
        // The id is needed because setHlsPlayer places the tablet track selector with a
        // RelativeLayout ABOVE rule that points at this id.
        mHlsMediaController.setId(R.id.player_controls);

        leftButtons = mHlsMediaController.findViewById(R.id.buttons_left);
        rightButtons = mHlsMediaController.findViewById(R.id.buttons_right);

        seekBarRow = mHlsMediaController.findViewById(R.id.seek_bar_row);
        pauseResumeButton = mHlsMediaController.findViewById(R.id.hls_controls_pause_resume);
        // Each icon is a TextDrawable built from one of the codepoint constants in the normal
        // button color.
        pauseResumeButton.setImageDrawable(getDrawable(PAUSE));
        final ImageView stopButton = mHlsMediaController.findViewById(R.id.hls_controls_stop);
        stopButton.setImageDrawable(getDrawable(STOP));
        liveButton = mHlsMediaController.findViewById(R.id.hls_controls_live);
        liveButton.setImageDrawable(getDrawable(LIVE));
        restartButton = mHlsMediaController.findViewById(R.id.hls_controls_restart);
        restartButton.setImageDrawable(getDrawable(RESTART));
        recordButton = mHlsMediaController.findViewById(R.id.record);
        recordButton.setImageDrawable(getDrawable(RECORD));
        mediaButton = mHlsMediaController.findViewById(R.id.hls_controls_media);
        mediaButton.setImageDrawable(getDrawable(MEDIA));
        seekBar = mHlsMediaController.findViewById(R.id.hls_controls_seek);
        seekbarThumbDrawable = ContextCompat.getDrawable(context, R.drawable.player_seek_bar_selector);
        seekbarThumbDrawableInvisible = ContextCompat.getDrawable(context, R.drawable.player_control_slider_invisible);
        seekBarValue = mHlsMediaController.findViewById(R.id.seek_bar_value);
        infoButton = mHlsMediaController.findViewById(R.id.hls_controls_info);
        infoButton.setImageDrawable(getDrawable(INFO));
        muteButton = mHlsMediaController.findViewById(R.id.hls_controls_mute);
        muteButton.setImageDrawable(getDrawable(MUTE));
        durationText = mHlsMediaController.findViewById(R.id.hls_controls_duration);
        currentTimeText = mHlsMediaController.findViewById(R.id.hls_controls_current_time);
        timeSeparatorText = mHlsMediaController.findViewById(R.id.hls_controls_time_separator);

        // set click listeners on buttons
        mHlsMediaController.setOnClickListener(controllerOnClickListener);
        pauseResumeButton.setOnClickListener(controllerOnClickListener);
        // The click listener dispatches on the String tag, so this one view acts as pause or
        // resume depending on whether its tag is "pause" or "resume"; syncPauseResumeButton, pause
        // and resume keep tag and icon in step.
        pauseResumeButton.setTag("pause");

        mediaButton.setOnClickListener(controllerOnClickListener);
        // Created once here and added to the parent in setHlsPlayer; the tablet flag is passed in
        // and, in this class, also chooses its size and its selected-button styling.
        mediaStreamSelector = new MediaStreamSelector(this.mContext, isTablet);
        mediaStreamSelector.setOnItemSelectionChangedListener(this);

        stopButton.setOnClickListener(controllerOnClickListener);
        seekBar.setOnSeekBarChangeListener(controllerSeekBarChangeListener);
        infoButton.setOnClickListener(controllerOnClickListener);
        liveButton.setOnClickListener(controllerOnClickListener);
        restartButton.setOnClickListener(controllerOnClickListener);
        recordButton.setOnClickListener(controllerOnClickListener);
        muteButton.setOnClickListener(controllerOnClickListener);

        isBingeEnabled = ItvSession.getInstance().getSessionData().isBingeEnabled();

        // Fast-forward/rewind overlay and its onboarding hint are separate full-size layers; the
        // onboarding layer starts GONE and is faded in only by showOnboardingInfoView.
        mFastForwardAndRewindController = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fast_forward_and_rewind_overlay, null);
        fastForwardAndRewindView = mFastForwardAndRewindController.findViewById(R.id.fast_forward_and_rewind_view);

        mFastForwardAndRewindOnboardingController = (RelativeLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fast_forward_and_rewind_onboarding, null);
        mFastForwardAndRewindOnboardingController.setVisibility(View.GONE);
    }

    /**
     * Attaches all layers to parentView and must be called once before show, hide or any timer
     * method, because those use mHlsPlayer; a second call would add views that already have a
     * parent, which ViewGroup.addView rejects with IllegalStateException.
     */
    void setHlsPlayer(final MobilePlayer pHlsPlayer) {
        seekBarLocked = false;

        mHlsPlayer = pHlsPlayer;
        // Controls start hidden; show() makes them visible.
        mHlsMediaController.setVisibility(View.GONE);

        // main controller
        parentView.addView(mHlsMediaController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // fast forward and rewind onboarding controller
        parentView.addView(mFastForwardAndRewindOnboardingController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // fast forward and rewind animator controller
        parentView.addView(mFastForwardAndRewindController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // set layout params
        final RelativeLayout.LayoutParams controllerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Children added later draw above earlier ones, so the add order puts the two overlays
        // over the bar and the track selector over everything; the bar's final params, pinned to
        // the bottom, are applied at the end.
        controllerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        RelativeLayout.LayoutParams mediaStreamSelectorLayoutParams;
        // On a tablet the selector is a panel of half the screen width and height, anchored above
        // the control bar on the right with a padding margin; on a phone it fills the parent.
        if(isTablet) {
            mediaStreamSelectorLayoutParams = new RelativeLayout.LayoutParams(LayoutUtils.getMetrics().widthPixels / 2, LayoutUtils.getMetrics().heightPixels / 2);
            mediaStreamSelectorLayoutParams.addRule(RelativeLayout.ABOVE, mHlsMediaController.getId());
            mediaStreamSelectorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            int margin = (int) mContext.getResources().getDimension(R.dimen.fullscreen_media_element_padding);
            mediaStreamSelectorLayoutParams.setMargins(margin, margin, margin, margin);
        } else {
            mediaStreamSelectorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        parentView.addView(mediaStreamSelector.getView(), mediaStreamSelectorLayoutParams);

        mHlsMediaController.setLayoutParams(controllerLayoutParams);
    }

    /**
     * Reports the flag set by show() and cleared by hide(), not the view's actual visibility,
     * which may still be animating.
     */
    boolean isShown() {
        return shown;
    }

    /**
     * Despite the name, sets whatever visibility is passed in, so it can also show the button; the
     * two methods below behave the same.
     */
    public void hideInfoButton(int visibility){
        infoButton.setVisibility(visibility);
    }

    public void hideMediaButton(int visibility){
        mediaButton.setVisibility(visibility);
    }

    public void hideRecordButton(int visibility){
        recordButton.setVisibility(visibility);
    }

    public void hideLiveButton() {
        liveButton.setVisibility(View.GONE);
    }

    public void hideRestartButton() {
        restartButton.setVisibility(View.GONE);
    }

    public void showRestartButton() {
        restartButton.setVisibility(View.VISIBLE);
    }

    public void showLiveButton() {
        liveButton.setVisibility(View.VISIBLE);
    }

    /**
     * Registers a pre-draw listener that onPreDraw removes again, so each call causes exactly one
     * refresh, just before the next frame is drawn.
     */
    public void invalidate() {
        mHlsMediaController.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * Makes the controls visible and starts their timers: the icon sync happens before the bar
     * appears, then the bar is raised above its siblings, the duration is loaded, the details
     * panel is shown or kept, the toolbar is shown, and finally the refresh loop and the auto-hide
     * timer begin.
     */
    void show(final boolean animated) {
        invalidate();

        syncPauseResumeButton();

        if (animated) {
            // Slides the bar in from one bar-height below; the non-animated branch clears any
            // running slide first, otherwise an unfinished hide animation could finish and set the
            // bar GONE again.
            UIUtils.fullscreenTranslateAnimation(mHlsMediaController, mHlsMediaController.getHeight(), 0, View.VISIBLE);
        } else {
            mHlsMediaController.clearAnimation();
            mHlsMediaController.setVisibility(View.VISIBLE);
        }

        focusController();
        getVideoDuration();

        // In picture-in-picture the details panel is left untouched; otherwise an already visible
        // panel keeps showing because its own auto-hide is cancelled.
        if (!mHlsPlayer.isPipActive()) {
            if (!mHlsPlayer.getFullScreenDetails().isVisible()) {
                // toggle details info
                mHlsPlayer.getFullScreenDetails().showDetails(animated, mHlsPlayer.isShowChannelList());
            } else {
                mHlsPlayer.getFullScreenDetails().cancelAutoHide();
            }

        }


        mHlsPlayer.showToolbar(animated);

        // The refresh message is queued, not run inline, and updateSeekBar does nothing until
        // shown is true, which is set on the last line.
        sendUpdateShow();
        scheduleHide();

        shown = true;
    }

    /**
     * Returns the measured height, which is 0 before the first layout pass.
     */
    int getMediaControlsViewHeight(){
        return  mHlsMediaController.getHeight();
    }

    /**
     * Removing a pending refresh first keeps a single 1-second loop alive; without it, every call
     * to show() would add another parallel loop.
     */
    private void sendUpdateShow() {
        stopTimeUpdate();
        controllerHandler.sendEmptyMessage(MSG_UPDATE_SHOW);
    }

    /**
     * Restarts the 5-second countdown on each call, because cancelHide first drops any pending
     * hide; user actions call this to keep the controls up.
     */
    public void scheduleHide() {
        cancelHide();
        controllerHandler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, 5000);
    }

    /**
     * Hides on the next handler turn instead of after 5 seconds, still subject to the active and
     * not-paused checks in MSG_HIDE.
     */
    private void sendHide() {
        cancelHide();
        controllerHandler.sendEmptyMessage(MSG_HIDE);
    }

    /**
     * Stops the refresh loop; resumeTimeUpdate restarts it only while the controls are shown.
     */
    public void stopTimeUpdate() {
        controllerHandler.removeMessages(MSG_UPDATE_SHOW);
    }

    public void resumeTimeUpdate() {
        if (isShown()) {
            sendUpdateShow();
        }
    }

    /**
     * Only the three known stream types are accepted and any other value is ignored; an accepted
     * call also makes the media button visible because at least one track list now exists.
     */
    void addStreams(final boolean currentlySelected, final int listPosition, @SuppressWarnings("SameParameterValue") final int streamType, final int enabledStreams, final Track... tracks) {
        // filter stream type (subtitles, cc, audio)
        switch (streamType) {
            case SUBTITLES:
            case CLOSED_CAPTIONING:
            case AUDIO:
                if (mediaButton == null) return;

                if (mediaButton.getVisibility() != View.VISIBLE) {
                    mediaButton.setVisibility(View.VISIBLE);
                }

                // The listener is detached while the list is filled so that any selection event
                // raised by add() does not reach onItemSelectionChanged and change the player's
                // tracks.
                mediaStreamSelector.setOnItemSelectionChangedListener(null);
                mediaStreamSelector.add(streamType, currentlySelected, listPosition, streamType, enabledStreams, tracks);
                mediaStreamSelector.setOnItemSelectionChangedListener(this);

                break;
        }
    }

    /**
     * Returns the controls to their defaults for a new item: track lists emptied, media and record
     * buttons hidden, seek row visible, pause icon and tag restored, and binge prefetch allowed
     * again.
     */
    void resetControls() {
        if (mediaButton != null) {
            mediaButton.setVisibility(View.GONE);
            mediaStreamSelector.clear();
            mediaStreamSelector.clearAll();
        }

        hideSeekBarRow(View.VISIBLE);
        pauseResumeButton.setImageDrawable(getDrawable(PAUSE));
        pauseResumeButton.setTag("pause");

        recordButton.setVisibility(View.GONE);

        isBingePrefetchStarted = false;
    }

    /**
     * Closes the selector and, on a tablet, undoes the selected icon color and background that the
     * "media" click applies.
     */
    void hideStreamSelection() {
        if(mediaStreamSelector != null) {
            mediaStreamSelector.clear();
        }

        if (isTablet) {
            mediaButton.setImageDrawable(getDrawable(MEDIA));
            mediaButton.setBackground(mContext.getResources().getDrawable(R.drawable.fullscreen_button_bg_color_selector));
        }
    }

    /**
     * Timers and refresh are cancelled before the bar goes away so a queued hide or time update
     * cannot act on it afterwards; hideDetailsInfo decides whether the details panel goes too,
     * while the toolbar is always hidden.
     */
    void hide(boolean hideDetailsInfo, boolean animated) {
        cancelHide();
        stopTimeUpdate();
        hideStreamSelection();

        if(animated) {
            UIUtils.fullscreenTranslateAnimation(mHlsMediaController, 0, mHlsMediaController.getHeight(), View.GONE);
        } else {
            mHlsMediaController.clearAnimation();
            mHlsMediaController.setVisibility(View.GONE);
        }

        if (hideDetailsInfo) {
            mHlsPlayer.getFullScreenDetails().hideDetails(animated, true);
        }

        mHlsPlayer.hideToolbar(animated);
        shown = false;
    }

    /**
     * Clears both the immediate and the delayed hide and also the details panel's own auto-hide,
     * so the two panels stay up together.
     */
    private void cancelHide() {
        controllerHandler.removeMessages(MSG_HIDE);
        controllerHandler.removeMessages(MSG_AUTO_HIDE);

        mHlsPlayer.getFullScreenDetails().cancelAutoHide();
    }

    /**
     * Does nothing at all when there is no player manager. The bar is reset only if it is shown or
     * picture-in-picture is active; if it was hidden it stays hidden and showControllers has no
     * effect.
     */
    void goFullScreen(final boolean showControllers) throws InstantiationException {
        if (mHlsPlayer.getPlayerManager() == null){
            return;
        }

        // if controller is currently shown -> hide it
        // this is very special case -> in case user is in "picture-in-picture" mode -> he can exit "picture-in-picture" mode by clicking on fullscreen toggle
        if(isShown() || mHlsPlayer.isPipActive()) {
            hide(true, false);
            mHlsPlayer.getPlayerManager().hideStatusBar();

            if (showControllers) {
                // Posted to the view's queue so show() runs after goFullScreen() below has
                // switched the player, and the bar is laid out in the new size.
                mHlsMediaController.post(new Runnable() {
                    @Override
                    public void run() {
                        // show control buttons when player gets in fullscreen
                        show(false);
                    }
                });
            }
        }

        mHlsPlayer.getPlayerManager().goFullScreen();
    }

    /**
     * Schedules a pre-draw refresh even when no player manager exists; otherwise restores the
     * player size and requests an immediate hide.
     */
    void restoreSize() {
        invalidate();

        if (mHlsPlayer.getPlayerManager() == null){
            return;
        }

        mHlsPlayer.getPlayerManager().restoreSize();

        sendHide();
    }

    /**
     * When the player refuses to pause, only a short toast is shown and the tag and icon keep
     * saying "pause".
     */
    public void pause() {
        if (mHlsPlayer.canPauseNow()) {
            mHlsPlayer.pause();
            pauseResumeButton.setTag("resume");
            pauseResumeButton.setImageDrawable(getDrawable(PLAY));
        } else {
            AppUtils.toastShortMessage(parentView, R.string.playback_msg_interaction_disabled);
        }
    }

    public void resume() {
        mHlsPlayer.resume();
        pauseResumeButton.setTag("pause");
        pauseResumeButton.setImageDrawable(getDrawable(PAUSE));
    }

    /**
     * Pads arrive in seconds and are stored in milliseconds: a padin of 120 becomes 120000 in both
     * padHelper and the seek bar.
     */
    public void setPadinPadout(final int padin, final int padout) {
        padHelper.setPadin(padin*1000);
        padHelper.setPadout(padout*1000);
        seekBar.setPadinPadout(padin*1000, padout*1000);
        getVideoDuration(); // need to set the format
    }

    /**
     * Reloads the duration into the format, the pad helper and the seek bar maximum; for example a
     * 5400000 ms stream sets the seek bar max to 5400000 and the duration label to padHelper's
     * program duration. A duration of 0 makes the bar and all three time labels INVISIBLE, keeping
     * their space in the layout.
     */
    private void getVideoDuration(){
        long duration = mHlsPlayer.getDuration();
        // The long duration is cast to int here and in setMax, so the bar and labels work in int
        // milliseconds.
        durationFormat = DetailsInfoUtils.getDurationFormat((int) duration);

        padHelper.setMax(duration);
        final String durationStr = DetailsInfoUtils.formatTime(durationFormat, (int) padHelper.getProgramDuration());
        durationText.setText(durationStr);

        final String separator = " / ";
        timeSeparatorText.setText(separator);

        final String currentTimeStr = DetailsInfoUtils.formatTime(durationFormat, (int) padHelper.getProgramDuration());
        currentTimeText.setText(currentTimeStr);

        seekBar.setMax((int) duration);
        boolean isDurationNotZero = duration != 0;
        seekBar.setVisibility(isDurationNotZero ? View.VISIBLE : View.INVISIBLE);
        durationText.setVisibility(isDurationNotZero ? View.VISIBLE : View.INVISIBLE);
        timeSeparatorText.setVisibility(isDurationNotZero ? View.VISIBLE : View.INVISIBLE);
        currentTimeText.setVisibility(isDurationNotZero ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Skipped while hidden so the per-second loop costs nothing when the bar is off screen; the
     * buffered position is refreshed on the same tick.
     */
    public void updateSeekBar() {
        if (isShown()) {
            final long currentPosition = mHlsPlayer.getCurrentPosition();
            updateCurrentTime(currentPosition);
            seekBar.setProgress((int) currentPosition);
            updateBufferedPosition();
        }
    }

    private void updateBufferedPosition() {
        // The seek bar secondary progress should be updated every time current position is updated
        // as the duration changes as time depends on the media playing
        final long bufferedPosition = mHlsPlayer.getBufferedPosition();
        seekBar.setSecondaryProgress((int) bufferedPosition);
    }

    private void updateCurrentTime(long millis) {
        updateTextView(currentTimeText, millis);
    }

    /**
     * Labels the floating value above the thumb from the bar's own progress, which during a drag
     * is ahead of the player position.
     */
    private void updateTimeDisplay() {
        updateTextView(seekBarValue, seekBar.getProgress());
    }

    /**
     * The raw position is converted by padHelper into program-relative time, and the sign text
     * padHelper returns for that position is put in front of the formatted value.
     */
    private void updateTextView(TextView textView, long millis) {
        int millisInt = (int) padHelper.getCurrentTime(millis);

        final String durationOrCurrentTimeStr = padHelper.getCurrentTimeSign(millis) + DetailsInfoUtils.formatTime(durationFormat, millisInt);
        textView.setText(durationOrCurrentTimeStr);
    }

    public void onPlaybackToFront() {
        show(true);
    }

    public void onPlaybackObscured() {
        hide(true, true);
    }

    /**
     * Shared by the bar's background and every button; the tag chooses the action, and views
     * without a matching String tag fall through to the hide-timer restart at the end.
     */
    private final OnClickListener controllerOnClickListener = new OnClickListener() {
        @Override
        public void onClick(final View v) {
            ItvLog.d(TAG, "clicked button " + v.getTag());
            if (v.getTag() instanceof String) {
                final String viewTag = (String) v.getTag();

                // determine which button was clicked
                switch (viewTag) {
                    case "stop":
                        stop();
                        break;
                    case "pause":
                        hideStreamSelection();
                        pause();
                        break;
                    case "resume":
                        hideStreamSelection();
                        resume();
                        break;
                    // A second click closes an open selector. Opening it refreshes both track
                    // lists from the player and pauses playback while the overlay is up; onClose
                    // later resumes it.
                    case "media":
                        if (mediaStreamSelector != null) {
                            if (mediaStreamSelector.isDisplayed()) {
                                hideStreamSelection();
                            } else {
                                hideStreamSelection();
                                mHlsPlayer.setAudioStreamsInController();
                                mHlsPlayer.setSubtitleStreamsInController();
                                mHlsPlayer.pauseOnOverlayViewShown();

                                // On a phone the full-screen selector must be raised above the bar
                                // and overlays; the tablet panel already sits above the bar, so
                                // only the button is styled as selected.
                                if (!isTablet) {
                                    mediaStreamSelector.getView().bringToFront();
                                    parentView.bringChildToFront(mediaStreamSelector.getView());
                                    parentView.requestLayout();
                                }
                                else {
                                    mediaButton.setImageDrawable(getDrawable(MEDIA, R.color.fullscreen_button_color_selected));
                                    mediaButton.setBackground(mContext.getResources().getDrawable(R.drawable.fullscreen_media_buttons_bg_selected));
                                }

                                mediaStreamSelector.show();
                                // Returns early instead of breaking so the restart of the hide
                                // timer below is skipped, and the controls stay visible while the
                                // selector is open.
                                cancelHide();

                                return;
                            }
                        }
                        break;
                    case "info":
                        mHlsPlayer.handlePipState();
                        mHlsPlayer.showDetailsInfo(null);
                        break;
                    case "record":
                        // The guard is set before the request is made, so fast repeated clicks
                        // send only one start or stop.
                        if (!isRecordingAction) {
                            isRecordingAction = true;
                            if (isRecording){
                                stopRecording();
                            }else {
                                startRecording(false);
                            }
                        }
                        break;
                    case "live":
                        mHlsPlayer.switchToLive();
                        break;
                    case "restart":
                        mHlsPlayer.switchToRestart(0, null);
                        break;
                    case "mute":
                        mHlsPlayer.muteVolume();
                        // The icon is chosen from the mute state read after muteVolume, so the
                        // toggle and the icon cannot disagree.
                        muteButton.setImageDrawable(getDrawable((mHlsPlayer.isMuted()) ? UNMUTE : MUTE));
                        break;
                }
            }

            // restart the auto hide
            scheduleHide();
        }
    };

    /**
     * Runs every timer of the controller; each message code has its own loop, and removeMessages
     * with one code leaves the other loops alone.
     */
    private final Handler controllerHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                // A hide is ignored while the player is inactive or paused, so paused playback
                // keeps its controls on screen.
                case MSG_HIDE:
                    if (mHlsPlayer.isActive()) {
                        if (!mHlsPlayer.isPaused()) {
                            hide(true, true);
                        }
                    }
                    break;

                case MSG_AUTO_HIDE:
                    if (isPlaybackToFront()) {
                        sendHide();
                    }
                    break;
                // Reloads the duration on each tick so a duration that changes during playback is
                // reflected, then re-posts itself every 1000 ms until stopTimeUpdate removes it.
                case MSG_UPDATE_SHOW:
                    getVideoDuration();
                    updateSeekBar();
                    sendEmptyMessageDelayed(MSG_UPDATE_SHOW, 1000);
                    break;
                case MSG_BINGE:
                    ItvLog.d(TAG, "Received message with ID = MSG_BINGE");

                    // Drops any other queued binge check so only one watcher chain runs.
                    removeMessages(MSG_BINGE);

                    Playable playable = mHlsPlayer.getPlaybackCopy();
                    // Offline assets end the loop here without re-posting, so they never prefetch,
                    // mark watched or show binge.
                    if (playable instanceof OfflineAssetObject) return;

                    // Prefetch is checked before end credits in the same tick, so a seek straight
                    // past the end-credits mark still fetches data in time for showBinge below
                    // (when binge is enabled).
                    if (isBingeEnabled && !isBingePrefetchStarted && isPrefetchBingeReached(playable)) {
                        isBingePrefetchStarted = true;
                        prefetchBingeData();
                    }

                    // Reaching end credits ends the loop because nothing re-posts the message;
                    // before that point it is checked again every 1000 ms.
                    if (isEndCreditsReached(playable)) {
                        setIsWatched(playable);
                        if (isPlaybackToFront() && !mHlsPlayer.isPipActive()) {
                            showBinge();
                        }
                    } else {
                        sendEmptyMessageDelayed(MSG_BINGE, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Marks the item watched at most once, since the player manager is only called when the item
     * is not yet flagged; it is given the current position in seconds.
     */
    private void setIsWatched(Playable playable) {
        if (!playable.isWatched()) {

            playable.setIsWatched(true);
            mHlsPlayer.getPlayerManager().setWatched(playable, mHlsPlayer.getPositionSeconds(), true);
        }
    }

    /**
     * A no-op if prefetch never stored a promise, for example when binge is disabled; otherwise
     * the binge view is shown once the data arrives, and a failed fetch is only logged.
     */
    private void showBinge() {
        if(mBingeDataPromise == null) return;

        mBingeDataPromise.subscribe(new Promise.UICallback<BingeObject>(mHlsPlayer.getActivity()) {
            @Override
            protected void onArrival(BingeObject bingeObject) {
                if (mHlsPlayer != null){
                    mHlsPlayer.showBingeView(bingeObject);
                }
            }

            @Override
            protected void onError(Exception error) {
                ItvLog.w(TAG, "Failed to fetch binge", error);
            }
        });
    }

    /**
     * Stores the player's binge promise for showBinge and pokes it when present; a null promise
     * leaves showBinge a no-op.
     */
    private void prefetchBingeData() {
        mBingeDataPromise = mHlsPlayer.getBingePromise();
        if (mBingeDataPromise != null) {
            mBingeDataPromise.poke();
        }
    }

    /**
     * With a 3600 s stream and 120 s of end credits the limit is 3480 s, so prefetch starts once
     * the position passes 3420 s; an unknown or zero length never triggers it.
     */
    private boolean isPrefetchBingeReached(Playable playable) {
        long streamLength = getStreamLength();
        if (streamLength <= 0) return false;

        return mHlsPlayer.getPositionSeconds() > getEndCreditsLimit(playable) - REQUEST_TIMEOUT_SEC;
    }

    /**
     * Tracking starts only for items with a positive end-credits duration; any running chain is
     * removed first so a repeat call does not double the checks.
     */
    public void startWatchedStatusTracking() {
        Playable playback = mHlsPlayer.getPlaybackCopy();
        if (playback != null && playback.getEndCreditsDuration() > 0) {
            stopWatchedStatusTracking();
            ItvLog.d(TAG, "startWatchedStatusTracking()");
            controllerHandler.sendEmptyMessage(MSG_BINGE);
        }
    }

    public void stopWatchedStatusTracking() {
        controllerHandler.removeMessages(MSG_BINGE);
        ItvLog.d(TAG, "stopWatchedStatusTracking()");
    }

    /**
     * True once the position in seconds exceeds the stream length minus the end-credits duration;
     * for example above 3480 s for a 3600 s stream with 120 s credits.
     */
    public boolean isEndCreditsReached(Playable playable) {
        long streamLength = getStreamLength();
        if (streamLength <= 0) return false;

        return mHlsPlayer.getPositionSeconds() > getEndCreditsLimit(playable);
    }

    private long getEndCreditsLimit(Playable playable) {
        return getStreamLength() - playable.getEndCreditsDuration();
    }

    /**
     * Converts the millisecond duration to whole seconds, truncating: 3599999 ms gives 3599 s.
     */
    private long getStreamLength() {
        return TimeUnit.MILLISECONDS.toSeconds(mHlsPlayer.getDuration());
    }

    /**
     * Runs once per invalidate(): it closes the selector, reloads track lists and the restart/live
     * toggle from the player, and syncs the pause and mute icons. Returning false cancels the
     * current draw pass, so the frame is drawn again with these updates.
     */
    @Override
    public boolean onPreDraw() {
        hideStreamSelection();

        // Removed at once so the refresh does not repeat on every later frame.
        mHlsMediaController.getViewTreeObserver().removeOnPreDrawListener(this);

        mHlsPlayer.setSubtitleStreamsInController();
        mHlsPlayer.setAudioStreamsInController();
        mHlsPlayer.showOrHideToggleRestartLiveBtn();

        if (pauseResumeButton != null){
            syncPauseResumeButton();
        }

        // Only the muted state is applied here; the unmuted icon is left as the constructor or the
        // last mute click set it.
        if (mHlsPlayer.isMuted()) {
            muteButton.setImageDrawable(getDrawable(UNMUTE));
        }

        // measured values and system ui insets are currently not applied
        int height = mHlsMediaController.getHeight();
        int paddingRight = mHlsMediaController.getPaddingRight();

        final Rect insets = UIUtils.getSystemUiInsets(((Activity) mHlsMediaController.getContext()).getWindow());

        if (isTablet) {
            final int touchNavbarBottom = insets.bottom;
            final int touchNavbarRight = insets.right;
        }

        return false;
    }

    /**
     * Sets tag and icon from the player's actual paused state, covering pauses that did not come
     * from this button.
     */
    private void syncPauseResumeButton(){
        if (pauseResumeButton != null) {
            if (mHlsPlayer.isPaused()) {
                pauseResumeButton.setTag("resume");
                pauseResumeButton.setImageDrawable(getDrawable(PLAY));
            } else {
                pauseResumeButton.setTag("pause");
                pauseResumeButton.setImageDrawable(getDrawable(PAUSE));
            }
        }
    }

    /**
     * Only subtitle and audio picks reach the player; any other type just restarts the hide timer.
     */
    @Override
    public void onItemSelectionChanged(final int type, final Track track) {
        ItvLog.d(TAG, "onItemSelectionChanged " + type + ":" + track);
        switch (type) {
            case SUBTITLES:
                mHlsPlayer.setSelectedSubtitleTrack(track);
                // The chosen subtitle track is also handed to TrackUtils.saveShowText with the
                // context.
                TrackUtils.saveShowText(track, mContext);
                break;
            case AUDIO:
                mHlsPlayer.setSelectedAudioTrack(track);
                break;
        }
        scheduleHide();
    }

    /**
     * The player is checked for downloaded-and-watched content before it is stopped, then the icon
     * is set to the play glyph.
     */
    private void stop() {
        mHlsPlayer.checkIsDownloadedWatchedContent();
        mHlsPlayer.stop(false);
        pauseResumeButton.setImageDrawable(getDrawable(PLAY));
    }

    /**
     * Called when the selector closes: resumes playback paused on open, raises the bar again on a
     * phone where the selector had been brought to front, and restarts the hide timer.
     */
    @Override
    public void onClose() {
        if (mHlsPlayer != null) {
            mHlsPlayer.resumeOnOverlayViewHidden();
        }

        if (!isTablet) {
            focusController();
        }

        scheduleHide();
    }

    private void focusController() {
        mHlsMediaController.bringToFront();
        parentView.bringChildToFront(mHlsMediaController);
        parentView.requestLayout();
    }

    /**
     * The record icon is red while a recording is active and the normal button color otherwise.
     */
    public void setRecordButton(int visibility, boolean setRecActive){
        recordButton.setVisibility(visibility);
        recordButton.setImageDrawable(getDrawable(RECORD, setRecActive ? R.color.red_60 : R.color.fullscreen_button_color_normal));
    }

    public void hideSeekBarRow(int visibility){
        seekBarRow.setVisibility(visibility);
    }

    /**
     * Swaps in the invisible thumb when disabled, and requests a layout because the new thumb
     * drawable can change the bar's measured size.
     */
    public void enableSeekBar(boolean enabled) {
        if(enabled) seekBar.setThumb(seekbarThumbDrawable);
        else seekBar.setThumb(seekbarThumbDrawableInvisible);
        seekBar.setEnabled(enabled);

        seekBar.requestLayout();
    }

    /**
     * Seek flow: start of a drag locks the bar, stops the timers and pauses; progress during the
     * drag is clamped and labelled; the end of the drag seeks if allowed, resumes, and restarts
     * the timers.
     */
    private final OnSeekBarChangeListener controllerSeekBarChangeListener = new OnSeekBarChangeListener() {
        // Whether playback was already paused when the drag began; only playback that was running
        // is resumed afterwards.
        private boolean mIsPausedBeforeSeek;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // User changes outside a drag seek immediately and keep the controls up.
            if (fromUser && !seekBarLocked) {
                mHlsPlayer.goTo(progress);
                scheduleHide();
            } else if (fromUser){
                int currentProgress = seekBar.getProgress();
                // Live TV limits a drag to the buffered position and other content to the player
                // duration; for example dragging to 150000 with 120000 buffered snaps back to
                // 120000.
                int maxProgress = (int) (mHlsPlayer.isLiveTv() ? mHlsPlayer.getBufferedPosition() : mHlsPlayer.getPlayerDuration());
                int minProgress = 0;

                // In this trick-play mode the thumb also cannot go below the last paused position.
                if (mHlsPlayer.isNPLTTrickPlayMode()) {
                    minProgress = mHlsPlayer.getLastPausedPosition();
                }

                // setProgress here reports fromUser as false, so the clamp does not re-enter this
                // branch.
                if (currentProgress > maxProgress) {
                    seekBar.setProgress(maxProgress);
                }
                else if (currentProgress < minProgress) {
                    seekBar.setProgress(minProgress);
                }
                else {
                    updateTimeDisplay();
                    updateSeekTextPosition(seekBar);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // The start value is compared with the end value in onStopTrackingTouch to tell
            // forward from rewind.
            seekProgressAtStart = seekBar.getProgress();
            // prevent any seek bar position updates
            seekBarLocked = true;

            // prevent auto hide
            controllerHandler.removeMessages(MSG_HIDE);
            controllerHandler.removeMessages(MSG_AUTO_HIDE);
            // Stopping the refresh loop keeps updateSeekBar from pulling the thumb back to the
            // player position during the drag.
            stopTimeUpdate();

            // pause on seek start
            mIsPausedBeforeSeek = mHlsPlayer.isPaused();
            if (!mIsPausedBeforeSeek) {
                mHlsPlayer.pause();
            }

            syncPauseResumeButton();

            // Places the value label over the thumb and hides both button rows so the label has
            // room.
            updateSeekTextPosition(HlsMediaController.this.seekBar);
            buttonsVisibilityChange(View.INVISIBLE);
            seekBarValue.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // allow seek bar position updates
            seekBarLocked = false;

            // trick play operation id: 90 = forward, 89 = rewind
            int operationID;
            // An unchanged position counts as rewind (89), since only a strictly larger end value
            // is forward.
            if (seekProgressAtStart < seekBar.getProgress()) {
                operationID = 90;
            } else {
                operationID = 89;
            }

            // When the trick-play action is refused no seek is made, and the first refresh tick
            // from sendUpdateShow below moves the thumb back to the player position.
            if (mHlsPlayer.isTrickPlayActionAllowed(operationID)) {
                // go to new position
                mHlsPlayer.goTo(HlsMediaController.this.seekBar.getProgress());
            }

            // resume on seek stop
            if (!mIsPausedBeforeSeek) {
                // Live mode resumes with resumePlay and every other mode with resume.
                if (mHlsPlayer.getMode() == PlayMode.LIVE){
                    mHlsPlayer.resumePlay();
                } else{
                    mHlsPlayer.resume();
                }
            }

            syncPauseResumeButton();
            // Time updates must restart here because onStartTrackingTouch removed the pending
            // MSG_UPDATE_SHOW loop.
            sendUpdateShow();
            scheduleHide();
            seekBarValue.setVisibility(View.INVISIBLE);
            buttonsVisibilityChange(View.VISIBLE);
        }
    };

    /**
     * Restarts the hide timer only when the bar is visible, and turns on vertical paddings only
     * then, so the animation keeps clear of the shown controls; the backward version below does
     * the same.
     */
    public void playFastForwardAnimation(int millis) {
        if(isShown()) {
            scheduleHide();
        }

        // The display interval given in milliseconds is passed on to the animator.
        fastForwardAndRewindView.getAnimator().enableVerticalPaddings(isShown());
        fastForwardAndRewindView.getAnimator().setDisplayInterval(millis);
        fastForwardAndRewindView.getAnimator().playForward();
    }

    public void playFastBackwardAnimation(int millis) {
        if(isShown()) {
            scheduleHide();
        }

        fastForwardAndRewindView.getAnimator().enableVerticalPaddings(isShown());
        fastForwardAndRewindView.getAnimator().setDisplayInterval(millis);
        fastForwardAndRewindView.getAnimator().playBackward();
    }

    /**
     * The callback is set on the one shared animator, so it receives events from forward as well
     * as backward animations.
     */
    public void setFastBackwardAnimationCallback(FastForwardAndRewindAnimator.Callback callback) {
        fastForwardAndRewindView.getAnimator().setAnimationCallback(callback);
    }

    public boolean isFastForwardAndRewindAnimationRunning() {
        return fastForwardAndRewindView.getAnimator().isAnimationRunning();
    }

    /**
     * Alpha is set to 0 before the layer becomes visible so it fades in over the given duration
     * instead of flashing at full opacity first.
     */
    public void showOnboardingInfoView(int duration) {
        mFastForwardAndRewindOnboardingController.setAlpha(0);
        mFastForwardAndRewindOnboardingController.setVisibility(View.VISIBLE);
        mFastForwardAndRewindOnboardingController.animate().alpha(1).setDuration(duration).setListener(null);
    }

    /**
     * Fades the layer to alpha 0; its visibility is left as is.
     */
    public void hideOnboardingInfoView(int duration) {
        mFastForwardAndRewindOnboardingController.animate().alpha(0).setDuration(duration).setListener(null).start();
    }

    public void setFastForwardAndRewindVerticalPaddings(int topPadding, int bottomPadding) {
        fastForwardAndRewindView.getAnimator().setVerticalPaddings(topPadding, bottomPadding);
    }

    private void buttonsVisibilityChange(int visibility) {
        leftButtons.setVisibility(visibility);
        rightButtons.setVisibility(visibility);
    }

    /**
     * Both color slots of the TextDrawable get the same color resource, so one icon color is used
     * throughout.
     */
    private TextDrawable getDrawable(String unicode) {
        return getDrawable(unicode, R.color.fullscreen_button_color_normal);
    }

    private TextDrawable getDrawable(String unicode, @ColorRes int color) {
        return new TextDrawable(mContext, String.valueOf(UIUtils.getCharFromHex(unicode)),
                color,
                color);
    }

    /**
     * Clears the recording state first, then rebuilds it from the player's current recording task;
     * non-recordable assets hide the record button at once.
     */
    public void showRecordBtn(){
        ongoingRecTaskId = null;
        isRecording = false;

        if (mHlsPlayer.isRecordableAsset()) {
            Promise<RecordChunk> recordingTaskPromise = mHlsPlayer.getRecordingTaskPromise();
            recordingTaskPromise.subscribe(new Promise.UICallback<RecordChunk>(mHlsPlayer.getActivity()) {
                @Override
                protected void onArrival(RecordChunk arrivedValue) {
                    if(arrivedValue != null) {
                        ongoingRecTaskId = arrivedValue.id;
                    }
                    // Recording counts as active only when a task with a non-empty id came back; a
                    // null chunk keeps the id null, so the button shows as idle.
                    isRecording = !TextUtils.isEmpty(ongoingRecTaskId);
                    setRecordButton(View.VISIBLE, isRecording);
                    // Clearing the guard here is what lets a click go through again after any
                    // start or stop that ends in showRecordBtn.
                    isRecordingAction = false;
                }

                @Override
                protected void onError(Exception e) {
                    // A failed lookup hides the button.
                    setRecordButton(View.GONE, false);
                }
            });
        } else {
            setRecordButton(View.GONE, false);
        }
    }

    /**
     * overrideQuota is false for a click and true only when the user confirms the quota dialog.
     */
    private void startRecording(boolean overrideQuota) {
        Promise<String> startRecordingPromise = mHlsPlayer.getStartRecordingPromise(overrideQuota);
        if (startRecordingPromise != null) {
            startRecordingPromise.subscribe(new Promise.UICallback<String>(mHlsPlayer.getActivity()) {
                @Override
                protected void onArrival(String arg0) {
                    showRecordBtn();
                    mHlsPlayer.updateDetailsInfo();
                }

                @Override
                protected void onError(Exception e) {
                    // A quota error opens the dialog, whose Continue button retries with
                    // overrideQuota true; a communication error toasts and reloads the button
                    // state from the server; any other error toasts and re-enables clicks.
                    if (e instanceof InsufficientQuotaException) {
                        showRecordingQuota();
                        isRecordingAction = false;
                    } else if (e instanceof EdgeCommException){
                        AppUtils.toastShortMessage(parentView, R.string.rec_msg_er_create_recording);
                        showRecordBtn();
                    } else {
                        AppUtils.toastShortMessage(parentView, R.string.rec_msg_er_create_recording);
                        isRecordingAction = false;
                    }
                }
            });
        } else {
            // No promise from the player means no request was made, so the error is toasted and
            // the guard cleared at once.
            AppUtils.toastShortMessage(parentView, R.string.rec_msg_er_create_recording);
            isRecordingAction = false;
        }
    }

    /**
     * Sends the task id found by showRecordBtn; success reloads the button and the details info.
     */
    private void stopRecording() {
        Promise<String> stopRecordingPromise = mHlsPlayer.getStopRecordingPromise(ongoingRecTaskId);
        if(stopRecordingPromise != null) {
            stopRecordingPromise.subscribe(new Promise.UICallback<String>(mHlsPlayer.getActivity()) {
                @Override
                protected void onArrival(String arg0) {
                    showRecordBtn();
                    mHlsPlayer.updateDetailsInfo();
                }

                @Override
                protected void onError(Exception e) {
                    AppUtils.toastShortMessage(parentView, R.string.rec_msg_er_stop_recording);
                    // A communication error reloads the real state via showRecordBtn, which also
                    // clears the guard; other errors just clear it.
                    if(e instanceof EdgeCommException) {
                        showRecordBtn();
                    } else {
                        isRecordingAction = false;
                    }
                }
            });
        } else {
            AppUtils.toastShortMessage(parentView, R.string.rec_msg_er_stop_recording);
            isRecordingAction = false;
        }
    }

    /**
     * Offers continue (retry past quota), cancel, and an increase-quota button that is added only
     * when the link string resource is non-empty.
     */
    private void showRecordingQuota() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mHlsPlayer.getActivity());
        builder.setTitle(R.string.rec_lbl_insufficient_quota_title);
        builder.setMessage(R.string.rec_msg_insufficient_quota);
        builder.setPositiveButton(R.string.generic_btn_continue, (di, which) -> startRecording(true));
        builder.setNegativeButton(R.string.rec_btn_cancel_scheduling_dialog, (di, which) -> di.dismiss());
        if(!TextUtils.isEmpty(mContext.getString(R.string.ndvr_increase_quota_linkout)))
        builder.setNeutralButton(R.string.rec_btn_increase_quota, (di, which) -> AppUtils.goToExternalUrl(mHlsPlayer.getActivity(),
                mContext.getString(R.string.ndvr_increase_quota_linkout),
                mHlsPlayer.getActivity()));
        builder.create().show();
    }

    /**
     * Centres the value label over the thumb: with left 20 and padding 10 the offset is 30, with
     * right 1030 and right padding 10 the track is 990, so half progress gives 495; adding 30,
     * minus half of a 60 px label, plus a label padding of 4 gives 499.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private void updateSeekTextPosition(SeekBar seekBar) {
        // Seekbar left padding
        long thumb_offset = 0;
        // The offset is a long, so the product with the progress below is computed in long
        // arithmetic before the division by max.
        thumb_offset = seekBar.getLeft() + seekBar.getPaddingLeft();

        // show sliding duration view
        float posx = (seekBar.getRight() - seekBar.getPaddingRight() - thumb_offset) * seekBar.getProgress() / seekBar.getMax();
        posx += thumb_offset - (float) seekBarValue.getWidth() / 2 + seekBarValue.getPaddingLeft();
        // Clamped at 0 so the label never starts left of the parent edge near the start of the
        // track.
        seekBarValue.setX(Math.max(posx, 0.0f));
    }

    /**
     * Applies display-cutout spacing to the bar, the onboarding layer and the selector as padding;
     * the fast-forward animator receives only the left and right insets.
     */
    public void updateCutoutSpacing(int left, int top, int right, int bottom) {
        if (mHlsMediaController != null) {
            mHlsMediaController.setPadding(left, top, right, bottom);
        }
        if (mFastForwardAndRewindOnboardingController != null) {
            mFastForwardAndRewindOnboardingController.setPadding(left, top, right, bottom);
        }
        if (fastForwardAndRewindView != null) {
            fastForwardAndRewindView.getAnimator().setInsets(left, right);
        }
        if (mediaStreamSelector != null) {
            mediaStreamSelector.updateCutoutSpacing(left, top, right, bottom);
        }
    }
}
