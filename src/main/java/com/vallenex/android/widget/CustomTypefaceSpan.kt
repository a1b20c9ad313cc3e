/*
 * Sets a fixed Typeface on spanned text during both measuring and drawing. As a
 * MetricAffectingSpan, it lets layout use the new font's glyph widths.
 */
package com.vallenex.android.widget

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
    override fun updateDrawState(ds: TextPaint?) {
        // A null draw state is skipped rather than dereferenced.
        if (ds != null) {
            applyCustomTypeface(ds, typeface)
        }
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeface(paint, typeface)
    }

    companion object {
        private fun applyCustomTypeface(paint: Paint, typeface: Typeface) {
            paint.typeface = typeface
        }
    }
}
