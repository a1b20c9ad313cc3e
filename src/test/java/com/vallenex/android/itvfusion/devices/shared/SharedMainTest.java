package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The main screen needs a logged-in session: without one (expired, never logged in) it goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class SharedMainTest {

    @Test
    public void withoutASessionTheMainScreenGoesBackToLogin() {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedLogin.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("MESSAGE_ID", 0));
    }

    /** A refused playback or download tells why: too many streams, blocked, unplayable. */
    @Test
    public void prmErrorsHaveTheirOwnMessage() {
        assertEquals(R.string.playback_msg_er_connectivity_max_streams, (int) SharedMain.getMessageForPrmError(null, 502).second);
        assertEquals(R.string.playback_msg_er_content_blocked, (int) SharedMain.getMessageForPrmError(null, 1003).second);
        assertEquals(R.string.playback_msg_nt_content_unplayable, (int) SharedMain.getMessageForPrmError(null, 1004).second);
        assertEquals(R.string.playback_msg_nt_content_unplayable, (int) SharedMain.getMessageForPrmError(null, 10000).second);
        assertEquals(R.string.playback_msg_er_loading_data, (int) SharedMain.getMessageForPrmError(null, 0).second);
        assertEquals(R.string.generic_lbl_error_title, (int) SharedMain.getMessageForPrmError(null, 0).first);
    }
}
