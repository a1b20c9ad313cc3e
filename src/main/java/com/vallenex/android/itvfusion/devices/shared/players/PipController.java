/*
 * Builds and drives a small overlay of stop, exit and pause controls plus a progress bar over a
 * MobilePlayer shown in picture-in-picture. The constructor inflates the layout hidden into the
 * given parent. show() sizes the bar to the player's duration, starts a once-per-second position
 * refresh and arms a five-second auto-hide; hide() cancels both. One Handler carries both timers
 * as message types, so its callbacks run on the Looper of the thread that created the controller.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.widget.TextDrawable;

public class PipController implements View.OnClickListener{

    private final Context mContext;
    private final ConstraintLayout mControllerLayout;

    /**
     * Hex codepoints that getDrawable turns into single-character TextDrawables; the pause button
     * uses two further inline codepoints in the same way.
     */
    private static final String BUTTON_STOP = "e908";
    private static final String BUTTON_EXIT = "e9d9";

    private final ImageView mPauseButton;
    private final ProgressBar seekBar;
    /**
     * Mirrors the overlay's visibility for isShown(); it is set only in show() and hide().
     */
    private boolean shown;
    private final MobilePlayer mPlayer;

    /**
     * Handler message codes: AUTO_HIDE calls hide(), and UPDATE_SHOW refreshes the bar and then
     * reposts itself.
     */
    private static final int AUTO_HIDE = 0;
    private static final int UPDATE_SHOW = 1;

    public PipController(Context context, RelativeLayout parent, MobilePlayer player) {
        mContext = context;
        mPlayer = player;
        // Inflated with attachToRoot false so it can be added at the end of the constructor with
        // explicit match-parent params.
        mControllerLayout = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.fullscreen_pip_layout, parent, false);

        FrameLayout stopButton = mControllerLayout.findViewById(R.id.stop_button);
        ImageView stopButtonImage = mControllerLayout.findViewById(R.id.stop_button_image);
        stopButtonImage.setImageDrawable(getDrawable(BUTTON_STOP, R.color.pip_buttons_color));
        stopButton.setOnClickListener(this);

        FrameLayout exitButton = mControllerLayout.findViewById(R.id.exit_button);
        ImageView exitButtonImage = mControllerLayout.findViewById(R.id.exit_button_image);
        exitButtonImage.setImageDrawable(getDrawable(BUTTON_EXIT, R.color.pip_buttons_color));
        exitButton.setOnClickListener(this);

        this.mPauseButton = mControllerLayout.findViewById(R.id.pause_button);
        // The starting icon depends on the paused state; initPauseButton chooses it again each
        // time the overlay is shown.
        mPauseButton.setImageDrawable(player.isPaused() ? getDrawable("e9b0", R.color.fullscreen_button_color_normal) : getDrawable("e9b4", R.color.fullscreen_button_color_normal));
        mPauseButton.setOnClickListener(this);

        this.seekBar = mControllerLayout.findViewById(R.id.pip_seek);

        // Starts hidden, so nothing appears until show() is called.
        mControllerLayout.setVisibility(View.GONE);
        parent.addView(mControllerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the constructing thread, which
     * must have one.
     */
    private final Handler controllerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_HIDE:
                    hide();
                    break;

                case UPDATE_SHOW:
                    long position = mPlayer.getCurrentPosition();
                    // The position is cast to int to match the int max set in setMaxProgressBar;
                    // for example, 90,000 ms against a 3,600,000 max fills 2.5% of the bar.
                    seekBar.setProgress((int) position);
                    // Reposting keeps the refresh running every second until stopUpdateProgressBar
                    // removes the pending UPDATE_SHOW message.
                    sendEmptyMessageDelayed(UPDATE_SHOW, 1000);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exit_button:
                try {
                    // The overlay is hidden first so its timers stop. Full screen reuses the
                    // current pause state, and an InstantiationException from goFullScreen skips
                    // the two flag updates.
                    hide();
                    mPlayer.goFullScreen(true, mPlayer.isPaused());
                    mPlayer.setPipActive(false);
                    mPlayer.setIsPlayerLockedInLandscape(true);
                } catch (InstantiationException e) {
                    // ignored
                }
                break;
            case R.id.pause_button:
                if (mPlayer.isPlaying()) {
                    // Auto-hide is cancelled while paused so the controls stay up; resuming arms
                    // it again.
                    cancelHide();
                    mPlayer.pause();
                    mPauseButton.setImageDrawable(getDrawable("e9b4", R.color.fullscreen_button_color_normal));
                } else {
                    mPlayer.resume();
                    mPauseButton.setImageDrawable(getDrawable("e9b0", R.color.fullscreen_button_color_normal));
                    scheduleHide();
                }
                break;
            case R.id.stop_button:
                // Hides first so the progress refresh stops polling a player that is about to
                // stop.
                hide();
                mPlayer.stop();
                break;
        }

    }

    public void hide() {
        shown = false;
        mControllerLayout.setVisibility(View.GONE);
        stopUpdateProgressBar();
        // Removing both message types means no stale auto-hide or refresh fires after hiding.
        cancelHide();
    }

    public void show() {
        shown = true;
        // The max must be set before the first progress update, which is posted immediately.
        setMaxProgressBar();
        updateProgressBar();
        initPauseButton();

        mControllerLayout.setVisibility(View.VISIBLE);
        scheduleHide();
    }

    public boolean isShown() {
        return shown;
    }

    public void scheduleHide() {
        // Cancelling first restarts the five-second countdown instead of queuing a second hide.
        cancelHide();
        controllerHandler.sendEmptyMessageDelayed(AUTO_HIDE, 5000);
    }

    private void cancelHide() {
        controllerHandler.removeMessages(AUTO_HIDE);
    }

    private void setMaxProgressBar() {
        long duration = mPlayer.getDuration();
        seekBar.setMax((int) duration);
    }

    private void updateProgressBar() {
        // Clearing pending refreshes stops two self-reposting UPDATE_SHOW chains from running at
        // once when show() is called again.
        stopUpdateProgressBar();
        controllerHandler.sendEmptyMessage(UPDATE_SHOW);
    }

    public void stopUpdateProgressBar() {
        controllerHandler.removeMessages(UPDATE_SHOW);
    }


    private TextDrawable getDrawable(String hexCodepoint, int colorId) {
        // UIUtils.getCharFromHex turns the codepoint string into one char, and the same color id
        // is passed to TextDrawable twice.
        return new TextDrawable(mContext, String.valueOf(UIUtils.getCharFromHex(hexCodepoint)), colorId, colorId);
    }

    private void initPauseButton() {
        // Live playback without the NPLT service hides the pause button. Otherwise its icon
        // follows isPlaying() and the button is made visible again.
        if (mPlayer.getMode() == PlayMode.LIVE && !mPlayer.isNPLTServiceEnabled()) {
            mPauseButton.setVisibility(View.GONE);
        } else {
            if (mPlayer.isPlaying()) {
                mPauseButton.setImageDrawable(getDrawable("e9b0", R.color.fullscreen_button_color_normal));
            } else {
                mPauseButton.setImageDrawable(getDrawable("e9b4", R.color.fullscreen_button_color_normal));
            }
            mPauseButton.setVisibility(View.VISIBLE);
        }
    }
}
