/*
 * Declares the touch callbacks a player view reports: swipes in four directions, single and double
 * taps, touch down, long press and raw scrolls. Taps and touch down also report whether they hit
 * the left, middle or right area.
 */
package com.vallenex.android.itvfusion.devices.shared.players;

import android.view.MotionEvent;

public interface OnPlayerGestureListener {

    void onDoubleTap(OnPlayerGestureListener.GestureLocation location);
    void onGestureDown();
    void onGestureLeft();
    void onGestureRight();
    void onGestureUp();
    void onLongClick();
    void onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2);
    void onSingleTap(OnPlayerGestureListener.GestureLocation location);
    void onSingleTapUp(OnPlayerGestureListener.GestureLocation location);
    void onTouchDown(GestureLocation location);

    enum GestureLocation {
        LEFT_AREA,
        RIGHT_AREA,
        MIDDLE_AREA
    }
}
