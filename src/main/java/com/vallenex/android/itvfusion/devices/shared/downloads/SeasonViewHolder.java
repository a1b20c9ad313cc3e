/*
 * Binds a season header row: it shows the season name and an arrow whose rotation reflects the
 * expanded state. On a tap, the arrow animates toward the opposite state before the tap is
 * reported to the callbacks.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.widget.TextDrawable;

public class SeasonViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private ImageView arrow;
    private ListItemAdapterCallbacks callbacks;

    public SeasonViewHolder(View itemView, ListItemAdapterCallbacks callbacks) {
        super(itemView);
        this.callbacks = callbacks;
        title = itemView.findViewById(R.id.item_title);
        arrow = itemView.findViewById(R.id.arrow);
        arrow.setImageDrawable(new TextDrawable(arrow.getContext(), "\ue982", R.color.title_text_color));
    }

    public void bind(SeasonListItem listItem) {
        title.setText(listItem.getName());
        // The arrow sits at 0 degrees when expanded and at 180 when collapsed.
        arrow.setRotation(listItem.isExpanded() ? 0 : 180);
        // The listener is replaced on every bind, so it captures the item currently bound to this
        // recycled holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is read before the callback runs, so the arrow turns toward the
                // opposite of the current state.
                arrow.animate().rotation(listItem.isExpanded() ? 180 : 0).start();
                callbacks.onListItemClick(listItem, v);
            }
        });
    }
}
