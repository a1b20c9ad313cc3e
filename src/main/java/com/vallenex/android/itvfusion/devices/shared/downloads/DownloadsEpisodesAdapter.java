/*
 * Presents a two-level list of download items in a RecyclerView: top-level items, some of which
 * are GroupItems that add their children directly after themselves, mapped to one flat run of
 * positions. Every position lookup and every change rebuilds that flat view from the top-level
 * list. Changes are dispatched through DiffUtil by comparing old and new flat lists. Each position
 * resolves to a season header, an episode row or a button row, and all three share the same
 * callbacks. To animate a group expanding or collapsing, call collapseStart, change the group's
 * state, then call collapseEnd.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public class DownloadsEpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder; the two
     * methods must agree.
     */
    private static final int VT_SEASON = 1;
    private static final int VT_VOD = 2;
    private static final int VT_BUTTON = 3;

    private ListItemAdapterCallbacks callbacks;
    private final Promise.Holder hopes;
    private final ImageCacher imageCacher;
    private final DetailedInfoProvider infoProvider;

    /**
     * Holds only top-level items; children are reached through GroupItem.getItemsFlat.
     */
    private List<ListItem> items = new ArrayList<>();

    public DownloadsEpisodesAdapter(ListItemAdapterCallbacks callbacks,
                                    Promise.Holder hopes,
                                    ImageCacher imageCacher,
                                    DetailedInfoProvider infoProvider) {
        this.callbacks = callbacks;
        this.hopes = hopes;
        this.imageCacher = imageCacher;
        this.infoProvider = infoProvider;
    }

    /**
     * The old flat list is captured before this.items is cleared, since clearing it first would
     * diff against an empty list. The caller's items are copied, so later edits to the caller's
     * list are not seen.
     */
    public void setItems(List<ListItem> items) {
        DiffUtil.DiffResult diffUtilResult = DiffUtil.calculateDiff(
                new ListItemDiffUtilCallback(getFlatList(this.items), getFlatList(items)));
        this.items.clear();
        this.items.addAll(items);
        diffUtilResult.dispatchUpdatesTo(this);
    }

    /**
     * Flat snapshot taken by collapseStart; it stays empty until the first call.
     */
    private List<ListItem> tmpItemsBeforeCollapse = new ArrayList<>();

    public void collapseStart() {
        this.tmpItemsBeforeCollapse = getFlatList(items);
    }

    /**
     * Diffs the snapshot against the current flattening, so it only animates correctly if
     * collapseStart was called before the expansion state changed.
     */
    public void collapseEnd() {
        DiffUtil.DiffResult diffUtilResult = DiffUtil.calculateDiff(
                new ListItemDiffUtilCallback(tmpItemsBeforeCollapse, getFlatList(items)));
        diffUtilResult.dispatchUpdatesTo(this);
    }

    public void refresh() {
        // get total flat list
        List<ListItem> flatList = getFlatList(items);

        // notify as if all has changed - but without hard refreshing elements
        DiffUtil.DiffResult diffUtilResult = DiffUtil.calculateDiff(
                new ListItemDiffUtilCallback(flatList, flatList));
        diffUtilResult.dispatchUpdatesTo(this);
    }

    /**
     * Every flat position whose item id equals the given id is notified, both top-level and child
     * rows.
     */
    public void notifyItemIdChanged(long seriesId) {
        List<ListItem> flatList = getFlatList(items);
        for (int i = 0; i < flatList.size(); i++) {
            ListItem listItem = flatList.get(i);
            if (seriesId == listItem.getItemId()) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Only top-level groups are checked; a group nested inside another group's children is not
     * seen.
     */
    public boolean hasExpandedItems() {
        for (ListItem item : items) {
            if (item instanceof GroupItem) {
                if (((GroupItem) item).isExpanded()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (VT_SEASON == viewType) {
            View view = inflater.inflate(R.layout.list_item_group_season, parent, false);
            return new SeasonViewHolder(view, callbacks);
        } else if (VT_VOD == viewType) {
            View view = inflater.inflate(R.layout.list_item_download_vod, parent, false);
            return new VodEpisodeViewHolder(view, callbacks, hopes, imageCacher, infoProvider);
        } else if (VT_BUTTON == viewType) {
            View view = inflater.inflate(R.layout.list_item_vods_button, parent, false);
            return new VodsButtonViewHolder(view, callbacks);
        } else {
            // Reached only if getItemViewType returns an id not handled here.
            throw new IllegalStateException("Unknown viewType " + viewType);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType having picked the holder type from this same
        // item.
        ListItem item = getItemFlat(position);

        if (holder instanceof SeasonViewHolder) {
            ((SeasonViewHolder) holder).bind((SeasonListItem) item);
        } else if (holder instanceof VodEpisodeViewHolder) {
            ((VodEpisodeViewHolder) holder).bind((VodListItem) item);
        } else if (holder instanceof VodsButtonViewHolder) {
            ((VodsButtonViewHolder) holder).bind((VodsButtonListItem) item);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only episode holders are unbound, as they are the only ones given the promise holder and
        // image cacher.
        if (holder instanceof VodEpisodeViewHolder) {
            ((VodEpisodeViewHolder) holder).unbind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields a null item and so the exception below.
        ListItem item = getItemFlat(position);
        if (item instanceof SeasonListItem) {
            return VT_SEASON;
        } else if (item instanceof VodListItem) {
            return VT_VOD;
        } else if (item instanceof VodsButtonListItem) {
            return VT_BUTTON;
        } else {
            throw new IllegalStateException("Unknown view type for item " + item);
        }
    }

    @Override
    public int getItemCount() {
        return getItemCountFlat();
    }

    /**
     * A group contributes getItemsCountFlat. Positions line up with getItemFlat and getFlatList
     * only if that equals 1 (the group row) plus the size of getItemsFlat.
     */
    private int getItemCountFlat() {
        int result = 0;
        if (items != null) {
            for (ListItem item : items) {
                if (item instanceof GroupItem) {
                    GroupItem gi = (GroupItem) item;
                    result += gi.getItemsCountFlat();
                } else {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Scratch buffer reused by getItemFlat instead of allocating a new list on every lookup.
     */
    private List<ListItem> tmpItemsFlat = new ArrayList<>();

    /**
     * Flattens only until the buffer passes the position. Example: A with 2 children, then B with
     * 3. For position 1, adding A and its children gives size 3 > 1, so it stops and returns A's
     * first child. For position 3, A gives size 3, which is not above 3, so B and its children are
     * added (size 7) and index 3 is B. Positions past the end give null.
     */
    private ListItem getItemFlat(int position) {
        tmpItemsFlat.clear();

        if (items != null) {
            for (ListItem item : items) {
                if (tmpItemsFlat.size() > position) {
                    break;
                } else {
                    tmpItemsFlat.add(item);
                    if (item instanceof GroupItem) {
                        GroupItem gi = (GroupItem) item;
                        List<? extends ListItem> groupItemsFlat = gi.getItemsFlat();
                        if (groupItemsFlat != null) {
                            tmpItemsFlat.addAll(groupItemsFlat);
                        }
                    }
                }
            }
        }

        if (tmpItemsFlat.size() >= 0 && tmpItemsFlat.size() > position) {
            return tmpItemsFlat.get(position);
        } else {
            return null;
        }
    }

    /**
     * Full flattening into a new list, each group followed by its children, in the same order
     * getItemFlat uses.
     */
    private static List<ListItem> getFlatList(List<ListItem> items) {
        ArrayList<ListItem> temp = new ArrayList<>();
        if (items != null) {
            for (ListItem item : items) {
                temp.add(item);
                if (item instanceof GroupItem) {
                    GroupItem gi = (GroupItem) item;
                    List<? extends ListItem> groupItemsFlat = gi.getItemsFlat();
                    if (groupItemsFlat != null) {
                        temp.addAll(groupItemsFlat);
                    }
                }
            }
        }
        return temp;
    }
}
