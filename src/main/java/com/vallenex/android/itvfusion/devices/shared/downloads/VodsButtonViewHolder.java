/*
 * Binds a VodsButtonListItem to a single TextView button and reports taps to the adapter
 * callbacks.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.itvfusion.R;

public class VodsButtonViewHolder extends RecyclerView.ViewHolder {

    private TextView button;
    private ListItemAdapterCallbacks callbacks;

    public VodsButtonViewHolder(View itemView, ListItemAdapterCallbacks callbacks) {
        super(itemView);
        this.callbacks = callbacks;
        button = itemView.findViewById(R.id.vods_button);
    }

    /**
     * A new listener is set on each bind, so a tap reports the item currently bound, and taps are
     * ignored when callbacks is null. Hidden items use GONE, so the button takes up no space.
     */
    public void bind(final VodsButtonListItem buttonListItem) {
            button.setText(buttonListItem.getText());
            button.setEnabled(buttonListItem.isEnabled());
            button.setVisibility(buttonListItem.isHidden() ? View.GONE : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbacks != null) {
                        callbacks.onListItemClick(buttonListItem, v);
                    }
                }
            });
    }
}
