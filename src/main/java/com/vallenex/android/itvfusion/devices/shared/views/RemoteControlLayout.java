/*
 * Turns taps, swipes and button presses on an on-screen TV remote into RCListener key events.
 * onFinishInflate looks up the child views and wires every button to one click listener that maps
 * view ids to keys. A GestureDetector reads the touch pad both as a 3x3 grid of cells and as a
 * swipe surface. On each attach, a one-shot pre-draw listener waits for a real size, then makes
 * the touch pad square and spreads each row of buttons across that same width. A listener must be
 * set through setRCLister before input arrives, because keys are sent to it directly.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.SharedMain;
import com.vallenex.android.itvfusion.devices.shared.interfaces.VisibilitySwitcher;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.utils.ItvLog;

import java.util.Arrays;

public class RemoteControlLayout extends RelativeLayout implements VisibilitySwitcher {
    private static final String TAG = RemoteControlLayout.class.getSimpleName();

    /**
     * Receives every key this layout produces, from buttons and touch-pad gestures alike; set it
     * with setRCLister.
     */
    public interface RCListener {
        enum Keys {
            UP, DOWN, LEFT, RIGHT, VOLUME_UP, VOLUME_DOWN, PG_UP, PG_DOWN, GREEN, YELLOW, RED, BLUE, CH_SWITCH, MUTE, REC, STOP, MENU, EPG, EXIT, KEYBOARD, SCROLL_UP, SCROLL_DOWN, SCROLL_LEFT, SCROLL_RIGHT, LONG_PRESS, DOUBLE_TAP, PINCH_OUT, PINCH_IN, CENTER, KEY_ZERO, KEY_ONE, KEY_TWO, KEY_THREE, KEY_FOUR, KEY_FIVE, KEY_SIX, KEY_SEVEN, KEY_EIGHT, KEY_NINE, KEY_ENTER, KEY_DELETE
        }


        void onRCKeyPressed(RCListener.Keys key);
    }

    private View touchPad;
    private GestureDetector navigationDetector;
    private View keypad;
    private RCListener listener;
    private View colorControls;
    private View playbackControls;
    private View interfaceControls;
    private View closeRemoteButton;
    /**
     * Set on each touch-down and cleared after the first swipe key, so one drag sends at most one
     * scroll key.
     */
    private boolean isNewAction = false;
    private boolean isTablet;

    public RemoteControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        isTablet = getResources().getBoolean(R.bool.tablet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onFinishInflate has found the child views; each attach builds a new detector
        // and a new one-shot alignment listener.
        initRemoteControlLayout(getContext());
    }

    private void initRemoteControlLayout(Context context) {
        navigationDetector = new GestureDetector(context, navigationListener);
        navigationDetector.setIsLongpressEnabled(false);

        // prepare for interface controls alignment
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        ItvLog.d(TAG, "************** adding listener to " + viewTreeObserver.hashCode());
        // Sizes are still zero on attach, so alignment waits for the first pre-draw pass in which
        // this layout has a width. The listener then removes itself, so alignment runs once per
        // attach.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                boolean viewsLaidOut = getWidth() > 0;
                if (viewsLaidOut) {
                    final ViewTreeObserver observer = getViewTreeObserver();
                    ItvLog.d(TAG, "************** removing listener from " + observer.hashCode());
                    observer.removeOnPreDrawListener(this);

                    alignRemoteControls();
                    // Returning false cancels this frame's draw, so the controls are never drawn
                    // in their old sizes; the new layout params bring a fresh layout before the
                    // next draw.
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Makes the touch pad a square whose side is the smaller of its current width and height,
     * centred horizontally above the color buttons. It then fits the three button rows to that
     * same width.
     */
    private void alignRemoteControls() {
        int width = touchPad.getWidth();
        int height = touchPad.getHeight();
        ItvLog.d(TAG, "touchPad dimensions: " + touchPad.getWidth() + "x" + touchPad.getHeight());
        ItvLog.d(TAG, "keypad dimensions: " + keypad.getWidth() + "x" + keypad.getHeight());
        int lpSize = Math.min(width, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lpSize, lpSize);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ABOVE, R.id.color_controls);
        // When the pad is taller than wide, half the extra height becomes a bottom margin: a
        // 600x900 pad becomes a 600x600 square with a 150-pixel margin. The new params replace the
        // earlier ones, so only these two rules and this margin remain.
        if (height > width) {
            params.bottomMargin = (height - width) / 2;
        }
        touchPad.setLayoutParams(params);

        // Each row is sized to the square's side so the rows line up with the touch pad; these
        // three views must be ViewGroups.
        ViewGroup group = (ViewGroup) colorControls;
        setButtonLayoutParams(lpSize, group);
        group = (ViewGroup) playbackControls;
        setButtonLayoutParams(lpSize, group);
        group = (ViewGroup) interfaceControls;
        setButtonLayoutParams(lpSize, group);
    }

    /**
     * Gives every button in a row the row's height and a width taken from the first image's aspect
     * ratio, capped so all buttons fit in totalWidth, and splits the leftover width into equal
     * gaps. The row needs at least two children, since the gap divides by childCount - 1, and its
     * first child must be an ImageView with a drawable.
     */
    private void setButtonLayoutParams(int totalWidth, ViewGroup group) {
        int height = group.getHeight();
        ImageView img = (ImageView) group.getChildAt(0);
        float whRatio = ((float) img.getDrawable().getIntrinsicWidth()) / ((float) img.getDrawable().getIntrinsicHeight());
        int childCount = group.getChildCount();
        int width = (int) (height * whRatio);
        int maxImageWidth = totalWidth / childCount;
        width = Math.min(width, maxImageWidth);
        // Example: totalWidth 600, four children, height 60 and a 100x50 image give width 120
        // (below the cap of 150) and gaps of (600 - 480) / 3 = 40.
        int space = (totalWidth - width * childCount) / (childCount - 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.rightMargin = space;
        for (int i = 0; i < childCount - 1; i++) {
            group.getChildAt(i).setLayoutParams(params);
        }
        // The last child gets its own params object with no right margin, so the earlier
        // children keep their spacing.
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(width, height);
        lastParams.rightMargin = 0;
        group.getChildAt(childCount - 1).setLayoutParams(lastParams);
    }

    public boolean isShowing() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hide() {
        // GONE drops the remote from layout entirely, unlike the INVISIBLE used when swapping the
        // pad and keypad.
        this.setVisibility(GONE);
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        // Every button is bound to the single clickListener, which tells them apart by view id.
        super.onFinishInflate();
        final ImageView colorRed = (ImageView) findViewById(R.id.color_red);
        final ImageView colorBlue = (ImageView) findViewById(R.id.color_blue);
        final ImageView colorGreen = (ImageView) findViewById(R.id.color_green);
        final ImageView colorYellow = (ImageView) findViewById(R.id.color_yellow);
        colorRed.setOnClickListener(clickListener);
        colorBlue.setOnClickListener(clickListener);
        colorGreen.setOnClickListener(clickListener);
        colorYellow.setOnClickListener(clickListener);
        final View controlMenu = findViewById(R.id.control_menu);
        final View controlGuide = findViewById(R.id.control_epg);
        final View controlExit = findViewById(R.id.control_exit);
        final View controlKeyboard = findViewById(R.id.control_keyboard);
        controlMenu.setOnClickListener(clickListener);
        controlGuide.setOnClickListener(clickListener);
        controlExit.setOnClickListener(clickListener);
        controlKeyboard.setOnClickListener(clickListener);
        final View controlChannelSwitch = findViewById(R.id.control_channel_switch);
        final View controlMute = findViewById(R.id.control_mute);
        final View controlRec = findViewById(R.id.control_rec);
        final View controlStop = findViewById(R.id.control_stop);
        controlChannelSwitch.setOnClickListener(clickListener);
        controlMute.setOnClickListener(clickListener);
        controlRec.setOnClickListener(clickListener);
        controlStop.setOnClickListener(clickListener);
        findViewById(R.id.pad_one).setOnClickListener(clickListener);
        findViewById(R.id.pad_two).setOnClickListener(clickListener);
        findViewById(R.id.pad_three).setOnClickListener(clickListener);
        findViewById(R.id.pad_four).setOnClickListener(clickListener);
        findViewById(R.id.pad_five).setOnClickListener(clickListener);
        findViewById(R.id.pad_six).setOnClickListener(clickListener);
        findViewById(R.id.pad_seven).setOnClickListener(clickListener);
        findViewById(R.id.pad_eight).setOnClickListener(clickListener);
        findViewById(R.id.pad_nine).setOnClickListener(clickListener);
        findViewById(R.id.pad_ok).setOnClickListener(clickListener);
        findViewById(R.id.pad_zero).setOnClickListener(clickListener);
        findViewById(R.id.pad_delete).setOnClickListener(clickListener);
        // The keyboard toggle starts inactive; each of its clicks flips this state as the touch
        // pad and keypad swap.
        findViewById(R.id.control_keyboard).setActivated(false);
        keypad = findViewById(R.id.keyboard);
        // A clickable view consumes the touches that land on it, so taps between keypad buttons
        // stop at the keypad.
        keypad.setClickable(true);
        touchPad = findViewById(R.id.navigation);
        // All touch-pad input goes through the gesture detector. Its onDown returns true, which
        // keeps the rest of each gesture coming to this listener.
        touchPad.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return navigationDetector.onTouchEvent(event);
            }
        });
        colorControls = findViewById(R.id.color_controls);
        playbackControls = findViewById(R.id.playback_controls);
        interfaceControls = findViewById(R.id.interface_controls);

        closeRemoteButton = findViewById(R.id.close_remote_button);
        closeRemoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRemoteController(v.getContext());
            }
        });

        // Touches that no child handles end here, so they do not reach views behind the remote.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The context must be either a MainActivity, whose remote is hidden, or a SharedMain, where
     * closing acts as a back press. The second branch casts without checking.
     */
    private void closeRemoteController(Context context) {
        if(context instanceof MainActivity) {
            ((MainActivity)context).hideRemoteController();
        } else {
            ((SharedMain)context).onBackPressed();
        }
    }

    /**
     * Maps a clicked view id to one key and sends it. The keyboard button is the only branch that
     * sends nothing; it swaps the touch pad and keypad instead. Ids not listed are ignored.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.color_red) {
                listener.onRCKeyPressed(RCListener.Keys.RED);
            } else if (id == R.id.color_blue) {
                listener.onRCKeyPressed(RCListener.Keys.BLUE);
            } else if (id == R.id.color_green) {
                listener.onRCKeyPressed(RCListener.Keys.GREEN);
            } else if (id == R.id.color_yellow) {
                listener.onRCKeyPressed(RCListener.Keys.YELLOW);
            } else if (id == R.id.control_channel_switch) {
                listener.onRCKeyPressed(RCListener.Keys.CH_SWITCH);
            } else if (id == R.id.control_mute) {
                listener.onRCKeyPressed(RCListener.Keys.MUTE);
            } else if (id == R.id.control_rec) {
                listener.onRCKeyPressed(RCListener.Keys.REC);
            } else if (id == R.id.control_stop) {
                listener.onRCKeyPressed(RCListener.Keys.STOP);
            } else if (id == R.id.control_menu) {
                listener.onRCKeyPressed(RCListener.Keys.MENU);
            } else if (id == R.id.control_epg) {
                listener.onRCKeyPressed(RCListener.Keys.EPG);
            } else if (id == R.id.control_exit) {
                listener.onRCKeyPressed(RCListener.Keys.EXIT);
            } else if (id == R.id.control_keyboard) {
                v.setActivated(!v.isActivated());
                showNext();
            } else if (id == R.id.pad_one) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_ONE);
            } else if (id == R.id.pad_two) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_TWO);
            } else if (id == R.id.pad_three) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_THREE);
            } else if (id == R.id.pad_four) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_FOUR);
            } else if (id == R.id.pad_five) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_FIVE);
            } else if (id == R.id.pad_six) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_SIX);
            } else if (id == R.id.pad_seven) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_SEVEN);
            } else if (id == R.id.pad_eight) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_EIGHT);
            } else if (id == R.id.pad_nine) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_NINE);
            } else if (id == R.id.pad_ok) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_ENTER);
            } else if (id == R.id.pad_zero) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_ZERO);
            } else if (id == R.id.pad_delete) {
                listener.onRCKeyPressed(RCListener.Keys.KEY_DELETE);
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener navigationListener = new GestureDetector.SimpleOnGestureListener() {

        // Thresholds are in raw touch pixels: a swipe must travel at least 50 along its axis and
        // drift less than 100 across it.
        private static final int SWIPE_MIN_Y_DISTANCE = 50;
        private static final int SWIPE_MIN_X_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 100;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The detector calls this only once it knows no second tap follows, so the first tap
            // of a double tap sends nothing here. The null array lets every cell through.
            return tap(e, null);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true is what lets the detector see the rest of the gesture, since the
            // touch-pad listener returns this value for the down event.
            isNewAction = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Screen y grows downwards, so swipeY is flipped to be positive for an upward drag;
            // swipeX is positive for a rightward drag.
            float swipeX = e2.getX() - e1.getX();
            float swipeY = e1.getY() - e2.getY();
            // The horizontal test runs first, so a drag that passes both tests counts as
            // horizontal. From (100, 200) to (170, 130), swipeX and swipeY are both 70, and
            // SCROLL_RIGHT is sent.
            if (Math.abs(swipeY) < SWIPE_MAX_OFF_PATH && Math.abs(swipeX) >= SWIPE_MIN_X_DISTANCE && isNewAction) {
                if (swipeX > 0) {
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_RIGHT);
                } else {
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_LEFT);
                }
                // Later scroll callbacks in the same drag keep growing the distance, so clearing
                // the flag stops repeat keys until the next touch-down.
                isNewAction = false;
                return true;
            } else if (Math.abs(swipeX) < SWIPE_MAX_OFF_PATH && Math.abs(swipeY) >= SWIPE_MIN_Y_DISTANCE && isNewAction) {
                if (swipeY > 0) {
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_UP);
                } else {
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_DOWN);
                }
                isNewAction = false;
                return true;
            }
            // False while the drag is too short or too far off-axis, or after this gesture has
            // already sent its key.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            tap(e, 0, 2);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            // A double tap in the top-left or bottom-left cell (indexes 0 and 2) sends its volume
            // key through tap. Elsewhere, only the centre cell sends DOUBLE_TAP, and the event is
            // reported as handled either way.
            if (tap(e, 0, 2)) {
                // Navigation key consumed the event
            } else {
                int frameWidth = touchPad.getWidth();
                int frameHeight = touchPad.getHeight();
                int xDiv = frameWidth / 3;
                int yDiv = frameHeight / 3;
                // The same grid index as in tap, recomputed here because tap only reports whether
                // it sent a key.
                int keyIndex = x / xDiv * 3 + y / yDiv;
                switch (keyIndex) {
                    case 4:
                        listener.onRCKeyPressed(RCListener.Keys.DOUBLE_TAP);
                        break;
                    default:
                        break;
                }

            }
            return true;
        }

        // The touch pad is split into a 3x3 grid; keyIndex is column * 3 + row.
        private boolean tap(MotionEvent e, int... allowedIndexes) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            int frameWidth = touchPad.getWidth();
            int frameHeight = touchPad.getHeight();
            int xDiv = frameWidth / 3;
            int yDiv = frameHeight / 3;
            // For a 300x300 pad, a touch at (250, 40) is in column 2, row 0, giving index 6 and
            // SCROLL_UP. The left column holds volume up, left and volume down; the middle column
            // holds up, centre and down; the right column holds scroll up, right and scroll down.
            int keyIndex = x / xDiv * 3 + y / yDiv;
            // Arrays.binarySearch needs allowedIndexes sorted ascending. A null array skips the
            // filter, and a filtered-out cell returns false so the caller can handle it.
            if (allowedIndexes != null && Arrays.binarySearch(allowedIndexes, keyIndex) < 0) {
                return false;
            }
            switch (keyIndex) {
                case 0:
                    listener.onRCKeyPressed(RCListener.Keys.VOLUME_UP);
                    return true;

                case 1:
                    listener.onRCKeyPressed(RCListener.Keys.LEFT);
                    return true;

                case 2:
                    listener.onRCKeyPressed(RCListener.Keys.VOLUME_DOWN);
                    return true;

                case 3:
                    listener.onRCKeyPressed(RCListener.Keys.UP);
                    return true;

                case 4:
                    listener.onRCKeyPressed(RCListener.Keys.CENTER);
                    return true;

                case 5:
                    listener.onRCKeyPressed(RCListener.Keys.DOWN);
                    return true;

                case 6:
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_UP);
                    return true;

                case 7:
                    listener.onRCKeyPressed(RCListener.Keys.RIGHT);
                    return true;

                case 8:
                    listener.onRCKeyPressed(RCListener.Keys.SCROLL_DOWN);
                    return true;

                // Any index outside 0 to 8 sends nothing but still counts as handled.
                default:
                    return true;
            }
        }
    };

    /**
     * Must be called before any input reaches the remote, because every key is sent to this
     * listener without a check.
     */
    public void setRCLister(RCListener listener) {
        this.listener = listener;
    }

    /**
     * INVISIBLE rather than GONE keeps both panels in the layout, so switching between them does
     * not move the other controls.
     */
    private void showNext() {
        if (touchPad.getVisibility() == VISIBLE) {
            touchPad.setVisibility(INVISIBLE);
            keypad.setVisibility(VISIBLE);
        } else {
            keypad.setVisibility(INVISIBLE);
            touchPad.setVisibility(VISIBLE);
        }
    ItvLog.d(TAG, "touchPad dimensions: " + touchPad.getWidth() + "x" + touchPad.getHeight());
    ItvLog.d(TAG, "keypad dimensions: " + keypad.getWidth() + "x" + keypad.getHeight());
    }
}
