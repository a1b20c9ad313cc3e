/*
 * Shows the soft remote layout as a screen with no title view and no drawer, and turns each key
 * pressed on it into a key command. The key goes through the application's key mapper to a remote
 * key, then to StbManager, which sends it to the device that is the fragment's parent object. A
 * missing device, a detached fragment or a key with no mapping does nothing. Send failures are
 * only logged.
 */
package com.vallenex.android.itvfusion.devices.phones.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SharedFragment;
import com.vallenex.android.itvfusion.devices.shared.views.RemoteControlLayout;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.android.utils.ItvLog;

/**
 * Phone screen of the soft remote control: the keys pressed on the RemoteControlLayout go to the
 * companion device this screen was opened for.
 */
public class RemoteControlFragment extends SharedFragment<ItvScreenDevice> {

    private static final String TAG = RemoteControlFragment.class.getSimpleName();

    /**
     * A single listener for the fragment's lifetime, attached to each remote layout getContentView
     * inflates.
     */
    private final RemoteControlLayout.RCListener rcListener = new RemoteControlLayout.RCListener() {
        @Override
        public void onRCKeyPressed(RemoteControlLayout.RCListener.Keys key) {
            final ItvScreenDevice device = getParentObject();
            // A press can arrive after the fragment left its activity; then there is no
            // application whose mapper could translate the key.
            if (device == null || getActivity() == null) {
                return;
            }
            final ItvScreenRemoteKey remoteKey = ((App) getActivity().getApplication()).remoteControlKeysMapper.getRemoteKey(key);
            // A layout key with no remote equivalent is ignored.
            if (remoteKey == null) {
                return;
            }
            try {
                // Failures are only logged: the device is no longer found, or StbManager throws
                // InstantiationException.
                StbManager.getInstance().sendKeyCommand(device, remoteKey);
            } catch (StbManager.DeviceNotFoundException e) {
                ItvLog.d(TAG, e.getDevice() + " not found");
            } catch (java.lang.InstantiationException e) {
                ItvLog.d(TAG, e.toString());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.remote_fragment, container, false);
        // Hands the inflated root to the shared SharedFragment presentation before returning it as
        // the view.
        presentView(root);
        return root;
    }

    @Override
    public ItvFragmentType getType() {
        return ItvFragmentType.REMOTE;
    }

    @Override
    public boolean isDrawerSupported() {
        return false;
    }

    @Override
    protected View getTitleView(ViewGroup controllerHolder) {
        // No title view: the remote screen shows only its content.
        return null;
    }

    @Override
    protected View getContentView(ViewGroup contentHolder) {
        final RemoteControlLayout remote = (RemoteControlLayout) LayoutInflater.from(contentHolder.getContext()).inflate(R.layout.remote_control, contentHolder, false);
        // Without this listener the keys of the inflated layout would send nothing.
        remote.setRCLister(rcListener);
        return remote;
    }
}
