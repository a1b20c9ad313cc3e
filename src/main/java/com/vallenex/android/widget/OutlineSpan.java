package com.vallenex.android.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.text.style.ReplacementSpan;

/**
 * A modification of {@link android.text.style.ReplacementSpan} which allows to replace certain text in the given
 * {@link android.text.Spannable} with another one.
 * <p>
 *     This particular implementation will show the same text but add an outline (border) around it. Could be used
 *     to provide contrast with background of varying brightness.
 * </p>
 * */
public class OutlineSpan extends ReplacementSpan {

    private int mStrokeColor = Color.BLACK;

    private float mStrokeWidth = 2;

    public void setOutlineColor(int color) {
        mStrokeColor = color;
    }

    public void setOutlineStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    /**
     * The reported width is just the plain text width. The stroke extends outside it by half its
     * width and is not counted.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        return (int) paint.measureText(text.toString().substring(start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The color and style are restored afterwards because the Paint is shared with the rest of
        // the layout. The stroke width is not restored.
        int originColor = paint.getColor();

        Style originStyle = paint.getStyle();
        paint.setColor(mStrokeColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        canvas.drawText(text, start, end, x, y, paint);

        // draw char again on top of outline (border)
        paint.setColor(originColor);
        paint.setStyle(originStyle);

        // The fill pass is drawn over the stroke pass, so only the outer half of the stroke stays
        // visible.
        canvas.drawText(text, start, end, x, y, paint);
    }
}
