/*
 * Draws a square download button that shows the state of a download. A glyph chosen by state sits
 * in the centre. While a download is in progress or paused, three arcs are drawn under it: a black
 * overlay ring, a thin gray guide ring and a white progress arc that starts at the top. setState
 * and setProgress only store their value and invalidate, and onDraw reads both. onSizeChanged sets
 * the ring rectangles from the view size, and setEnabled stores a drawable state that is handed to
 * the glyph's color selector at draw time.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.offline.DownloadInfoStatus;
import com.vallenex.android.widget.TextDrawable;

/**
 * Circular download progress view with a font icon for the current download state.
 */
public class DetailsDownloadIconView extends View {



    /**
     * Lower clamp for progress, so an active download always shows a short arc; setProgress(0)
     * stores 4, which draws a 14.4-degree sweep.
     */
    private final int MIN_PROGRESS = 4;
    private final RectF overlay;
    /**
     * The constructors set 6, but init runs afterwards and overwrites it with 2dp in pixels. That
     * value is the ring inset and the progress stroke width; the guide ring uses half of it.
     */
    private float strokeWidthProgress;
    private Paint paintProgress,overlayProgress;
    private RectF rect;
    private RectF guideline;

    private float progress;
    private DownloadInfoStatus downloadStatus;

    private Drawable drawableCancel, drawableDelete, drawableDownload;
    private int textDrawableSize;
    /**
     * Applied to the glyph on every draw: an empty array means enabled, and a single negated
     * state_enabled entry means disabled.
     */
    private int[] drawableState;

    private final int DASH_PATH_SIZE = 12;
    /**
     * Dashes and gaps of 12 px each, used for the arcs while paused.
     */
    private final DashPathEffect dashPathEffect = new DashPathEffect(new float[]{DASH_PATH_SIZE, DASH_PATH_SIZE}, 0);
    private final PathEffect regularPathEffect = new PathEffect();

    public DetailsDownloadIconView(Context context) {
        super(context);
        strokeWidthProgress = 6;
        this.rect = new RectF();
        this.overlay = new RectF();
        this.guideline = new RectF();

        progress = 0;
        drawableState = new int[0];

        init();
    }

    public DetailsDownloadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidthProgress = 6;
        this.rect = new RectF();
        this.overlay = new RectF();
        this.guideline = new RectF();

        progress = 0;
        drawableState = new int[0];

        init();
    }

    public DetailsDownloadIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokeWidthProgress = 6;
        this.rect = new RectF();
        this.overlay = new RectF();
        this.guideline = new RectF();

        progress = 0;
        drawableState = new int[0];

        init();
    }

    private void init() {
        // All three glyphs share one color state list, so each of them reacts the same way to the
        // enabled state.
        drawableDownload = new TextDrawable(getContext(), "\uE9B8", AppCompatResources.getColorStateList(getContext(), R.color.details_info_button_color_selector));
        drawableCancel = new TextDrawable(getContext(), "\uE908", AppCompatResources.getColorStateList(getContext(), R.color.details_info_button_color_selector));
        drawableDelete = new TextDrawable(getContext(), "\uE90C", AppCompatResources.getColorStateList(getContext(), R.color.details_info_button_color_selector));

        textDrawableSize =  getContext().getResources().getDimensionPixelSize(R.dimen.details_info_button_font_size);
        drawableDownload.setBounds(0, 0, textDrawableSize, textDrawableSize);
        drawableCancel.setBounds(0, 0, textDrawableSize, textDrawableSize);
        drawableDelete.setBounds(0, 0, textDrawableSize, textDrawableSize);

        strokeWidthProgress = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics());

        paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeCap(Paint.Cap.ROUND);

        setOverlayProgress();

        // With a null state, onDraw skips every ring and shows only the download glyph.
        downloadStatus = null;
        progress = 0;
    }

    private void setOverlayProgress() {
        overlayProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayProgress.setStyle(Paint.Style.STROKE);
        overlayProgress.setStrokeCap(Paint.Cap.ROUND);
        overlayProgress.setColor(ContextCompat.getColor(getContext(), R.color.black));
        overlayProgress.setStrokeWidth(getResources().getDimension(R.dimen.spacing3));
    }

    public void setProgress(float progress) {
        // Clamps to the range 4 to 100: 150 becomes 100 and -5 becomes 4. The view is invalidated
        // even when the value did not change.
        this.progress = Math.min(Math.max(progress, MIN_PROGRESS), 100);
        invalidate();
    }

    public void setState(DownloadInfoStatus state) {
        downloadStatus = state;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the smaller of the two offered sizes so the view is always square; the measure mode
        // is not consulted.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Insets every rectangle by the progress stroke width so the arc, which is centred on the
        // rectangle edge, stays inside the view; with a 3 px stroke on a 48 px view the rings span
        // 3 to 45.
        float padding = strokeWidthProgress;
        rect.set(padding, padding, w - padding, h - padding);

        guideline.set(padding, padding, w - padding, h - padding);
        overlay.set(padding, padding, w - padding, h - padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updatePathEffect();

        // Draw progress
        if (downloadStatus == DownloadInfoStatus.InProgress || downloadStatus == DownloadInfoStatus.Paused) {
            // Converts percent to degrees: a progress of 25 gives a 90-degree clockwise sweep from
            // -90, which is the top.
            float sweepAngle = progress * 360 / 100;
            //overlay progress
            canvas.drawArc(overlay, -90, 360, false, overlayProgress);
            //guideline
            paintProgress.setColor(ContextCompat.getColor(getContext(), R.color.gray_50));
            // One paint draws both the guide ring and the main arc, so its color and width must be
            // reset before each drawArc call.
            paintProgress.setStrokeWidth(strokeWidthProgress / 2);
            canvas.drawArc(guideline, -90, 360, false, paintProgress);
            //main progress bar
            paintProgress.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
            paintProgress.setStrokeWidth(strokeWidthProgress);
            canvas.drawArc(rect, -90, sweepAngle, false, paintProgress);

        }

        // Draw icon
        canvas.save();
        // Centres the glyph, whose bounds run from 0 to textDrawableSize; a 48 px view with a 24
        // px glyph translates by 12 on both axes.
        canvas.translate((getWidth() - textDrawableSize) / 2.0f, (getHeight() - textDrawableSize) / 2.0f);

        Drawable d = getIconDrawableByState(downloadStatus);
        d.setState(drawableState);
        d.draw(canvas);

        canvas.restore();
    }

    private void updatePathEffect() {
        // Runs before the arcs are drawn, so while paused both the guide ring and the progress arc
        // are dashed.
        if (downloadStatus == DownloadInfoStatus.Paused) {
            paintProgress.setPathEffect(dashPathEffect);
        } else if (paintProgress.getPathEffect() instanceof DashPathEffect) {
            paintProgress.setPathEffect(regularPathEffect);
        }
    }

    /**
     * null, InProgress and Paused map to the download glyph; Unknown and Pending map to the cancel
     * glyph; any other state maps to the delete glyph. This matches the labels and click actions
     * in DetailsDownloadInfoView.
     */
    private Drawable getIconDrawableByState(DownloadInfoStatus state) {
        if (state == null) {
            return drawableDownload;
        }
        switch (state) {
            case InProgress:
            case Paused:
                return drawableDownload;
            case Unknown:
            case Pending:
                return drawableCancel;
            default:
                return drawableDelete;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored before super.setEnabled and applied to the glyph on the next onDraw.
        drawableState = enabled ? new int[]{} : new int[]{-android.R.attr.state_enabled};
        super.setEnabled(enabled);
    }

}
