/*
 * Drives SharedUtils' connection checks through Robolectric's ConnectivityManager shadow. Each
 * step installs a different active NetworkInfo and then reads back the type, the online check and
 * the connected check. Every step replaces the network set by the one before, so each group of
 * assertions sees only the network installed just above it.
 */
package com.vallenex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The connection rules that downloads and the online watchdog rest on: the type of the active
 * network (0 cellular, 1 Wi-Fi, -1 none) and whether there is one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the network that the shadowed ConnectivityManager reports as active; null means there
     * is no active network at all.
     */
    private void setActiveNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    @Test
    public void connectionTypeOfTheActiveNetwork() {
        // A Wi-Fi network that is available and in the CONNECTED state, so both the type and the
        // connected check give a positive answer.
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, SharedUtils.getActiveInternetConnectionType(context));
        assertTrue(SharedUtils.isConnectedToInternet(context));

        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Switching to a connected mobile network changes only the reported type.
        assertEquals(0, SharedUtils.getActiveInternetConnectionType(context));

        // connecting is online but not connected
        setActiveNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(SharedUtils.isConnectedOrConnectingToInternet(context));
        assertFalse(SharedUtils.isConnectedToInternet(context));
        // A network that is not connected yet is no connection type for downloads.
        assertEquals(-1, SharedUtils.getActiveInternetConnectionType(context));

        // no active network
        setActiveNetwork(null);
        // With nothing active, every check is negative and no type is reported.
        assertFalse(SharedUtils.isConnectedOrConnectingToInternet(context));
        assertEquals(-1, SharedUtils.getActiveInternetConnectionType(context));
        // The interface type is an empty string rather than null when there is no network.
        assertEquals("", SharedUtils.getNwIntefaceType(context));
    }
}
