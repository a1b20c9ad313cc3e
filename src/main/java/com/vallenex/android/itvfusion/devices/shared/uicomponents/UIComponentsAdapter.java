/*
 * Shows a fixed list of string resource ids as equally sized grid cells and reports taps back as
 * resource ids. Each cell displays the resolved string and keeps the raw id as its view tag. A tap
 * reads that tag and passes it to the registered AdapterView.OnItemClickListener in the position
 * argument, not the adapter index. The cell size is computed once in the constructor and applied
 * to every inflated cell. Taps are dropped until a listener is set with setOnItemClickListener.
 */
package com.vallenex.android.itvfusion.devices.shared.uicomponents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.images.Size;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.UIUtils;

import java.util.List;

public class UIComponentsAdapter extends RecyclerView.Adapter<UIComponentsAdapter.ViewHolder> {

    /**
     * Resource ids of the labels, kept by reference; size and entries are read again on every
     * count and bind.
     */
    private final List<Integer> mComponents;
    private final Context mContext;
    /**
     * Null until setOnItemClickListener is called; a null listener makes taps do nothing.
     */
    private AdapterView.OnItemClickListener mClickListener;
    /**
     * Computed once and applied to every cell, so all cells share one width and height.
     */
    private Size itemSize;

    public UIComponentsAdapter(Context context, List<Integer> data) {
        mComponents = data;
        mContext = context;
        // The size comes from a screen-dependent helper, so it reflects the configuration at
        // construction time only.
        itemSize = AppUtils.getStripePosterWidthHeight(context, 512, 2, 64, true);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.ui_components_item, parent, false);
        // Forces the shared size onto the freshly inflated cell, overriding whatever the XML row
        // declared.
        UIUtils.setLayoutParams(view, itemSize.getHeight(), itemSize.getWidth());
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Storing the id on the view lets the click handler recover it without looking up the
        // adapter position.
        holder.itemView.setTag(mComponents.get(position));
        // The list entry must be a valid string resource id, or getString throws.
        holder.name.setText(mContext.getString(mComponents.get(position)));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mComponents.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets a null parent, the resource id from the tag as position, and 0 as
            // id. For example, a tap on the chips cell passes that string id as position.
            if (mClickListener != null)
                mClickListener.onItemClick(null, view, (int) view.getTag(), 0);
        }
    }

    // allows clicks events to be caught
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
