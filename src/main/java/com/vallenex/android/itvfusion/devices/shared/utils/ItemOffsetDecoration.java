/*
 * Adds spacing around RecyclerView items, sized from a dimension resource. In a grid, each item
 * gets half the offset on top and bottom, and half on each side when there are several spans. In a
 * linear list, each item gets the full offset on its trailing side, except the last item. The left
 * and right values are swapped when LayoutUtils reports a right-to-left layout.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.utils.LayoutUtils;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mItemOffset;

    private ItemOffsetDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        // The resource is converted to whole pixels once, so getItemOffsets only works with a
        // fixed int.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        boolean isGrid = parent.getLayoutManager() instanceof GridLayoutManager;
        int top = 0;
        int bottom = 0;
        int end = mItemOffset;
        int start = 0;
        // Adjacent grid rows together show roughly one offset between them. For example, an offset
        // of 15 gives 7 on each side through integer division, so 14 separate two rows.
        if(isGrid) top = bottom = mItemOffset / 2;

        int spanCount = isGrid ? ((GridLayoutManager)parent.getLayoutManager()).getSpanCount() : 1;

        if(isGrid) {
            if (spanCount > 1) {
                start = mItemOffset / 2;
            }
            // With one span the side insets stay 0, so a single-column grid gets only vertical
            // spacing.
            end = start;
        } else if(parent.getAdapter() != null && parent.getChildAdapterPosition(view) == (parent.getAdapter().getItemCount() - 1)) {
            // no trailing spacing after the last item of a linear list
            end = 0;
        }
        // outRect.set takes left, top, right, bottom, so in RTL the trailing value goes on the
        // left.
        if(LayoutUtils.isRtl()) {
            outRect.set(end, top, start, bottom);
        } else {
            outRect.set(start, top, end, bottom);
        }
    }
}
