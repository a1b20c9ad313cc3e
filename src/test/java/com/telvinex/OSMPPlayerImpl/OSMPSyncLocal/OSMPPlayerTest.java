package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OSMPPlayerTest {

    /** The local-sync player reads the SDK licence after init; without one it is not made. */
    @Test
    public void refusesWithoutTheSdkLicence() {
        // The constructor itself throws; no half-made player is returned.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new OSMPPlayer(RuntimeEnvironment.getApplication()));
        // The message must name voVidDec.dat.
        assertTrue(e.getMessage().contains("voVidDec.dat"));
    }
}
