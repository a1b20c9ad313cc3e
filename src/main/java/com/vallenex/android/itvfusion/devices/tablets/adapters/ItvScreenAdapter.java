/*
 * A list adapter that shows one row per screen device, with an icon and the device's name. The
 * icon uses the highlighted variant when the device equals the companion device reported by the
 * hosting MainActivity. Each row view carries its device as its tag, so click handlers can get the
 * device back from the view. getAllDevices copies the items into an array in adapter order.
 */
package com.vallenex.android.itvfusion.devices.tablets.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.tablets.MainActivity;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.utils.ItvLog;

import java.util.List;

public class ItvScreenAdapter extends ArrayAdapter<ItvScreenDevice> {
    private final static String TAG = ItvScreenAdapter.class.getSimpleName();

    /**
     * Layout resource inflated for each new row; the same id is also handed to the ArrayAdapter
     * superclass.
     */
    private final int resId;

    public ItvScreenAdapter(Context context, int resId, List<ItvScreenDevice> objects) {
        super(context, resId, objects);
        this.resId = resId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ItvScreenDevice device = getItem(position);

        ItvLog.d(TAG, "Getting view for " + device.getName());

        // A recycled convertView is reused as is; only a null one causes a fresh inflate.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(resId, null);
        }

        // The adapter's context must be a MainActivity, otherwise this cast throws
        // ClassCastException.
        if (device.equals(((MainActivity) getContext()).getCompanionDevice())) {
            ItvLog.d(TAG, "it's companion");
            ((ImageView) v.findViewById(R.id.itv_screen_icon)).setImageDrawable(device.getHighlightedIconDrawable(getContext()));
        }
        else {
            ((ImageView) v.findViewById(R.id.itv_screen_icon)).setImageDrawable(device.getIconDrawable(getContext()));
        }
        ((TextView) v.findViewById(R.id.itv_screen_name)).setText(device.getName());

        // Tagging the row lets a click handler recover the device without going through the
        // position.
        v.setTag(device);
        return v;
    }

    public ItvScreenDevice[] getAllDevices() {
        int count = getCount();
        // An empty adapter yields a zero-length array rather than null.
        ItvScreenDevice[] devices = new ItvScreenDevice[count];
        for (int i = 0; i < count; ++i) {
            devices[i] = getItem(i);
        }
        return devices;
    }
}
