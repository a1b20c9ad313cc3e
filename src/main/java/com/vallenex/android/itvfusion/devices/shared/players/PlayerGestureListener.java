/*
 * Translates Android gesture callbacks into player-level events on an optional
 * OnPlayerGestureListener. Taps and touches are classified into the left, middle or right third of
 * the screen's longer side. A fling maps to one of four directions when its dominant velocity
 * exceeds a threshold taken from a dimension resource. Scrolls are forwarded only after
 * setEnableScroll(true). Screen metrics are read once in the constructor, so a later rotation does
 * not change them.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.vallenex.android.itvfusion.R;

/**
 * Simple gestures listener for player
 */
public class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final OnPlayerGestureListener mListener;
    private boolean enableScroll = false;
    private final float width;
    private final float height;
    /**
     * Using the longer and shorter sides makes the zones independent of orientation at
     * construction: taps are split along the longer side, and fling start heights are checked
     * against the shorter side.
     */
    private final float longerSide;
    private final float shorterSide;
    /**
     * Minimum fling speed on the dominant axis, in pixels per second, read from a dimension
     * resource.
     */
    private final float flingOffset;

    /**
     * Constructor with listener
     *
     * @param listener The listener
     */
    public PlayerGestureListener(OnPlayerGestureListener listener, Context context) {
        mListener = listener;
        Resources resources = context.getResources();
        width = resources.getDisplayMetrics().widthPixels;
        height = resources.getDisplayMetrics().heightPixels;
        longerSide = Math.max(width, height);
        shorterSide = Math.min(width, height);
        flingOffset = resources.getDimension(R.dimen.itv_screen_size);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mListener != null) {
            mListener.onTouchDown(determineGesturePosition(e));
        }
        // Returning true from onDown is required for the detector to deliver the later events of
        // the same gesture.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(e1 != null) {
            // Flings that start in the top or bottom tenth of the shorter side are ignored; with a
            // 1080 shorter side, only starts between y 108 and 972 count.
            if (e1.getY() < shorterSide - (shorterSide * 0.9) || e1.getY() > shorterSide * 0.9) return false;
            // The axis with the larger magnitude wins, so a diagonal fling reports only one
            // direction; negative velocity means up or left.
            if (mListener != null && Math.abs(velocityY) > flingOffset && Math.abs(velocityY) > Math.abs(velocityX)) {
            if (velocityY < 0) {
                    mListener.onGestureUp();
                } else {
                    mListener.onGestureDown();
                }

                return true;
            } else if (mListener != null && Math.abs(velocityX) > flingOffset && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX < 0) {
                    mListener.onGestureLeft();
                } else {
                    mListener.onGestureRight();
                }

                return true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (mListener != null) {
            mListener.onSingleTap(determineGesturePosition(e));
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener != null) {
            mListener.onSingleTapUp(determineGesturePosition(e));
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (mListener != null) {
            mListener.onLongClick();
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (mListener != null) {
            mListener.onDoubleTap(determineGesturePosition(e));
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mListener != null && enableScroll) {
            mListener.onScroll(e1, e2, distanceX, distanceY);
        }
        // Tells the detector the scroll was consumed only while scrolling is enabled.
        return enableScroll;
    }

    private OnPlayerGestureListener.GestureLocation determineGesturePosition(MotionEvent e) {
        // With a 1920 longer side, x below 633.6 is the left area, above 1286.4 the right area,
        // and anything between the middle; in portrait, a 1080-wide screen never reaches the right
        // area.
        if (e.getX() < (0.33F * longerSide)) {
            return OnPlayerGestureListener.GestureLocation.LEFT_AREA;
        } else if (e.getX() > (0.67F * longerSide)) {
            return OnPlayerGestureListener.GestureLocation.RIGHT_AREA;
        } else {
            return OnPlayerGestureListener.GestureLocation.MIDDLE_AREA;
        }
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }
}
