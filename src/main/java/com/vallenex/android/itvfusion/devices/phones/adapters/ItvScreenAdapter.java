/*
 * List adapter for multiscreen devices: each row shows the device icon, highlighted when the
 * device equals the activity's companion device, the device name in the title colour, and a pull
 * button only for devices with the PULL capability other than this one. Tapping pull sends
 * StbManager a pull command for the device stored in the button's tag and passes the result to
 * MainActivity.msePullCommandSent. The context must be a MainActivity, since both getView and
 * onClick cast it.
 */
package com.vallenex.android.itvfusion.devices.phones.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;

import java.util.List;

public class ItvScreenAdapter extends ArrayAdapter<ItvScreenDevice> implements View.OnClickListener {

    private static final String TAG = ItvScreenAdapter.class.getName();
    private final int resId;
    private final String myDeviceId;
    /**
     * The -1 is always overwritten in the constructor with the title colour resource.
     */
    private int titleColor = -1;

    public ItvScreenAdapter(Context context, int resource, List<ItvScreenDevice> objects, String deviceId) {

        super(context, resource, objects);

        myDeviceId = deviceId;
        resId = resource;

        titleColor = ContextCompat.getColor(context, R.color.title_text_color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ItvScreenDevice device;

        // Recycled rows are reused; inflating with a null parent means the root's layout
        // parameters from the resource are not applied.
        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(resId, null);
        }

        device = getItem(position);

        final ItvScreenDevice companionDevice = ((MainActivity) getContext()).getCompanionDevice();
        Drawable iconDrawable = device.getIconDrawable(getContext());

        if (device.equals(companionDevice)) {

            iconDrawable = device.getHighlightedIconDrawable(getContext());
        }
        ((ImageView) v.findViewById(R.id.itv_screen_icon)).setImageDrawable(iconDrawable);
        ((TextView) v.findViewById(R.id.itv_screen_name)).setText(device.getName());
        ((TextView) v.findViewById(R.id.itv_screen_name)).setTextColor(titleColor);

        final View pullView = v.findViewById(R.id.itv_screen_pull);
        // A device without an identifier counts as the current device, so it never gets a pull
        // button.
        final boolean isCurrentDevice = device.getIdentifier() == null ? true : device.getIdentifier().equals(myDeviceId);

        if (device.hasCapability(ItvScreenDevice.ItvScreenCapability.PULL) && !isCurrentDevice) {

            pullView.setVisibility(View.VISIBLE);
            pullView.setOnClickListener(this);
        } else {

            // INVISIBLE keeps the button's space so rows stay aligned, and the listener is cleared
            // because a recycled row may still carry one.
            pullView.setVisibility(View.INVISIBLE);
            pullView.setOnClickListener(null);
        }

        // Both the row and the pull button carry the device as tag; onClick reads it from the
        // tapped button, and a null tag makes the tap do nothing.
        if (device.getIdentifier() != null) {

            v.findViewById(R.id.itv_screen_pull).setTag(device);
            v.setTag(device);
        } else {

            v.findViewById(R.id.itv_screen_pull).setTag(null);
            v.setTag(null);
        }

        return v;
    }

    @Override
    public void onClick(View v) {
        final ItvScreenDevice device = (ItvScreenDevice) v.getTag();
        if (device != null) {
            // When the device is not found or StbManager can't be obtained, no result reaches the
            // activity.
            try {
                final int playResult = StbManager.getInstance().sendPullCommand(device);
                ((MainActivity) this.getContext()).msePullCommandSent(playResult);
            } catch (StbManager.DeviceNotFoundException dnfe) {
                ItvLog.d(TAG, dnfe.getDevice() + " not found");
            } catch (InstantiationException ie) {}
        }
    }
}
