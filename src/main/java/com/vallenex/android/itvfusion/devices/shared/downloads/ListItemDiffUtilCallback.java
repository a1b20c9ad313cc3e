package com.vallenex.android.itvfusion.devices.shared.downloads;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diffs two flattened download lists by item id. The items are updated in place (progress,
 * state), so their contents can't be compared: every row kept in both lists is rebound.
 */
public class ListItemDiffUtilCallback extends DiffUtil.Callback {

    private final List<ListItem> oldList;
    private final List<ListItem> newList;

    /**
     * Both lists are held by reference and must not change while the diff runs.
     */
    public ListItemDiffUtilCallback(List<ListItem> oldList, List<ListItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Identity is the id alone, so a row whose id moves position is treated as a move, not a
        // remove and insert.
        return oldList.get(oldItemPosition).getItemId() == newList.get(newItemPosition).getItemId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Always false, so DiffUtil dispatches a change for every kept row and progress changed in
        // place gets shown. Every kept row is rebound on each diff.
        return false;
    }
}
