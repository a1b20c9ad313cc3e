/*
 * A LinearLayout whose enabled state also drives its visibility: disabling it removes it from
 * layout with GONE, and enabling it makes it VISIBLE again.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutButton extends LinearLayout {

    public LinearLayoutButton(Context context) {
        super(context);
    }

    public LinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // This overrides any visibility that was set on the view earlier.
        setVisibility(enabled ? VISIBLE : GONE);
    }
}
