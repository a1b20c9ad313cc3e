/*
 * Starts SharedLogin under App on a landscape tablet configuration and checks its requested
 * orientation: fixed landscape at first, sensor landscape once the system auto-rotate setting is
 * on.
 */
package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.provider.Settings;

import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's own start: what it hands on to the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class, qualifiers = "sw720dp-land")
public class AppTest {

    /** Turning the system auto-rotate setting on lets the tablet screen in front follow the sensor. */
    @Test
    public void theScreenInFrontFollowsTheAutoRotateSetting() {
        // setup() takes the activity through create, start and resume before its orientation is
        // read.
        SharedLogin login = Robolectric.buildActivity(SharedLogin.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());

        ContentResolver resolver = login.getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        // notifyChange reaches the observers of that setting's URI, and idling the main looper
        // runs their callbacks before the orientation is read again.
        resolver.notifyChange(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, login.getRequestedOrientation());
    }
}
