/*
 * Exercises the phone MainActivity in four ways: built with no session, built offline after a
 * sign-in, driven through the drawer by a signed-in user, and through its static PRM error lookup
 * called directly. The two tests that build the activity themselves use start, which also drains
 * the main looper so posted work has run before the assertions. The drawer test instead polls
 * screen until the current fragment has the wanted type.
 */
package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;


import com.vallenex.android.AppUser;
import com.vallenex.android.AppUserKt;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen needs a logged-in session: without one (expired, never logged in) it goes back to
 * login; after a login it shows the landing page, the drawer's screens and the deep link it was
 * started with.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedMainTest {

    @Test
    public void withoutASessionTheMainScreenGoesBackToLogin() {
        // Only create runs, and nothing signs in first, so the redirect to login has to happen
        // inside onCreate.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        // getIntExtra returns the default 0 whether MESSAGE_ID is absent or set to 0, so this
        // check only rules out a nonzero message id.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SharedLogin.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("MESSAGE_ID", 0));
    }

    /** A refused playback or download tells why: too many streams, blocked, unplayable. */
    @Test
    public void prmErrorsHaveTheirOwnMessage() {
        // Each call returns a pair whose second is the message string resource and whose first is
        // the title. Codes 1004 and 10000 share the unplayable message, and code 0 falls to the
        // loading-data message under the generic error title.
        assertEquals(R.string.playback_msg_er_connectivity_max_streams, (int) SharedMain.getMessageForPrmError(null, 502).second);
        assertEquals(R.string.playback_msg_er_content_blocked, (int) SharedMain.getMessageForPrmError(null, 1003).second);
        assertEquals(R.string.playback_msg_nt_content_unplayable, (int) SharedMain.getMessageForPrmError(null, 1004).second);
        assertEquals(R.string.playback_msg_nt_content_unplayable, (int) SharedMain.getMessageForPrmError(null, 10000).second);
        assertEquals(R.string.playback_msg_er_loading_data, (int) SharedMain.getMessageForPrmError(null, 0).second);
        assertEquals(R.string.generic_lbl_error_title, (int) SharedMain.getMessageForPrmError(null, 0).first);
    }

    @Test
    public void aDrawerEntryPresentsItsScreen() {
        try (AppUser user = AppUser.signedIn(9)) {
            AppUserKt.openFromDrawer(user, "Live TV");

            user.await(() -> screen(user) == ItvFragmentType.LIVE_TV);
        }
    }

    @Test
    public void withoutANetworkTheMainScreenOpensOnTheDownloads() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network info makes the device look offline to any code that asks
            // ConnectivityManager.
            shadowOf(connectivity).setActiveNetworkInfo(null);

            final MainActivity activity = start(new Intent());

            assertEquals(ItvFragmentType.DOWNLOADS, activity.getCurrentFragment().getType());
            // Offline, Downloads is the first screen, so Back finishes the activity instead of
            // returning to an earlier screen.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    private static MainActivity start(Intent intent) {
        // setup drives the lifecycle through resume; idling the main looper then runs whatever
        // those callbacks posted.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns null while the fragment is detached, so an await that polls this simply tries again
     * instead of failing on the exception.
     */
    private static ItvFragmentType screen(AppUser user) {
        try {
            return ((SharedMain) user.getActivity()).getCurrentFragment().getType();
        } catch (FragmentDetachedException e) {
            return null;
        }
    }
}
