/*
 * Measures and lays out a FlowLayout at a fixed width and checks where its children land. Children
 * fill a row in layout direction, and a child that would pass the row's end opens a new row below
 * the tallest child so far. The measured height adds up the rows and the padding, margins and
 * padding count as used room, and GONE children take none.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chips of the details page and the filter dialog wrap into rows. */
@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    private FlowLayout flow;

    @Before
    public void setUp() {
        flow = new FlowLayout(RuntimeEnvironment.getApplication());
    }

    /**
     * The same margin goes on all four sides, so a child's footprint is its size plus twice the
     * margin on each axis.
     */
    private View addChild(int width, int height, int margin) {
        final View child = new View(flow.getContext());
        final FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(width, height);
        params.setMargins(margin, margin, margin, margin);
        child.setLayoutParams(params);
        flow.addView(child);
        return child;
    }

    /**
     * An exact width with an unspecified height lets the layout report the height its rows need,
     * and layout then places the children at that measured size.
     */
    private void layout(int width) {
        flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
    }

    @Test
    public void childrenThatDoNotFitStartANewRow() {
        final View a = addChild(40, 10, 0);
        final View b = addChild(50, 20, 0);
        final View c = addChild(30, 10, 0);

        layout(100);

        assertEquals(0, a.getLeft());
        assertEquals(40, b.getLeft());
        assertEquals(0, b.getTop());
        // 40 + 50 + 30 > 100: c opens the second row, below the tallest child of the first
        assertEquals(0, c.getLeft());
        assertEquals(20, c.getTop());
        // The rows are 20 high (b, the taller of a and b) and 10 high (c), which gives 30.
        assertEquals(30, flow.getMeasuredHeight());

        // a child wider than the row gets a row of its own
        flow.removeAllViews();
        final View wide = addChild(150, 10, 0);
        final View next = addChild(10, 10, 0);
        layout(100);
        // At 150 the wide child overflows a width of 100, yet it takes the top of the first row
        // alone, and next starts a row beneath it at 10.
        assertEquals(0, wide.getTop());
        assertEquals(10, next.getTop());
    }

    @Test
    public void marginsAndPaddingTakeRoomAndGoneChildrenNone() {
        flow.setPadding(5, 5, 5, 5);
        final View a = addChild(40, 10, 2);
        final View gone = addChild(40, 10, 0);
        gone.setVisibility(View.GONE);
        final View b = addChild(40, 10, 2);

        // room: 100 - 10 padding = 90; a and b take 44 each with their margins
        layout(100);

        assertEquals(7, a.getLeft());
        assertEquals(7, a.getTop());
        // b's left is 5 of padding, plus a's 44 footprint, plus b's own margin of 2, i.e. 51, so
        // the gone child between them took no width.
        assertEquals(5 + 44 + 2, b.getLeft());
        assertEquals(7, b.getTop());
        // One row of 14 (10 plus two margins of 2) between top and bottom padding of 5 gives 24.
        assertEquals(5 + 14 + 5, flow.getMeasuredHeight());
    }

    @Test
    public void rightToLeftRowsStartAtTheRight() {
        flow.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        final View a = addChild(40, 10, 0);
        final View b = addChild(40, 10, 0);

        layout(100);

        // In RTL, a ends at the right edge of 100 and so starts at 60; b follows leftwards, ending
        // at 60 and starting at 20.
        assertEquals(60, a.getLeft());
        assertEquals(20, b.getLeft());
    }
}
