/*
 * Draws a seek bar as a thin, vertically centred track whose two ends can be reserved as pad-in
 * and pad-out zones, with divider marks at their inner edges. The stock progress drawable is made
 * transparent, so onDraw paints everything except the thumb from rectangles. onSizeChanged fixes
 * the track, setPadinPadout stores the zone sizes in progress units, and calculate rebuilds every
 * other rectangle from progress, secondary progress and max on each draw. Progress and secondary
 * progress are clipped to the span between the zones, while separate rectangles fill parts of the
 * zones depending on where the progress point falls.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;

public class PadinPadoutSeekbar extends AppCompatSeekBar {
    private Paint backgroundPadint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint secondaryProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zone lengths use the same units as getProgress and getMax; both start at 0, which draws no
     * zones.
     */
    private int padInSize, padOutSize;
    private RectF backgroundRect = new RectF(),
            progressRect = new RectF(),
            secondaryProgressRect = new RectF();

    private final RectF padInRect = new RectF(),
            padOutRect = new RectF(),
            padInProgressRect = new RectF(),
            padOutProgressRect = new RectF(),
            padOutSecondaryProgressRect = new RectF(),
            padInDividerRect = new RectF(),
            padOutDividerRect = new RectF(),
            contentRect = new RectF();
    private final Paint padDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * init replaces this with 2dp converted to pixels.
     */
    private float dividerWidth = 4f;

    public PadinPadoutSeekbar(Context context) {
        super(context);
        init();
    }

    public PadinPadoutSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PadinPadoutSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A fully transparent progress drawable hides the stock track, so super.onDraw adds only
        // the thumb on top of the custom rectangles.
        setProgressDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        backgroundPadint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_background));
        progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_progress));
        secondaryProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_secondary_progress));
        padDividerPaint.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_divider));

        dividerWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
    }

    public void setPadinPadout(int padIn, int padOut) {
        padInSize = padIn;
        padOutSize = padOut;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The track is a quarter of the padded height and is centred vertically; halfStrokeWidth
        // holds its top edge. Example: height 40 with no vertical padding gives a stroke of 10 and
        // a track from y 15 to 25.
        final int strokeWidth = (int) ((getHeight() - getPaddingTop() - getPaddingBottom()) / 4f);

        final int halfStrokeWidth = (int) ((getHeight() - strokeWidth) / 2f);

        backgroundRect.set(getPaddingLeft(),
                halfStrokeWidth,
                getWidth() - getPaddingRight(),
                halfStrokeWidth + strokeWidth);
    }

    /**
     * Drawing order matters: background first, then secondary and main progress, then zone fills,
     * then dividers. Later layers cover earlier ones, and the thumb from super.onDraw lands last.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        calculate();

        canvas.drawRect(backgroundRect, backgroundPadint);
        canvas.drawRect(secondaryProgressRect, secondaryProgressPaint);
        canvas.drawRect(progressRect, progressPaint);

        canvas.drawRect(padInProgressRect, progressPaint);
        canvas.drawRect(padOutSecondaryProgressRect, secondaryProgressPaint);
        canvas.drawRect(padOutProgressRect, progressPaint);
        canvas.drawRect(padInDividerRect, padDividerPaint);
        canvas.drawRect(padOutDividerRect, padDividerPaint);
        super.onDraw(canvas);
    }

    private void calculate() {
        // The float width times progress over max is truncated to whole pixels; width 200,
        // progress 30 and max 100 give 60.
        final int progressPointX = (int) ((backgroundRect.width()) * getProgress() / getMaxSafe());
        progressRect.set(backgroundRect.left, backgroundRect.top, backgroundRect.left + progressPointX, backgroundRect.bottom);
        final int secondaryProgressPointX = (int) ((backgroundRect.width()) * getSecondaryProgress() / getMaxSafe());
        secondaryProgressRect.set(backgroundRect.left, backgroundRect.top, backgroundRect.left + secondaryProgressPointX, backgroundRect.bottom);

        // Every zone rectangle is reset each frame, so old values do not linger when the branch
        // below is skipped.
        padInRect.set(0, 0, 0, 0);
        padOutRect.set(0, 0, 0, 0);
        padInDividerRect.set(0, 0, 0, 0);
        padOutDividerRect.set(0, 0, 0, 0);
        padInProgressRect.set(0, 0, 0, 0);
        padOutProgressRect.set(0, 0, 0, 0);
        padOutSecondaryProgressRect.set(0, 0, 0, 0);

        // Zones are laid out only while together they are shorter than max; otherwise they all
        // stay empty and contentRect spans the full track.
        if (padInSize + padOutSize < getMaxSafe()) {
            final int padInPointX = (int) ((backgroundRect.width()) * padInSize / getMaxSafe());
            final int padOutPointX = (int) ((backgroundRect.width()) * padOutSize / getMaxSafe());
            padInRect.set(backgroundRect.left, backgroundRect.top, backgroundRect.left + padInPointX, backgroundRect.bottom);
            padOutRect.set(backgroundRect.right - padOutPointX, backgroundRect.top, backgroundRect.right, backgroundRect.bottom);

            if (padInPointX > 0) {
                // The pad-in divider starts at the pad-in boundary and extends right into the
                // content span; the pad-out divider likewise starts at its boundary and extends
                // right into the pad-out zone.
                padInDividerRect.set(backgroundRect.left + padInPointX, backgroundRect.top, backgroundRect.left + padInPointX + dividerWidth, backgroundRect.bottom);

            }

            if (padOutPointX > 0) {
                padOutDividerRect.set(backgroundRect.right - padOutPointX, backgroundRect.top, backgroundRect.right - padOutPointX + dividerWidth, backgroundRect.bottom);

            }

            // Example with a track from 0 to 200, max 100, pad-in 10 and progress 5: the progress
            // point is 10 and the pad-in point 20, so this fills 10 to 20 with the progress
            // colour.
            if (progressPointX < padInPointX) {
                padInProgressRect.set(backgroundRect.left + progressPointX, backgroundRect.top, backgroundRect.left + padInPointX, backgroundRect.bottom);
            }

            // Once progress passes the start of the pad-out zone, the stretch from that start to
            // the progress point gets the progress colour; with pad-out 10 and progress 95 on the
            // same track, that is 180 to 190.
            if (backgroundRect.left + progressPointX > backgroundRect.right - padOutPointX) {
                padOutProgressRect.set(backgroundRect.right - padOutPointX, backgroundRect.top, backgroundRect.left + progressPointX, backgroundRect.bottom);
            }

            if (backgroundRect.left + secondaryProgressPointX > backgroundRect.right - padOutPointX) {
                padOutSecondaryProgressRect.set(backgroundRect.right - padOutPointX, backgroundRect.top, backgroundRect.left + secondaryProgressPointX, backgroundRect.bottom);
            }
        }

        // A zone edge of 0 means the zone was not laid out, so the track edge is used instead.
        contentRect.set(padInRect.right != 0 ? padInRect.right : backgroundRect.left,
                backgroundRect.top,
                padOutRect.left != 0 ? padOutRect.left : backgroundRect.right,
                backgroundRect.bottom);

        // RectF.intersects needs overlap of positive width, so a progress end at or before the
        // content start empties progressRect; otherwise it runs from the content start to the
        // lesser of its own end and the content end. Against content 20 to 180, progress 5 (point
        // 10) is emptied, while progress 50 (point 100) becomes 20 to 100.
        if (RectF.intersects(contentRect, progressRect)) {
            progressRect.set(contentRect.left, contentRect.top,
                    Math.min(contentRect.right, progressRect.right), contentRect.bottom);
        } else {
            progressRect.set(0, 0, 0, 0);
        }

        // Secondary progress is clipped to the same span by the same rule.
        if (RectF.intersects(contentRect, secondaryProgressRect)) {
            secondaryProgressRect.set(contentRect.left, contentRect.top,
                    Math.min(contentRect.right, secondaryProgressRect.right), contentRect.bottom);
        } else {
            secondaryProgressRect.set(0, 0, 0, 0);
        }
    }

    /**
     * Floors max at 1 so the divisions in calculate never divide by zero; a max of 0 acts as 1.
     */
    private int getMaxSafe() {
        return Math.max(getMax(), 1);
    }
}
