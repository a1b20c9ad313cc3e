package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vallenex.android.backoffice.tv.ChannelListObject;
import com.vallenex.android.itvfusion.R;

import java.util.List;

/**
 * Channel list picker; the row whose id equals the selected list's id is marked and drawn in
 * white.
 */
public class ChannelListAdapter extends ArrayAdapter<ChannelListObject> {

    private final int resId;
    private final ChannelListObject selectedChannelList;
    public ChannelListAdapter(Context context, int resource, List<ChannelListObject> channels, ChannelListObject selectedChannelList) {
        super(context, resource, channels);
        this.selectedChannelList=selectedChannelList;
        this.resId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // Get the data item for this position
        ChannelListObject channel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Inflated without a parent, so the layout's root layout params are not applied.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resId, null);
        }
        // Lookup view for data population
        TextView txtName  = convertView.findViewById(R.id.channel_object_name);
        ImageView img = convertView.findViewById(R.id.channel_object_selection);
        // Populate the data into the template view using the data object
        txtName.setText(channel.getName());
        // Throws if selectedChannelList is null or the row's id is null.
        if(channel.getId().equals(selectedChannelList.getId())) {
            img.setVisibility(View.VISIBLE);
            txtName.setTextColor(convertView.getResources().getColor(android.R.color.white));
        } else {
            // INVISIBLE rather than GONE, so all rows stay aligned whether or not they are
            // selected.
            img.setVisibility(View.INVISIBLE);
            txtName.setTextColor(convertView.getResources().getColor(R.color.gray_40));
        }
        // Return the completed view to render on screen
        return convertView;
    }

}
