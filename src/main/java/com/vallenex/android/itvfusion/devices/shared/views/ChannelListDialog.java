/*
 * Shows a full-screen translucent dialog that lists channel lists, marks the selected one through
 * the adapter, and reports a tapped row to a registered listener. The constructor only stores the
 * list, the selection and the window flags. onCreate inflates the layout, wires the close button
 * and the list, and then applies the flags to the dialog window. The listener should be set
 * through setOnItemSelectionChangedListener before the user can tap a row, because the item click
 * handler calls it directly.
 */
package com.vallenex.android.itvfusion.devices.shared.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.adapters.ChannelListAdapter;

import java.util.List;

public class ChannelListDialog extends Dialog {

    private final List<ChannelListObject> channelLists;
    private final ChannelListObject selectedChannelList;
    /**
     * Window flag bits passed as both value and mask, so every bit set here is turned on and no
     * other window flag changes.
     */
    private final int flags;
    private OnChanelLisChangedListener mListener;

    public ChannelListDialog(Context context, List<ChannelListObject> channelLists, ChannelListObject selectedChannelList, int flags) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.channelLists = channelLists;
        this.selectedChannelList = selectedChannelList;
        this.flags = flags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //remove dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.channel_list_selector_layout);
        ImageView videoQuality = findViewById(R.id.exit_button);

        videoQuality.setImageDrawable(VectorDrawableCompat.create(getContext().getResources(), R.drawable.cast_close_button, getContext().getTheme()));
        videoQuality.setOnClickListener((v) -> {
            dismiss();
        });

        ListView channelListView = findViewById(R.id.channel_list_view);
        channelListView.setAdapter(new ChannelListAdapter(getContext(), R.layout.channel_list_item, channelLists, selectedChannelList));
        // The row position indexes straight into channelLists, so the adapter must show that same
        // list in the same order.
        channelListView.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a row does not dismiss the dialog; the close button is the only dismiss path
            // here.
            mListener.onChanelLisChanged(channelLists.get(position));
        });
        channelListView.setDividerHeight(0);
        channelListView.setAnimation(null);

        setOnShowListener(this);
    }

    /**
     * Registers no listener: called from onCreate, it applies the stored flags to this dialog's
     * window at once.
     */
    private void setOnShowListener(ChannelListDialog dialog) {
        Window window = dialog.getWindow();
        window.setFlags(flags, flags);
    }

    public void setOnItemSelectionChangedListener(OnChanelLisChangedListener listener) {
        mListener = listener;
    }

    public interface OnChanelLisChangedListener {
        void onChanelLisChanged(ChannelListObject channelListObject);
    }
}
