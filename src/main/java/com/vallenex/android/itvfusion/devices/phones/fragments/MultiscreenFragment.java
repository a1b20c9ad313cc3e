/*
 * Lists the screen devices known to the main activity and lets the user pick one as the companion
 * device. getContentView builds the list and keeps its adapter in mAdapter, which the
 * screen-change callbacks from StbManager then edit. The fragment is registered for those
 * callbacks only between onResume and onPause. Every call to getMainActivity or getActionBar
 * catches FragmentDetachedException, so a detached fragment skips the activity work instead of
 * failing.
 */
package com.vallenex.android.itvfusion.devices.phones.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.interfaces.OnItvScreenChangeListener;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.adapters.ItvScreenAdapter;
import com.vallenex.android.itvfusion.devices.phones.views.FragmentLayout;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;

import java.util.List;

public class MultiscreenFragment extends SharedFragment<ItvScreenDevice> implements AdapterView.OnItemClickListener, OnItvScreenChangeListener {
    private static final String TAG = MultiscreenFragment.class.getSimpleName();

    /**
     * Fragments need a public no-argument constructor so that the framework can recreate them.
     */
    public MultiscreenFragment() {
    }

    /**
     * Null until getContentView runs; the added and removed callbacks check for null before using
     * it.
     */
    private ItvScreenAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentLayout view = (FragmentLayout) inflater.inflate(R.layout.remote_fragment, container, false);
        view.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.common_background));
        presentView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Shows the up arrow in the action bar; if the fragment is detached, the error is only
            // logged.
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (FragmentDetachedException e) {
            ItvLog.e(TAG, e.toString());
        }
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.MULTISCREEN;
    }

    @Override
    public View getContentView(ViewGroup container) {
        ListView listView = new ListView(getActivity());
        listView.setOnItemClickListener(this);
        List<ItvScreenDevice> devicesList;
        // If the activity can't supply the devices, because the fragment is detached or an
        // InstantiationException occurs, the list comes from getParentList instead.
        try {
            devicesList = getMainActivity().getMseDevices();
        } catch (FragmentDetachedException | java.lang.InstantiationException e) {
            devicesList = getParentList();
        }
        listView.setAdapter(mAdapter
                = new ItvScreenAdapter(getActivity(), R.layout.itv_screen, devicesList, sessionDataManager.getDeviceId()));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEventListenerImpl.screenPresented("Multiscreen");
        try {
            // This registration is paired with the removal in onPause. When StbManager can't be
            // instantiated or returns null, nothing is registered.
            if (StbManager.getInstance() != null) {
                StbManager.getInstance().addOnItvScreenChangeListener(this);
            }
        } catch (java.lang.InstantiationException e) {
            // Don't add listener if our remote isn't instantiable.
        }
    }

    @Override
    public void onPause() {
        try {
            if (StbManager.getInstance() != null) {
                StbManager.getInstance().removeOnItvScreenChangeListener(this);
            }
        } catch (java.lang.InstantiationException ignored) {
            // Don't remove listener if our remote isn't instantiable.
        }
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            // Makes the tapped row's device the companion, refreshes the rows so they reflect the
            // change, and then leaves the screen as a Back press would.
            getMainActivity().setCompanionDevice((ItvScreenDevice) view.getTag());
            mAdapter.notifyDataSetChanged();
            getMainActivity().onBackPressed();
        } catch (FragmentDetachedException e) {
        }
    }

    @Override
    public void itvScreenAdded(ItvScreenDevice itvScreen) {
        // A screen is added only when it has the PUSH_PULL_REMOTE capability and the list already
        // exists.
        if (mAdapter != null && itvScreen.hasAnyCapability(ItvScreenDevice.ItvScreenCapability.PUSH_PULL_REMOTE)) {
            ItvLog.d(TAG, "adding " + itvScreen.toString());
            mAdapter.add(itvScreen);
        }
    }

    @Override
    public void itvScreenRemoved(ItvScreenDevice itvScreen) {
        // A removal also notifies the activity, but only once the list exists.
        if (mAdapter != null) {
            ItvLog.d(TAG, "removing " + itvScreen.toString());
            mAdapter.remove(itvScreen);
            try {
                getMainActivity().itvScreenRemoved(itvScreen);
            } catch (FragmentDetachedException e) {
            }
        }
    }

    @Override
    public void itvScreenListUpdated(ItvScreenDevice[] screenList) {
        try {
            // The full array is passed to both activity handlers; the list shown here is not
            // changed by this callback.
            getMainActivity().onMultiscreenUpdate(screenList);
            getMainActivity().mseDevicesUpdated(screenList);
        } catch (FragmentDetachedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void itvScreenAddCompanionDeviceIfPresentedToList() {
        try {
            getMainActivity().changeCompanionDeviceIfNotPresented();
        } catch (FragmentDetachedException ignored) {

        }
    }

    /**
     * This fragment has no title view.
     */
    @Override
    public View getTitleView(ViewGroup container) throws Fragment.InstantiationException {
        return null;
    }

    @Override
    public boolean isRootFragment() {
        return false;
    }
}
