/*
 * Custom view that hands all of its drawing to a FastForwardAndRewindAnimator it owns; callers
 * start runs through getAnimator.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class FastForwardAndRewindView extends View {
    private FastForwardAndRewindAnimator animator = new FastForwardAndRewindAnimator();

    public FastForwardAndRewindView(Context context) {
        super(context);
    }

    public FastForwardAndRewindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        animator.renderToCanvas(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Attaching on every layout pass gives the animator the measured size it needs, but it
        // also rebuilds the animator's paints and animator and resets this view to transparent.
        animator.attach(getContext(), this);
    }

    public FastForwardAndRewindAnimator getAnimator() {
        return animator;
    }
}
