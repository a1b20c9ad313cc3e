/*
 * A horizontal LinearLayout holding an optional thumb view followed by an optional content panel,
 * both inflated from layout ids read from XML attributes. The whole view starts translated right
 * by the content width. Tapping the thumb, or calling open or close, animates the translation by
 * the content width in the opposite direction. mThumbLocked blocks new toggles and thumb taps
 * while an animation runs. mOpened flips only when the animation ends, at which point the state
 * listener is told the new state.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.ItvLog;

public class SlidingView extends LinearLayout {
    private static final String TAG = SlidingView.class.getSimpleName();

    /**
     * onStateChanging fires when a slide starts; onStateChanged fires when it ends, with the new
     * open state.
     */
    public static interface OnStateChangedListener {
        void onStateChanging(SlidingView view);

        void onStateChanged(SlidingView view, boolean state);
    }

    private float mThumbWidth;
    private int mThumbRes = -1;
    private float mThumbHeight;
    private boolean mThumbBottom;
    private int mContentRes = -1;
    private float mContentWidth;
    private View mContentView;
    private View mThumbView;
    private boolean mOpened;
    private OnStateChangedListener mStateListener;
    private boolean mThumbLocked;
    private GestureDetector mDetector;
    /**
     * onDown returns true so the detector keeps receiving the thumb gesture; a completed single
     * tap toggles the panel.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            switchStates();
            return true;
        }
    };

    private final OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ItvLog.d(TAG, "Thumb touched, locked " + mThumbLocked);
            // While a slide runs, the thumb swallows touches without feeding the detector, so taps
            // during the animation are dropped.
            return mThumbLocked || mDetector.onTouchEvent(event);
        }
    };

    public SlidingView(Context context) {
        super(context);
        initializeSlidingView(context);
    }

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources.Theme theme = context.getTheme();
        // Only the two-argument constructor reads attributes; the other constructors leave thumb
        // and content resource ids at -1, so nothing is inflated.
        TypedArray styles = theme.obtainStyledAttributes(attrs, R.styleable.SlidingView, 0, 0);
        try {
            // Attributes are read by raw index within R.styleable.SlidingView, so these numbers
            // must match that styleable's order. Dimensions come back in pixels, and the defaults
            // 100, 48 and 800 are also pixels.
            mThumbRes = styles.getResourceId(2, -1);
            mThumbWidth = styles.getDimension(5, 100.0f);
            mThumbHeight = styles.getDimension(3, 48.0f);

            mContentRes = styles.getResourceId(0, -1);
            mContentWidth = styles.getDimension(1, 800.0f);

            // Only the value 2 turns on bottom gravity; the default 1 leaves it off.
            mThumbBottom = styles.getInt(4, 1) == 2;
        } finally {
            // Recycling in finally returns the array even if a read throws.
            styles.recycle();
        }
        initializeSlidingView(context);
    }

    public SlidingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeSlidingView(context);
    }

    private void initializeSlidingView(Context context) {
        if (mThumbBottom) {
            this.setGravity(Gravity.BOTTOM);
        }

        mDetector = new GestureDetector(context, mGestureListener);
        mDetector.setIsLongpressEnabled(false);
        // The thumb is added first and the content second, so child 0 is the thumb and child 1 the
        // content, which switchStates relies on.
        if (mThumbRes != -1) {
            mThumbView = LayoutInflater.from(context).inflate(mThumbRes, null);
            mThumbView.setBackgroundColor(0xd0000000);
            mThumbView.setOnTouchListener(mTouchListener);
            ItvLog.d(TAG, "Adding thumb " + mThumbWidth + "x" + mThumbHeight);
            addView(mThumbView, new LayoutParams((int) mThumbWidth, (int) mThumbHeight));
        }
        if (mContentRes != -1) {
            mContentView = LayoutInflater.from(context).inflate(mContentRes, null);
            mContentView.setBackgroundColor(0xd0000000);
            // Touches on the content that none of its children handle are swallowed, so they do
            // not reach views behind the panel.
            mContentView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            addView(mContentView, new LayoutParams((int) mContentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        mOpened = false;
        mThumbLocked = false;
        // Starts closed, shifted right by the full content width (800 pixels with the default).
        // The constructors that read no attributes leave the width at 0, so they apply no shift.
        setTranslationX(mContentWidth);
    }

    public boolean isOpen() {
        return mOpened;
    }

    public void open() {
        if (!mOpened) {
            switchStates();
        }
    }

    public void close() {
        if (mOpened) {
            switchStates();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateListener = listener;
    }

    private void switchStates() {
        // The logging reads children 0 and 1, so both thumb and content must exist before a
        // toggle.
        ItvLog.d(TAG, "Thumb dimension: " + getChildAt(0).getWidth() + "x" + getChildAt(0).getHeight());
        ItvLog.d(TAG, "Content dimension: " + getChildAt(1).getWidth() + "x" + getChildAt(1).getHeight());

        // Relative translation, so it relies on the lock to stop overlapping calls; the lock is
        // taken here so open() and close() cannot add a second shift while an animation runs.
        if (mThumbLocked) {
            return;
        }
        mThumbLocked = true;
        // Opening shifts by -mContentWidth and closing by +mContentWidth: with width 800, the view
        // goes from 800 to 0 and back again.
        animate().translationXBy(mOpened ? mContentWidth : -mContentWidth)
                .setListener(mAnimatorListener);
    }

    private final Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            ItvLog.d(TAG, "animation started " + animation);
            if (mStateListener != null) {
                mStateListener.onStateChanging(getView());
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ItvLog.d(TAG, "animation ended " + animation);
            // The lock is released and the state flipped only here, so isOpen reports the old
            // state until the slide finishes.
            mThumbLocked = false;
            mOpened = !mOpened;
            if (mStateListener != null) {
                mStateListener.onStateChanged(getView(), mOpened);
            }
        }


        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public View getThumbView() {
        return mThumbView;
    }

    public View getContentView() {
        return mContentView;
    }

    /**
     * Lets the anonymous listeners pass the SlidingView itself, since this inside them refers to
     * the listener.
     */
    private SlidingView getView() {
        return this;
    }
}
