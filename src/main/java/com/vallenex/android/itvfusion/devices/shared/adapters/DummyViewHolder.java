/*
 * Plain RecyclerView holder that wraps an item view and binds no data to it.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DummyViewHolder extends RecyclerView.ViewHolder {
    public DummyViewHolder(View itemView) {
        super(itemView);
    }
}
