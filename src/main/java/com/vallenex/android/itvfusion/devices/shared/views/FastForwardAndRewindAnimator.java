/*
 * Draws a seek indicator on a host view: a white stroked half-circle arc that grows and then
 * shrinks, three chevrons that fade in one after another, and a sliding text label, all over a
 * side gradient that darkens toward the seeking edge. attach must run first. It copies sizes from
 * a Config, builds the paints, the gradients and a 0-to-2 ValueAnimator whose updates store
 * progress and invalidate the view, and then places the working square. playForward or
 * playBackward picks the side and starts a run, and the host's onDraw calls renderToCanvas with
 * the current progress. The end of a run, or stop, fades the view out and notifies the Callback.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.vallenex.android.itvfusion.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class FastForwardAndRewindAnimator {
    private static final int ANIMATION_DURATION = 1000;
    private static final int FADE_IN_FADE_OUT_DURATION = 500;
    /**
     * Both gradient stops use the same dark grey; the first has zero alpha and the second full
     * alpha, so each gradient fades from transparent to opaque.
     */
    private static final int BACKGROUND_GRADIENT_COLOR1 = 0x00181818;
    private static final int BACKGROUND_GRADIENT_COLOR2 = 0xFF181818;

    private ValueAnimator animator;

    private GradientDrawable backwardGradient;
    private GradientDrawable forwardGradient;

    private Paint paint;
    private Paint textPaint;
    private Paint trianglePaint;

    private Path path;
    /**
     * Starts out empty so that calculateWorkingArea, showView, hideView and invalidateView do
     * nothing before attach; being weak, it does not keep the host view alive.
     */
    private WeakReference<View> viewRef = new WeakReference<>(null);

    /**
     * The animated value runs from 0 to 2: 0 to 1 is the arc-growing half of a run and 1 to 2 is
     * the arc-shrinking half.
     */
    private float progress;
    /**
     * Set by play and cleared by stop; while it is false, renderToCanvas draws only the gradient.
     */
    private boolean renderingAllowed;

    /**
     * True for forward seeking (right side, chevrons pointing right) and false for backward; it
     * starts false, so the backward gradient is the one drawn until a forward run.
     */
    private boolean forwardFlag;

    private float textHeight;
    private float textMovement;
    private float totalWidth;
    private float triangleHalfSize;
    private float triangleSpacing;
    private float textTopPadding;
    private float horizontalPadding;
    /**
     * Filled twice in calculateWorkingArea, once for each gradient's bounds.
     */
    private Rect gradientRect = new Rect();

    private String displayText;
    private String secondsTranslation;
    private boolean preInitCallbackCalled;
    /**
     * A square of side totalWidth that holds the arc; its center anchors the chevrons and the
     * label.
     */
    private RectF workingRect = new RectF();
    private int topPadding;
    private int bottomPadding;
    private boolean verticalPaddingsEnabled;
    private Config config;
    private Callback animationCallback;
    private float insetLeft = 0.0f;
    private float insetRight = 0.0f;

    /**
     * Only attach reads the config, so a config set later takes effect on the next attach.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * Rebuilds all drawing state from the config on each call, and the host view calls it on every
     * layout pass. onPreInit fires only on the first attach that has a callback set, and
     * onPreAttach fires on every attach. Both run before any config value is copied, so a callback
     * can still call setConfig there.
     */
    public void attach(Context context, View view) {
        if (config == null) {
            config = new Config(context);
        }

        if (animationCallback != null) {
            if (!preInitCallbackCalled) {
                preInitCallbackCalled = true;
                animationCallback.onPreInit(this);
            }

            animationCallback.onPreAttach(this);
        }

        viewRef = new WeakReference<>(view);

        // The view starts fully transparent but visible, so it is play's fade-in that makes it
        // appear.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);

        textMovement = config.textMovement;
        triangleHalfSize = config.triangleSize / 2.0f;

        triangleSpacing = config.triangleSpacing;
        textTopPadding = config.textTopPadding;
        horizontalPadding = config.horizontalPadding;
        totalWidth = config.totalWidth;
        secondsTranslation = config.secondsTranslation;

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(config.artStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);

        trianglePaint = new Paint();
        trianglePaint.setStyle(Paint.Style.STROKE);
        trianglePaint.setStrokeWidth(config.triangleStrokeWidth);
        trianglePaint.setStrokeCap(Paint.Cap.ROUND);
        trianglePaint.setStrokeJoin(Paint.Join.ROUND);
        trianglePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setTextSize(config.textFontSize);
        textPaint.setAntiAlias(true);
        // The font size is used as the text height in the vertical layout of renderToCanvas.
        textHeight = config.textFontSize;

        path = new Path();

        // Runs linearly from 0 to 2 over animationDuration (1000 ms by default), so each unit of
        // progress is half of a run.
        animator = ValueAnimator.ofFloat(0, 2);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(config.animationDuration);

        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidateView();
        });

        // Cancelling an Animator also delivers onAnimationEnd, so onAnimationFinished is reported
        // for runs ended by stop as well. After a natural finish, the stop call here clears
        // rendering and fades the view out.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                stop();

                if (animationCallback != null) {
                    animationCallback.onAnimationFinished();
                }
            }
        });

        int[] gradientColors = new int[2];

        gradientColors[0] = BACKGROUND_GRADIENT_COLOR1;
        gradientColors[1] = BACKGROUND_GRADIENT_COLOR2;

        forwardGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
        forwardGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        forwardGradient.setDither(true);

        backwardGradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, gradientColors);
        backwardGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        backwardGradient.setDither(true);

        // Must come after the gradients are created, because it sets their bounds.
        calculateWorkingArea();
    }

    /**
     * The insets move the working square inward from the left edge (backward) or the right edge
     * (forward) and widen that side's gradient by the same amount.
     */
    public void setInsets(float insetLeft, float insetRight) {
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;

        calculateWorkingArea();
        invalidateView();
    }

    /**
     * Centers the working square vertically in the area left after the optional paddings. For
     * example, height 400, top 40 and bottom 80 give centerY = (400 - 120) / 2 + 40 = 180.
     * Horizontally, the square sits horizontalPadding plus the inset away from the right edge when
     * forward, or from the left edge when backward.
     */
    private void calculateWorkingArea() {
        View view = viewRef.get();

        if (view != null) {
            int totalTopPadding = 0;
            int totalBottomPadding = 0;

            if (verticalPaddingsEnabled) {
                totalTopPadding = topPadding;
                totalBottomPadding = bottomPadding;
            }

            float centerY = (view.getMeasuredHeight() - (totalBottomPadding + totalTopPadding)) / 2.0f + totalTopPadding;
            float sizeMultiplier = totalWidth / 2.0f;

            if (forwardFlag) {
                workingRect.set(view.getMeasuredWidth() - totalWidth - horizontalPadding - insetRight, centerY - sizeMultiplier, view.getMeasuredWidth() - horizontalPadding - insetRight, centerY + sizeMultiplier);
            } else {
                workingRect.set(horizontalPadding + insetLeft, centerY - sizeMultiplier, totalWidth + horizontalPadding + insetLeft, centerY + sizeMultiplier);
            }

            // Holds the measured height, which is used as the bottom edge of both gradients so
            // that they cover the full height of the view.
            float centerX = view.getMeasuredHeight();

            // The forward gradient spans from the working square's left edge to the view's right
            // edge and is opaque at the right; the backward gradient mirrors this from the view's
            // left edge.
            gradientRect.set((int) (view.getMeasuredWidth() - totalWidth - horizontalPadding - insetRight), 0, view.getMeasuredWidth(), (int) centerX);
            forwardGradient.setBounds(gradientRect);

            gradientRect.set(0, 0, (int) (totalWidth + horizontalPadding + insetLeft), (int) centerX);
            backwardGradient.setBounds(gradientRect);
        }
    }

    private void showView() {
        View view = viewRef.get();

        if (view != null) {
            view
                .animate()
                .alpha(1.0f)
                .setDuration(config.fadeInFadeOutDuration)
                .setListener(null);
        }
    }

    private void hideView() {
        View view = viewRef.get();

        if (view != null) {
            view
                .animate()
                .alpha(0.0f)
                .setDuration(config.fadeInFadeOutDuration)
                .setListener(null)
                .start();
        }
    }

    private void invalidateView() {
        View view = viewRef.get();

        if (view != null) {
            view.invalidate();
        }
    }

    /**
     * The fade-in is skipped while a run is in progress, so a repeated seek press keeps the view
     * visible while start is called again.
     */
    private void play() {
        if (!animator.isRunning()) {
            showView();
        }

        renderingAllowed = true;
        animator.start();
    }

    /**
     * Cancels the animator only if it is running, but always turns rendering off and fades the
     * view out.
     */
    public void stop() {
        if (animator.isRunning()) {
            animator.cancel();
        }

        renderingAllowed = false;
        hideView();
    }

    public void playForward() {
        // The direction must be set before calculateWorkingArea, because the square's side depends
        // on it.
        forwardFlag = true;
        calculateWorkingArea();
        play();
    }

    public void playBackward() {
        forwardFlag = false;
        calculateWorkingArea();
        play();
    }

    public boolean isAnimationRunning() {
        return animator.isRunning();
    }

    public void renderToCanvas(Canvas canvas) {
        // The gradient is drawn even when rendering is off, so after stop it fades out together
        // with the view's alpha.
        drawGradientArea(canvas);

        if (!renderingAllowed) {
            return;
        }

        float sweepAngle;

        // In the first half, the arc starts at the top (-90 degrees) and grows to a half circle:
        // clockwise down the right side when forward and counter-clockwise down the left side when
        // backward. For example, progress 0.5 sweeps 90 degrees.
        if (progress <= 1) {
            if (forwardFlag) {
                sweepAngle = mapTo(progress, 0, 1, 0, 180);
            } else {
                sweepAngle = mapTo(progress, 0, 1, 0, -180);
            }

            canvas.drawArc(workingRect, -90, sweepAngle, false, paint);
        } else {
            // In the second half, the start edge chases the end. For example, progress 1.5 gives a
            // sweep of 90, so a forward arc starts at 0 degrees and covers the remaining 90
            // degrees to the bottom.
            float start = progress - 1;
            sweepAngle = mapTo(start, 0, 1, 0, 180);

            if (forwardFlag) {
                canvas.drawArc(workingRect, sweepAngle + -90, 180 - sweepAngle, false, paint);
            } else {
                canvas.drawArc(workingRect, -90 - sweepAngle, -(180 - sweepAngle), false, paint);
            }
        }

        // Each chevron fades in and then out over its own window: the first over 0 to 1 with its
        // peak at 0.3, the second over 0.5 to 1.5 with its peak at 1.0, and the third over 1.0 to
        // 2.0 with its peak at 1.7. The text fades in over 0 to 0.5, stays opaque, and fades out
        // over 1.5 to 2. For example, progress 0.15 gives the first chevron an alpha of (int)(0.15
        // / 0.3 * 255) = 127.
        int firstTriangleAlpha = 0;
        int secondTriangleAlpha = 0;
        int thirdTriangleAlpha = 0;
        int textAlpha = 255;
        float textMovement = 0;

        if (progress < 0.3f) {
            firstTriangleAlpha = (int) mapTo(progress, 0, 0.3f, 0, 255);
        } else if (inRange(progress, 0.3f, 1.0f)) {
            firstTriangleAlpha = (int) mapTo(progress, 0.3f, 1.0f, 255, 0);
        }

        // Because inRange includes both ends, the earlier branch wins at exactly 1.0, which gives
        // 255 here and 0 for the third chevron.
        if (inRange(progress, 0.5f, 1.0f)) {
            secondTriangleAlpha = (int) mapTo(progress, 0.5f, 1.0f, 0, 255);
        } else if (inRange(progress, 1.0f, 1.5f)) {
            secondTriangleAlpha = (int) mapTo(progress, 1.0f, 1.5f, 255, 0);
        }

        if (inRange(progress, 1.0f, 1.7f)) {
            thirdTriangleAlpha = (int) mapTo(progress, 1.0f, 1.7f, 0, 255);
        } else if (inRange(progress, 1.7f, 2.0f)) {
            thirdTriangleAlpha = (int) mapTo(progress, 1.7f, 2.0f, 255, 0);
        }

        if (inRange(progress, 0.0f, 0.5f)) {
            textAlpha = (int) mapTo(progress, 0.0f, 0.5f, 0, 255);
        } else if (inRange(progress, 1.5f, 2.0f)) {
            textAlpha = (int) mapTo(progress, 1.5f, 2.0f, 255, 0);
        }

        // The chevron row and the label form a block whose height is the chevron height plus the
        // text height plus textTopPadding, centered on the square; the chevrons sit at the top of
        // the block and the text baseline at its bottom.
        float triangleOffsetY = 2 * triangleHalfSize;
        float middleTriangleOffsetY = triangleOffsetY + textHeight + textTopPadding;
        float baseX = workingRect.centerX();
        float baseY = workingRect.centerY();

        if (forwardFlag) {
            // This local textMovement shadows the field. The label slides linearly from minus to
            // plus the configured distance, so at progress 1 it is centered.
            textMovement = mapTo(progress, 0.0f, 2.0f, -this.textMovement, this.textMovement);

            float leftX = baseX - triangleHalfSize - triangleSpacing;
            float middleTrianglesBaseY = baseY - middleTriangleOffsetY / 2f;
            float middleTrianglesMiddleY = middleTrianglesBaseY + triangleHalfSize;

            drawTriangleOrientedRight(canvas, leftX, middleTrianglesMiddleY, triangleHalfSize, firstTriangleAlpha);
            drawTriangleOrientedRight(canvas, baseX, middleTrianglesBaseY + triangleHalfSize, triangleHalfSize, secondTriangleAlpha);
            drawTriangleOrientedRight(canvas, baseX + triangleHalfSize + triangleSpacing, middleTrianglesBaseY + triangleHalfSize, triangleHalfSize, thirdTriangleAlpha);
        } else {
            textMovement = mapTo(progress, 0.0f, 2.0f, this.textMovement, -this.textMovement);

            float leftX = baseX - triangleHalfSize - triangleSpacing;
            float middleTrianglesBaseY = baseY - middleTriangleOffsetY / 2f;
            float middleTrianglesMiddleY = middleTrianglesBaseY + triangleHalfSize;

            // Backward swaps which slot gets which alpha, so the fade wave travels leftward in the
            // direction the chevrons point, whereas forward sends it rightward.
            drawTriangleOrientedLeft(canvas, leftX, middleTrianglesMiddleY, triangleHalfSize, thirdTriangleAlpha);
            drawTriangleOrientedLeft(canvas, baseX, middleTrianglesBaseY + triangleHalfSize, triangleHalfSize, secondTriangleAlpha);
            drawTriangleOrientedLeft(canvas, baseX + triangleHalfSize + triangleSpacing, middleTrianglesBaseY + triangleHalfSize, triangleHalfSize, firstTriangleAlpha);
        }

        // displayText must be set through setDisplayText or setDisplayInterval before a run,
        // because it is measured and drawn on every frame.
        float textWidth = textPaint.measureText(displayText);

        textPaint.setColor(Color.argb(textAlpha, 0xFF, 0xFF, 0xFF));
        canvas.drawText(displayText, baseX - (textWidth / 2) + textMovement, baseY + (middleTriangleOffsetY / 2), textPaint);
    }

    private void drawGradientArea(Canvas canvas) {
        if (forwardFlag) {
            forwardGradient.draw(canvas);
        } else {
            backwardGradient.draw(canvas);
        }
    }

    /**
     * Strokes two segments through three points without closing the path, so the shape appears as
     * an open chevron whose tip lies halfSize to the right of triangleCenterX.
     */
    private void drawTriangleOrientedRight(Canvas canvas, float triangleCenterX, float baseY, float halfSize, int alpha) {
        path.reset();
        path.moveTo(triangleCenterX, baseY - halfSize);
        path.lineTo(triangleCenterX + halfSize, baseY);
        path.lineTo(triangleCenterX, baseY + halfSize);
        trianglePaint.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));
        canvas.drawPath(path, trianglePaint);
    }

    /**
     * Mirrors drawTriangleOrientedRight, with the tip halfSize to the left.
     */
    private void drawTriangleOrientedLeft(Canvas canvas, float triangleCenterX, float baseY, float halfSize, int alpha) {
        path.reset();
        path.moveTo(triangleCenterX, baseY - halfSize);
        path.lineTo(triangleCenterX - halfSize, baseY);
        path.lineTo(triangleCenterX, baseY + halfSize);

        trianglePaint.setColor(Color.argb(alpha, 0xFF, 0xFF, 0xFF));

        canvas.drawPath(path, trianglePaint);
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setDisplayInterval(int interval) {
        // Formats the interval into the localized seconds pattern using the default locale, and
        // adds "+" only for positive values. With a pattern such as "%d s", 10 becomes "+10 s",
        // while -10 stays "-10 s" and 0 stays "0 s".
        String secondsText = String.format(Locale.getDefault(), secondsTranslation, interval);

        if (interval > 0) {
            secondsText = "+" + secondsText;
        }

        setDisplayText(secondsText);
    }

    /**
     * These values are stored even while vertical paddings are disabled; they shift the vertical
     * center only after enableVerticalPaddings(true).
     */
    public void setVerticalPaddings(int topPadding, int bottomPadding) {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;

        calculateWorkingArea();
    }

    public void enableVerticalPaddings(boolean verticalPaddingsEnabled) {
        this.verticalPaddingsEnabled = verticalPaddingsEnabled;
        calculateWorkingArea();
    }

    private boolean inRange(float value, float start, float end) {
        return value >= start && value <= end;
    }

    private float mapTo(float value, float min, float max, float minTo, float maxTo) {
        // A linear remap without clamping: mapTo(0.75, 0.5, 1, 0, 255) = 127.5. Callers keep the
        // value inside min to max through their range checks, and max must differ from min.
        return minTo + (value - min) * (maxTo - minTo) / (max - min);
    }

    public void setAnimationCallback(Callback animationCallback) {
        this.animationCallback = animationCallback;
    }
    
    /**
     * Sizes are read from dimension resources as pixels, and the durations default to 1000 ms for
     * a run and 500 ms for a fade. Setters return this for chaining and must be called before
     * attach to take effect.
     */
    public static class Config {
        private int animationDuration;
        private int fadeInFadeOutDuration;
        private float triangleSize;
        private float triangleSpacing;
        private float horizontalPadding;
        private float textMovement;
        private float totalWidth;
        private float textFontSize;
        private float triangleStrokeWidth;
        private float textTopPadding;
        private float artStrokeWidth;
        private String secondsTranslation;

        public Config(Context context) {
            Resources resources = context.getResources();
            setArtStrokeWidth(resources.getDimension(R.dimen.fast_forward_and_rewind_arc_stroke_width));
            setTriangleStrokeWidth(resources.getDimension(R.dimen.fast_forward_and_rewind_triangle_stroke_width));
            setTextFontSize(resources.getDimension(R.dimen.fast_forward_and_rewind_text_font_size));
            setTextMovement(resources.getDimension(R.dimen.fast_forward_and_rewind_text_movement));
            setTriangleSize(resources.getDimension(R.dimen.fast_forward_and_rewind_triangle_size));
            setTriangleSpacing(resources.getDimension(R.dimen.fast_forward_and_rewind_triangle_spacing));
            setTextTopPadding(resources.getDimension(R.dimen.fast_forward_and_rewind_text_top_padding));
            setHorizontalPadding(resources.getDimension(R.dimen.fast_forward_and_rewind_horizontal_padding));
            setTotalWidth(resources.getDimension(R.dimen.fast_forward_and_rewind_total_width));
            setSecondsTranslation(resources.getString(R.string.generic_lbl_seconds));

            animationDuration = ANIMATION_DURATION;
            fadeInFadeOutDuration = FADE_IN_FADE_OUT_DURATION;
        }

        private Config setSecondsTranslation(String secondsTranslation) {
            this.secondsTranslation = secondsTranslation;
            return this;
        }

        public Config setTextMovement(float textMovement) {
            this.textMovement = textMovement;
            return this;
        }

        public Config setTriangleSize(float triangleSize) {
            this.triangleSize = triangleSize;
            return this;
        }

        public Config setTriangleSpacing(float triangleSpacing) {
            this.triangleSpacing = triangleSpacing;
            return this;
        }

        public Config setTextTopPadding(float textTopPadding) {
            this.textTopPadding = textTopPadding;
            return this;
        }

        public Config setHorizontalPadding(float horizontalPadding) {
            this.horizontalPadding = horizontalPadding;
            return this;
        }

        public Config setTotalWidth(float totalWidth) {
            this.totalWidth = totalWidth;
            return this;
        }

        public Config setAnimationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        public Config setTextFontSize(float textFontSize) {
            this.textFontSize = textFontSize;
            return this;
        }

        public Config setArtStrokeWidth(float artStrokeWidth) {
            this.artStrokeWidth = artStrokeWidth;
            return this;
        }

        public Config setTriangleStrokeWidth(float triangleStrokeWidth) {
            this.triangleStrokeWidth = triangleStrokeWidth;
            return this;
        }

        public Config setFadeInFadeOutDuration(int fadeInFadeOutDuration) {
            this.fadeInFadeOutDuration = fadeInFadeOutDuration;
            return this;
        }
    }

    public interface Callback {
        /**
         * Called before animator is attached to a view
         * The method will be called every time {@link #attach(Context, View)}
         * method will be called
         *
         * @param animator the animator
         */
        void onPreAttach(FastForwardAndRewindAnimator animator);

        /**
         * Called on first attach
         *
         * @param animator the animator
         */
        void onPreInit(FastForwardAndRewindAnimator animator);

        /**
         * Called after animation is finished
         */
        void onAnimationFinished();
    }
}
