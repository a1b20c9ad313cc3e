package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.login.AuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.ChooserAuthFragment;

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

    @Test
    public void afterALoginTheHomeScreenOpensUnderTheDrawer() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());

            assertFalse(activity.isFinishing());
            assertEquals(ItvFragmentType.RECOMMENDATIONS, activity.getCurrentFragment().getType());
            assertTrue(drawerItem(activity, "Home").isChecked());
            final RecyclerView stripes = activity.findViewById(R.id.vod_expanded_galleries);
            assertTrue(stripes.getChildCount() > 0);
        }
    }

    @Test
    public void aDrawerEntryPresentsItsScreen() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(9)) {
            final MainActivity activity = start(new Intent());

            drawerMenu(activity).performIdentifierAction(drawerItem(activity, "Live TV").getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(ItvFragmentType.LIVE_TV, activity.getCurrentFragment().getType());
        }
    }

    @Test
    public void theDeepLinkOfTheLaunchIntentOpensItsScreen() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("itvfusion://content/vod")));

            assertEquals(ItvFragmentType.VOD_STOREFRONT, activity.getCurrentFragment().getType());
            assertTrue(drawerItem(activity, "On Demand").isChecked());
        }
    }

    @Test
    public void withoutANetworkTheMainScreenOpensOnTheDownloads() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);

            final MainActivity activity = start(new Intent());

            assertEquals(ItvFragmentType.DOWNLOADS, activity.getCurrentFragment().getType());
        }
    }

    /** The session tells the screen in front that it expired: the main screen goes back to login, which says why. */
    @Test
    public void anExpiredSessionGoesBackToLogin() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());

            ItvFusionApp.emergencyRelease();
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.isFinishing());
            final Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SharedLogin.class.getName(), next.getComponent().getClassName());
            assertEquals(R.string.login_msg_er_login_failed, next.getIntExtra("MESSAGE_ID", 0));
        }
    }

    /** The avatar of the drawer header opens the profile picker over the main screen; the profile picked there is signed in by the login screen. */
    @Test
    public void switchingUsersSignsInTheProfilePickedOverTheMainScreen() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());

            activity.findViewById(R.id.drawer_header_user_iv).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.login_flipper_container).getVisibility());
            final ChooserAuthFragment chooser = (ChooserAuthFragment) activity.getSupportFragmentManager().findFragmentById(R.id.login_flipper);
            chooser.onItemClick(null, 1);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(activity.isFinishing());
            final Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(SharedLogin.class.getName(), next.getComponent().getClassName());
            assertEquals("acc-2", next.getStringExtra(AuthFragment.EXTRA_TRY_LOGIN_USERNAME));
        }
    }

    private static MainActivity start(Intent intent) {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu drawerMenu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.drawer_navigation_view)).getMenu();
    }

    private static MenuItem drawerItem(MainActivity activity, String title) {
        final Menu menu = drawerMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no drawer item " + title);
    }
}
