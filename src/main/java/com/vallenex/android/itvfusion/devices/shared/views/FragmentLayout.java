/*
 * A RelativeLayout that reports every size change to one optional SizeChangedListener, passing the
 * new and old width and height through unchanged.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vallenex.android.itvfusion.devices.shared.interfaces.SizeChangedListener;

public class FragmentLayout extends RelativeLayout {

    private SizeChangedListener listener;

    public FragmentLayout(Context context) {
        super(context);
    }

    public FragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces any earlier listener, and passing null stops the forwarding.
     */
    public void setSizeChangedListener(SizeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        // The listener is called only after the superclass handler returns, and only while one is
        // set.
        if (listener != null) {
            listener.onSizeChanged(xNew, yNew, xOld, yOld);
        }
    }
}
