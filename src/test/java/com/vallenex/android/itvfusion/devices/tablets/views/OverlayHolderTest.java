/*
 * Checks that an OverlayHolder told by hold to manage a sibling view by id shows and hides that
 * view together with itself. The holder reports its own state through isHidden and hides both
 * views on a click. Without a held view, show and hide change only the overlay's own state.
 */
package com.vallenex.android.itvfusion.devices.tablets.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The multiscreen list and the remote control of the tablet open and close with their overlay. */
@RunWith(RobolectricTestRunner.class)
public class OverlayHolderTest {

    private static final int PANEL_ID = 4711;

    private OverlayHolder holder;
    private View panel;

    @Before
    public void setUp() {
        final Context context = RuntimeEnvironment.getApplication();
        final RelativeLayout screen = new RelativeLayout(context);
        holder = new OverlayHolder(context);
        // Holder and panel both start GONE, which is why isHidden is true before any show.
        holder.setVisibility(View.GONE);
        panel = new View(context);
        panel.setId(PANEL_ID);
        panel.setVisibility(View.GONE);
        screen.addView(holder);
        screen.addView(panel);
        // hold comes after both views are added to the same RelativeLayout, so the panel is
        // already a sibling when its id is given.
        holder.hold(PANEL_ID);
    }

    @Test
    public void showAndHideTheHeldPanel() {
        assertTrue(holder.isHidden());

        holder.show();
        assertFalse(holder.isHidden());
        assertEquals(View.VISIBLE, panel.getVisibility());

        holder.hide();
        assertTrue(holder.isHidden());
        assertEquals(View.GONE, panel.getVisibility());

        // without a held panel only the overlay toggles
        final OverlayHolder empty = new OverlayHolder(RuntimeEnvironment.getApplication());
        empty.show();
        assertFalse(empty.isHidden());
        empty.hide();
        assertTrue(empty.isHidden());
        // The empty holder's calls leave the earlier panel as hide left it.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aTapOnTheOverlayClosesThePanel() {
        holder.show();

        // performClick runs the holder's click handling as a tap would.
        holder.performClick();

        assertTrue(holder.isHidden());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
