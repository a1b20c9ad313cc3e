/*
 * Replaces a text range with the same text drawn inside a stroked pill-shaped border whose ends
 * are half circles. getSize and draw share measureWidth. Draw borrows the line's paint for the
 * stroke, then restores its style and stroke width so later text isn't drawn outlined.
 */
package com.vallenex.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.vallenex.android.utils.ItvLog;

/**
 * A replacement for {@link android.text.style.ReplacementSpan} which draws the text inside a rounded
 * rectangle border whose corner radius is half of its height.
 */
public class RoundRectBorderSpan extends ReplacementSpan {

    private static final String TAG = "CircleBorderSpan";

    private float mStrokeWidth = 2;

    private final Rect mRect = new Rect();

    private float mHorizontalPadding = 14;

    public void setOutlineStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    public void setHorizontalPadding(float padding) {
        mHorizontalPadding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {

        // With defaults, 50 px of text becomes 50 + 2·14 + 2·2 = 82 px; the cast truncates any
        // fraction.
        return (int) measureWidth(paint.measureText(text.toString().substring(start, end)));
    }

    private float measureWidth(float textWidth) {
        return textWidth + mHorizontalPadding * 2 + mStrokeWidth * 2;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        ItvLog.d(TAG, "SpanBuilder on draw: (type: %s) (text: %s)", text.getClass(), text);

        // text will be displayed with the given horizontal margin/padding
        String sourceText = text.subSequence(start, end).toString();
        // Text starts one padding in from the span's left edge, matching the padding measureWidth
        // reserves.
        canvas.drawText(sourceText, x + mHorizontalPadding, y, paint);

        Style prevStyle = paint.getStyle();
        float prevStroke = paint.getStrokeWidth();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);

        paint.getTextBounds(sourceText, 0, sourceText.length(), mRect);
        // Insetting by the stroke width at top and bottom keeps the stroke within the line: top 0,
        // bottom 40 and stroke 2 give a 36 px tall rect from 2 to 38 with radius 18.
        float roundRectHeight = bottom - top - 2 * mStrokeWidth;
        float roundRectWidth = measureWidth(mRect.width());

        float radius = roundRectHeight / 2;
        canvas.drawRoundRect(x, top + mStrokeWidth, x + roundRectWidth, bottom - mStrokeWidth, radius, radius, paint);

        paint.setStyle(prevStyle);
        paint.setStrokeWidth(prevStroke);
    }
}
