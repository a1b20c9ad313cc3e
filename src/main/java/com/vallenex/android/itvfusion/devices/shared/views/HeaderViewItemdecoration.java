/*
 * Reserves space ahead of the first row or column of RecyclerView items for a detached header view
 * and paints that view into the gap. getItemOffsets measures the header when it has no size yet
 * and pads the first mColumns adapter positions by its height, or by its width when horizontal.
 * onDraw then lays the header out across the parent and draws it clipped to the space before
 * adapter item 0. Orientation, parallax factor and column count are fixed at construction.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderViewItemdecoration extends RecyclerView.ItemDecoration {

    private final View mView;
    private final boolean mHorizontal;
    private final float mParallax;
    private final int mColumns;


    public HeaderViewItemdecoration(View headerView, boolean horizontal, float parallax, int columns) {
        mView = headerView;
        mHorizontal = horizontal;
        mParallax = parallax;
        mColumns = columns;
    }


    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The header is laid out on every draw from its measured height, so it depends on
        // getItemOffsets having measured it first.
        mView.layout(parent.getLeft(), 0, parent.getRight(), mView.getMeasuredHeight());
        // Draw the header behind the first adapter item, shifted by the parallax factor
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View details = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(details) == 0) {
                c.save();// save the canvas state

                if (mHorizontal) {
                    // The clip covers only the area left of item 0, so the header never paints
                    // over the items.
                    c.clipRect(parent.getLeft(), parent.getTop(), details.getLeft(), parent.getBottom());

                    final int headerWidth = mView.getMeasuredWidth();
                    // With a 200 px wide header, parallax 0.5 and item 0 at left 200, translateX
                    // is 0; after scrolling item 0 to left 100 it becomes -50, so the header moves
                    // at half the list's speed.
                    final float translateX = (details.getLeft() - headerWidth) * mParallax;
                    c.translate(translateX, 0.0f);
                    mView.draw(c);
                } else {
                    c.clipRect(parent.getLeft(), parent.getTop(), parent.getRight(), details.getTop());

                    final int headerHeight = mView.getMeasuredHeight();
                    final float translateY = (details.getTop() - headerHeight) * mParallax;
                    c.translate(0.0f, translateY);
                    mView.draw(c);
                }
                // restore undoes both the clip and the translation, and the return stops the scan
                // at the first child found at adapter position 0.
                c.restore();
                return;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
        final int pos = parent.getChildAdapterPosition(itemView);
        // Positions below mColumns make up the first row of a grid, so with mColumns 3, positions
        // 0, 1 and 2 all get the same header offset.
        if (pos < mColumns) {
            if (mHorizontal) {
                // The header is measured only while its size is zero or less, with AT_MOST bounds
                // taken from the parent's measured size, so later calls reuse that first
                // measurement.
                if (mView.getMeasuredWidth() <= 0) {
                    mView.measure(
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST)
                    );
                }
                outRect.set(mView.getMeasuredWidth(), 0, 0,0);
            } else {
                if (mView.getMeasuredHeight() <= 0) {
                    mView.measure(
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.AT_MOST),
                            View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.AT_MOST)
                    );
                }
                // Only the top edge is padded, by the header's measured height.
                outRect.set(0, mView.getMeasuredHeight(), 0,0);
            }
        } else {
            // Every later position gets no offset at all.
            outRect.setEmpty();
        }
    }
}
