/*
 * Renders each download location in a list dialog as a two-line row: the location name from the
 * items array, and below it the free space of the volume at the same position. That space is shown
 * as a readable size followed by the lowercased "free" label, and rows are recycled through a view
 * holder kept in each view's tag.
 */
package com.vallenex.android.itvfusion.devices.shared.downloads.settings;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatTextView;

import com.vallenex.android.itvfusion.R;

import java.util.ArrayList;
import java.util.Locale;

public class DownloadLocationAdapter extends ArrayAdapter {
    int selectedItem;

    /**
     * Free space in bytes per location; index i must line up with items[i], because getView reads
     * volumes.get(position) for the row at that position.
     */
    ArrayList<Long> volumes;

    Context context;

    public DownloadLocationAdapter(Context context, CharSequence[] items, ArrayList<Long> volumes, int selectedItem) {
        super(context, R.layout.download_location_dialog_item, items);
        this.volumes = volumes;
        this.selectedItem = selectedItem;
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = (String) getItem(position);
        ViewHolder holder;
        View view;

        // Only a freshly inflated row looks up its two text views; a recycled row reuses the
        // holder saved in its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(getContext()).inflate(R.layout.download_location_dialog_item, parent, false);
            holder.title = view.findViewById(android.R.id.text1);
            holder.subtitle = view.findViewById(android.R.id.text2);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.title.setText(item);
        // Locale.US keeps the "size label" pattern fixed; Formatter.formatFileSize turns the byte
        // count into a unit-scaled string for the context, and the free label is lowercased so it
        // reads as one phrase.
        holder.subtitle.setText(
                String.format(Locale.US, "%s %s",
                        Formatter.formatFileSize(context, volumes.get(position)),
                        getContext().getString(R.string.dlgo_lbl_settings_info_free).toLowerCase()));

        return view;
    }

    private static class ViewHolder {
        AppCompatCheckedTextView title;
        AppCompatTextView subtitle;
    }
}
