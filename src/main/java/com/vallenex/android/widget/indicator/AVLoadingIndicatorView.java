/*
 * Draws three dots across the padded content area, each radius scaled from the phase of one
 * repeating ValueAnimator that runs from 0 to 1 every 750 ms. The animator only asks for a redraw
 * on each frame, and onDraw reads its current value and works out every radius from it.
 * updateAnimation starts or cancels the animator on attach and visibility changes.
 */
package com.vallenex.android.widget.indicator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading animation: three dots that pulse one after the other, in the theme's accent colour. It
 * animates only while it is attached and visible.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DOTS = 3;
    private static final long CYCLE_MILLIS = 750;
    private static final int DEFAULT_WIDTH_DP = 48;
    private static final int DEFAULT_HEIGHT_DP = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        animator.setDuration(CYCLE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final float density = getResources().getDisplayMetrics().density;
        // Asks for 48 by 16 dp plus padding, which resolveSize keeps only where the parent's spec
        // allows; at density 2 with no padding that is 96 by 32 px.
        setMeasuredDimension(
                resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float width = getWidth() - getPaddingLeft() - getPaddingRight();
        final float height = getHeight() - getPaddingTop() - getPaddingBottom();
        final float cell = width / DOTS;
        // The largest dot fills 80% of half its cell or half the height, whichever is smaller; 96
        // by 32 px gives cells of 32 and a radius of 12.8.
        final float maxRadius = Math.min(cell, height) / 2f * 0.8f;
        final float phase = (Float) animator.getAnimatedValue();
        for (int i = 0; i < DOTS; i++) {
            // each dot is a third of a cycle behind the one before it
            final float t = (phase + 1f - i / (float) DOTS) % 1f;
            // |cos(πt)| falls from 1 at t = 0 to 0 at t = 0.5 and back, so a radius swings between
            // 100% and 40%; at phase 0 dot 0 has scale 1, while dots 1 and 2 have t = 2/3 and 1/3
            // and scale 0.7.
            final float scale = 0.4f + 0.6f * (float) Math.abs(Math.cos(Math.PI * t));
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), getPaddingTop() + height / 2f, maxRadius * scale, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // isShown also checks every ancestor, and onVisibilityChanged is called when an ancestor
        // changes too, so hiding a parent stops the dots.
        if (isAttachedToWindow() && isShown()) {
            // Starting a running animator again would begin the cycle over, so the current phase
            // is kept.
            if (!animator.isStarted()) {
                animator.start();
            }
        } else {
            animator.cancel();
        }
    }
}
