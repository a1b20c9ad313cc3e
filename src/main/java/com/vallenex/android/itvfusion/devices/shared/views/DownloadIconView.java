/*
 * Draws a compact ring icon for a download. A thin background ring is colored by state. A thicker
 * progress arc is drawn for every state except null, Pending and Unknown. A centred glyph appears
 * only for Ok, Failed and Expired. setState and setProgress invalidate only when the visible value
 * changes, and onDraw runs the ring, arc and glyph steps in that order inside the padding.
 * onSizeChanged relies on drawingSize, which is computed in onMeasure.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.widget.TextDrawable;

public class DownloadIconView extends View {

    private float strokeWidthBg, strokeWidthProgress;
    private Paint paint;

    private int colorBg = 0xff4c4c4c;
    private int colorBgDownloaded = Color.WHITE, colorBgPending = Color.LTGRAY;
    private int colorNormal = Color.WHITE, colorPaused = 0xff828282, colorError = 0xffff453a;
    /**
     * minSize is a 32dp floor for the ring; drawingSize is the side of the ring square without
     * padding, set in onMeasure.
     */
    private int minSize, drawingSize;

    private RectF rect;
    private float progress;
    private DownloadInfoStatus downloadStatus;

    private TextDrawable drawableCheck, drawableExclamation, currentDrawable;
    private int textDrawableSize;

    public DownloadIconView(Context context) {
        super(context);
        rect = new RectF();
        progress = 0;
        downloadStatus = DownloadInfoStatus.Unknown;

        init();
    }

    public DownloadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new RectF();
        progress = 0;
        downloadStatus = DownloadInfoStatus.Unknown;

        init();
    }

    public DownloadIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new RectF();
        progress = 0;
        downloadStatus = DownloadInfoStatus.Unknown;

        init();
    }

    private void init() {
        // Replaces the default error color with the resource color before any drawing.
        colorError = getResources().getColor(R.color.red_60);

        minSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getContext().getResources().getDisplayMetrics());
        strokeWidthBg = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics());
        strokeWidthProgress = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        drawableCheck = new TextDrawable(getContext(), "\uE906", android.R.color.white, android.R.color.white);
        drawableExclamation = new TextDrawable(getContext(), "\uE9B7", R.color.red_60, R.color.red_60);
    }

    public void setProgress(float progress) {
        // Clamps to the range 0 to 100 and stores the value only when its integer part changes.
        // Going from 10.2 to 10.8 keeps 10.2 and skips the redraw; going from 10.8 to 11.0 stores
        // 11.0 and redraws.
        progress = Math.min(Math.max(progress, 0), 100);
        if ((int) progress != (int) this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setState(DownloadInfoStatus state) {
        // null is accepted; the drawing steps treat it like Pending.
        if (state != downloadStatus) {
            downloadStatus = state;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float padding = strokeWidthProgress;
        // Uses drawingSize rather than w and h, so the ring ignores padding and any extra space.
        // The inset is the progress stroke width so the 3dp arc stays inside the square.
        rect.set(padding, padding, drawingSize - padding, drawingSize - padding);

        // The glyph takes 45% of the ring; a drawingSize of 100 px gives a 45 px glyph.
        textDrawableSize = (int) (drawingSize * 0.45f);
        drawableCheck.setBounds(0, 0, textDrawableSize, textDrawableSize);
        drawableExclamation.setBounds(0, 0, textDrawableSize, textDrawableSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int contentWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int contentHeightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Takes the smaller offered side but never less than minSize; with 200 by 80 offered and a
        // minSize of 84 px, the result is 84. Padding is added on top, so the measured size can
        // exceed the spec.
        drawingSize = Math.max(Math.min(contentWidthSize, contentHeightSize), minSize);

        setMeasuredDimension(drawingSize + getPaddingLeft() + getPaddingRight(), drawingSize + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());

        drawBackgroundRing(canvas);
        drawProgress(canvas);
        drawIcon(canvas);

        canvas.restore();
    }

    private void drawBackgroundRing(Canvas canvas) {
        int color = colorBg;
        // null, Pending and Unknown get light gray, Ok gets white, and every other state keeps the
        // dark gray.
        if (downloadStatus == null || downloadStatus == DownloadInfoStatus.Pending || downloadStatus == DownloadInfoStatus.Unknown) {
            color = colorBgPending;
        } else if (downloadStatus == DownloadInfoStatus.Ok) {
            color = colorBgDownloaded;
        }
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidthBg);

        canvas.drawArc(rect, 0, 360, false, paint);
    }

    private void drawProgress(Canvas canvas) {
        // Waiting states draw only the background ring, with no arc.
        if (downloadStatus == null || downloadStatus == DownloadInfoStatus.Pending || downloadStatus == DownloadInfoStatus.Unknown) {
            return;
        }

        int color = colorBg;
        // Paused is gray, Failed and Expired use the error color, and every other state, including
        // Ok, is white.
        if (downloadStatus == DownloadInfoStatus.Paused) {
            color = colorPaused;
        } else if (downloadStatus == DownloadInfoStatus.Failed || downloadStatus == DownloadInfoStatus.Expired) {
            color = colorError;
        } else {
            color = colorNormal;
        }
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidthProgress);

        // For example, 50 percent gives a 180-degree clockwise sweep from the top.
        float sweepAngle = progress * 360 / 100;

        canvas.drawArc(rect, -90, sweepAngle, false, paint);
    }

    private void drawIcon(Canvas canvas) {
        currentDrawable = null;
        if (downloadStatus == null) {
            currentDrawable = null;
        } else if (downloadStatus == DownloadInfoStatus.Ok) {
            currentDrawable = drawableCheck;
        } else if (downloadStatus == DownloadInfoStatus.Failed || downloadStatus == DownloadInfoStatus.Expired) {
            currentDrawable = drawableExclamation;
        } else {
            currentDrawable = null;
        }

        if (currentDrawable != null) {
            canvas.save();
            // Centres the glyph in the ring square; the canvas is already shifted by the left and
            // top padding in onDraw.
            canvas.translate((drawingSize - textDrawableSize) / 2.0f, (drawingSize - textDrawableSize) / 2.0f);
            currentDrawable.draw(canvas);
            canvas.restore();
        }
    }

}
