/*
 * A GridView that, when its layout height is WRAP_CONTENT, replaces the parent's height spec with
 * an AT_MOST one so it takes the height of all its rows.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WrappingGridView extends GridView {

    public WrappingGridView(Context context) {
        super(context);
    }

    public WrappingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Layout params must already be set when measuring; any other height passes the parent's
        // spec through unchanged.
        if (this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)
        {
            // largest size a measure spec can carry, so all rows are measured
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
