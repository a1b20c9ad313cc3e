package com.vallenex.android.itvfusion.devices.tablets.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Dimmed overlay under a panel of the tablet main screen (multiscreen list, remote control). The
 * panel is a sibling view named with hold(); show() and hide() show and hide both, and a tap on the
 * overlay outside the panel hides them.
 */
public class OverlayHolder extends FrameLayout {

    private int heldViewId = View.NO_ID;

    public OverlayHolder(Context context) {
        this(context, null);
    }

    public OverlayHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        // Taps that the panel does not consume fall through to this overlay and hide both.
        setOnClickListener(v -> hide());
    }

    /** Names the panel, a view of the same screen, that this overlay shows and hides. */
    public void hold(int childViewId) {
        heldViewId = childViewId;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        final View held = getHeldView();
        if (held != null) {
            held.setVisibility(View.VISIBLE);
            // The panel then draws and takes touches above the overlay, whatever the declared
            // order.
            held.bringToFront();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
        final View held = getHeldView();
        if (held != null) {
            held.setVisibility(View.GONE);
        }
    }

    public boolean isHidden() {
        // INVISIBLE counts as hidden as well as GONE.
        return getVisibility() != View.VISIBLE;
    }

    private View getHeldView() {
        // The panel is looked up on each call, so hold() may come before it is attached. With no
        // id or no parent, only the overlay itself is toggled.
        if (heldViewId == View.NO_ID || !(getParent() instanceof ViewGroup)) {
            return null;
        }
        // The first view with this id under the parent is used, so the id must be unique there.
        return ((ViewGroup) getParent()).findViewById(heldViewId);
    }
}
