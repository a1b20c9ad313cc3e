package com.telvinex.OSMPSimplePlayer;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VOSimplePlayerImplTest {

    /** After a successful engine init the player reads the SDK licence; without one it is not made. */
    @Test
    public void refusesWithoutTheSdkLicence() {
        // The constructor throws, so no player object exists afterwards.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new VOSimplePlayerImpl(RuntimeEnvironment.getApplication()));
        // The message must name voVidDec.dat.
        assertTrue(e.getMessage().contains("voVidDec.dat"));
    }
}
