/*
 * Phone version of the shared fragment layout. Each constructor makes the view its own click
 * listener, and the empty onClick absorbs taps on the layout.
 */
package com.vallenex.android.itvfusion.devices.phones.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FragmentLayout extends com.vallenex.android.itvfusion.devices.shared.views.FragmentLayout implements View.OnClickListener {

    public FragmentLayout(Context context) {
        super(context);
        initFragmentLayout();
    }

    public FragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFragmentLayout();
    }

    public FragmentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFragmentLayout();
    }

    /**
     * Called by all three constructors after super, so the listener is set whether the view is
     * built in code or inflated from XML.
     */
    private void initFragmentLayout() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Consumes clicks so they do not reach the views underneath
    }
}
