package com.vallenex.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helper class which makes text float around a view. Typically, to make text
 * float around a logo.
 */
public class FloatingTextHelper {

    /**
     * Make text float around a view.
     * @param text The text to float.
     * @param toFloateAround The view that the text should float around.
     * @param textView The text view where the text will appear.
     */
    @SuppressWarnings("deprecation")
    public static void floatText(String text, View toFloateAround, TextView textView) {
        // An empty or null text clears the view and leaves the layout rules unchanged.
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
            return;
        }

        final int viewHeight = toFloateAround.getMeasuredHeight();
        // A hidden or unmeasured view gives no indent, so the text flows at full width. Both views
        // must already be measured.
        final int viewWidthPlusMargin =
                toFloateAround.getVisibility() == View.VISIBLE && toFloateAround.getMeasuredWidth() > 0
                        ? toFloateAround.getMeasuredWidth() + toFloateAround.getPaddingRight()
                        : 0;

        // This is the number of lines that fit beside the view. For example, a 100 px view with 24
        // px text gives 4 lines.
        final int numOfLines = (int)(viewHeight / textView.getPaint().getTextSize());

        SpannableString ss = new SpannableString(text);
        ss.setSpan(new FloatingTextLeadingMarginSpan(numOfLines, viewWidthPlusMargin), 0, ss
                .length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(ss);

        // Clear the right-of rule so the text is laid out from the parent's edge
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // Casting here requires the text view to sit inside a RelativeLayout.
        lp.getRules()[RelativeLayout.RIGHT_OF] = 0;
    }

    /**
     * Span to be used as text margin to cause the text to float around a view.
     */
    public static class FloatingTextLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
        /**
         * Indents the first lines of a paragraph and leaves the lines after them at full width.
         */
        private int margin;

        private int lines;
        private int index;

        public FloatingTextLeadingMarginSpan(int lines, int margin) {
            this.margin = margin;
            this.lines = lines;
        }

        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                CharSequence text, int start, int end, boolean first, Layout layout) {
        }

        public int getLeadingMargin(boolean first) {
            if (first) {
                // The counter is stateful, so it resets at each paragraph's first line. Sharing
                // one instance between layouts would mix up the counts.
                index = 0;
            }

            // The first lines receive the indent. After that, lines get no margin.
            return ((index++ < lines) ? margin : 0);
        }

        public int getLeadingMarginLineCount() {
            return lines;
        }
    }
}
