/*
 * Checks under Robolectric that VOOSMPMultiViewsImpl will not add a view while the SDK licence
 * file is absent: addView throws, the completion listener never runs and view 7 is not registered.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;

import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsContentConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsPlayerConfiguration;
import com.telvinex.OSMPPlayerImpl.OSMPMultiViews.entity.VOOSMPMultiViewsScreenConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class VOOSMPMultiViewsImplTest {

    /** A view's player reads the SDK licence after init; without one the view is neither added nor reported. */
    @Test
    public void addViewRefusesWithoutTheSdkLicence() {
        VOOSMPMultiViewsImpl views = new VOOSMPMultiViewsImpl();
        // Init has to come first, because the view's player reads the licence only after init.
        views.init(RuntimeEnvironment.getApplication(), null, null, null);
        AtomicBoolean completed = new AtomicBoolean();

        // The three configurations are made through their builders; vid 7 is the id queried at the
        // end.
        RuntimeException e = assertThrows(RuntimeException.class, () -> views.addView(
                VOOSMPMultiViewsScreenConfiguration.VOOSMPMultiViewsScreenConfigurationBuilder
                        .aVOOSMPMultiViewsScreenConfiguration().setVid(7).setIsMainView(true).build(),
                VOOSMPMultiViewsPlayerConfiguration.VOOSMPMultiViewsPlayerConfigurationBuilder
                        .aVOOSMPMultiViewsPlayerConfiguration().setPlayerView(new SurfaceView(RuntimeEnvironment.getApplication())).build(),
                VOOSMPMultiViewsContentConfiguration.VOOSMPMultiViewsContentConfigurationBuilder
                        .aVOOSMPMultiViewsContentConfiguration().setContentUrl("http://127.0.0.1:1/live.m3u8").build(),
                (isSuccess, player, vid) -> completed.set(true)));

        // Checking for voVidDec.dat in the message tells the licence failure apart from any other
        // RuntimeException.
        assertTrue(e.getMessage().contains("voVidDec.dat"));
        // The listener is not called on this failure, and queryView(7) false shows the vid was not
        // kept.
        assertFalse(completed.get());
        assertFalse(views.queryView(7));
    }
}
