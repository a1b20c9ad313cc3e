/*
 * Shows a blocking screen with the device id and one button that shuts down the shared session and
 * closes the activity together with its task. On tablets, onViewCreated widens the root view's
 * left and right padding. The screen draws its own layout in onCreateView, so the content and
 * title view hooks return null, and the Data type carries nothing.
 */
package com.vallenex.android.itvfusion.devices.shared.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.LayoutUtils;

public class NoServiceFragment extends SharedFragment<NoServiceFragment.Data> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_no_features_enabled, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppUtils.setDeviceId(view.getContext(), (TextView)view.findViewById(R.id.tv_device_id));
        view.findViewById(R.id.btn_action).setOnClickListener(v -> {
            ItvSession.getInstance().shutdown();
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                // finishAndRemoveTask also drops the task from the recents list; the null check
                // covers a click that arrives after the fragment is detached.
                activity.finishAndRemoveTask();
            }
        });

        if (LayoutUtils.isTablet()) {
            updateTabletPadding(view);
        }

    }

    private void updateTabletPadding(View view) {
        Resources r = view.getResources();
        // The cast binds before the multiplication, so the dimension is truncated first: 15.6 px
        // becomes 15, then 30 px per side.
        final int px = (int) r.getDimension(R.dimen.spacing14) * 2;
        view.setPadding(px, view.getPaddingTop(), px, view.getPaddingBottom());
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.NO_SERVICE;
    }

    @Override
    protected View getContentView(ViewGroup container) {
        return null;
    }

    @Override
    protected View getTitleView(ViewGroup container) {
        return null;
    }

    public static class Data {

        // currently no data needed

    }
}
