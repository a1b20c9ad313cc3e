package com.vallenex.android.itvfusion.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device side of the player: the CAS id it logs in with. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFeaturesTest {

    /** The CAS id is the device's own: not empty, and the same for every provider whatever the follow data. */
    @Test
    public void casIdIsTheDevicesStableId() {
        Context context = RuntimeEnvironment.getApplication();
        // Once with the follow data of a phone and once with none: the id must not depend on
        // either.
        String casId = new CasIdProvider().getCasId(context, new DeviceFollowData(context, DeviceFollowData.DeviceType.PHONE));

        // An empty id would mean the device logs in with no CAS id.
        assertFalse(casId.isEmpty());
        assertEquals(casId, new CasIdProvider().getCasId(context, null));
    }
}
