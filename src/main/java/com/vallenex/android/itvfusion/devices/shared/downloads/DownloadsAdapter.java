/*
 * Feeds a RecyclerView of downloads that mixes single VOD rows, series rows and a VODs button row.
 * getItemViewType maps each list item class to a view type, and onCreateViewHolder inflates the
 * layout and holder for that type. onBindViewHolder then hands the item to its holder. The image
 * cacher, promise holder, info provider and callbacks are passed through to the holders.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.async.Promise;

import java.util.ArrayList;
import java.util.List;

public class DownloadsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType and onCreateViewHolder must agree on.
     */
    private static final int VT_VOD = 1;
    private static final int VT_SERIES = 2;
    private static final int VT_VODS_BUTTON = 3;

    /**
     * The adapter's own list; setItems replaces its contents instead of keeping the caller's list.
     */
    private List<ListItem> items = new ArrayList<>();

    private final ImageCacher imageCacher;
    private final Promise.Holder hopes;
    private ListItemAdapterCallbacks callbacks;
    private final DetailedInfoProvider infoProvider;

    public DownloadsAdapter(ListItemAdapterCallbacks callbacks, Promise.Holder hopes, ImageCacher imageCacher, DetailedInfoProvider infoProvider) {
        this.callbacks = callbacks;
        this.hopes = hopes;
        this.imageCacher = imageCacher;
        this.infoProvider = infoProvider;
    }

    public void setItems(List<ListItem> _items) {
        items.clear();
        items.addAll(_items);
        // Refreshes the whole list with no per-row change notifications.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // VOD and series rows share one layout and differ only in the holder that binds it.
        if (VT_VOD == viewType) {
            View itemView = inflater.inflate(R.layout.list_item_download_vod, parent, false);
            return new VodViewHolder(itemView, callbacks, hopes, imageCacher, infoProvider);
        } else if (VT_SERIES == viewType) {
            View itemView = inflater.inflate(R.layout.list_item_download_vod, parent, false);
            return new SeriesViewHolder(itemView, callbacks, hopes, imageCacher, infoProvider);
        } else if (VT_VODS_BUTTON == viewType) {
            View itemView = inflater.inflate(R.layout.list_item_vods_button, parent, false);
            return new VodsButtonViewHolder(itemView, callbacks);
        } else {
            // Reached only for a code that getItemViewType never returns.
            throw new IllegalArgumentException("Invalid viewType=" + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = items.get(position);
        // VOD and series rows also check the holder type and stay unbound on a mismatch, while the
        // button row casts directly and depends on the view-type mapping.
        if (listItem instanceof VodListItem && holder instanceof VodViewHolder) {
            ((VodViewHolder) holder).bind((VodListItem) listItem);
        } else if (listItem instanceof SeriesListItem && holder instanceof SeriesViewHolder) {
            ((SeriesViewHolder) holder).bind((SeriesListItem) listItem);
        } else if (listItem instanceof VodsButtonListItem) {
            ((VodsButtonViewHolder) holder).bind((VodsButtonListItem) listItem);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only VOD holders have unbind called when they are recycled.
        if (holder instanceof VodViewHolder) {
            ((VodViewHolder) holder).unbind();
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a VodsButtonListItem yields 3, which onCreateViewHolder turns into a
        // VodsButtonViewHolder on list_item_vods_button; any other ListItem subclass throws.
        ListItem listItem = items.get(position);
        if (listItem instanceof VodListItem) {
            return VT_VOD;
        } else if (listItem instanceof SeriesListItem) {
            return VT_SERIES;
        } else if (listItem instanceof VodsButtonListItem) {
            return VT_VODS_BUTTON;
        } else {
            throw new IllegalArgumentException("Invalid list item " + listItem);
        }
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this id only when stable ids are enabled on the adapter.
        return items.get(position).getItemId();
    }
}
