package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.OnEASCommandReceivedListener;
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.fragments.SearchFragment;
import com.vallenex.android.itvfusion.devices.shared.login.AuthFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.itvfusion.devices.shared.login.chooser.ChooserAuthFragment;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.m11.client.sdk.M11TestSupportKt;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kotlin.jvm.functions.Function0;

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

    /** The Downloads screen's way to more titles: the VOD grid with the downloadable filter applied lists only those. */
    @Test
    public void theDownloadableGridListsOnlyDownloadableTitles() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());

            activity.goToDownloadableGOP(true);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(ItvFragmentType.VOD, activity.getCurrentFragment().getType());
            final RecyclerView grid = activity.findViewById(R.id.vod_filters_content_recycler_view);
            await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
            assertEquals(2, grid.getAdapter().getItemCount());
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

    /** An emergency alert as StbManager hands it to the session's EasController: its text shows until its own stop. */
    @Test
    public void anEmergencyAlertShowsItsTextUntilItsStop() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());
            final OnEASCommandReceivedListener eas = StbManager.getInstance().getEasCommandReceivedListener().get();

            eas.onEASCommandReceived(easCommand(signedIn, "SIGNAL"));
            shadowOf(Looper.getMainLooper()).idle();
            final AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals("Flood warning", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());

            eas.onEASCommandReceived(easCommand(signedIn, "SWITCH"));
            await(() -> activity.getCurrentPlayback() != null);
            assertEquals("ch2", ((TvProgram) activity.getCurrentPlayback()).getChannelId());

            eas.onEASCommandReceived(easCommand(signedIn, "STOP"));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(alert.isShowing());
        }
    }

    /** A voice command as StbManager hands it on: "tune" to a channel's name goes to the channel, the same words as a search are searched for. */
    @Test
    public void aSpokenTuneGoesToTheChannelNamedAndASearchOpensTheSearch() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());
            final OnVoiceCommandReceivedListener voice = StbManager.getInstance().getVoiceCommandReceivedListener().get();

            voice.onVoiceCommandReceived(StbManager.VoiceCommand.Companion.create(
                    "{\"action\": \"tune\", \"parameters\": {\"query\": \"stand-in sports\"}}"));
            await(() -> activity.getCurrentPlayback() != null);
            assertEquals("ch3", ((TvProgram) activity.getCurrentPlayback()).getChannelId());
            assertEquals(ItvFragmentType.RECOMMENDATIONS, activity.getCurrentFragment().getType());

            voice.onVoiceCommandReceived(StbManager.VoiceCommand.Companion.create(
                    "{\"action\": \"search\", \"parameters\": {\"query\": \"stand-in sports\"}}"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ItvFragmentType.SEARCH, activity.getCurrentFragment().getType());
            assertEquals("stand-in sports", activity.getCurrentFragment().getArguments().getString(SearchFragment.SEARCH_QUERY));
        }
    }

    /** A companion's remote key as StbManager hands it on acts as pressed here: Back leaves the screen opened over Home. */
    @Test
    public void aCompanionsRemoteKeyActsAsIfPressedHere() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());
            activity.presentSearch(null, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ItvFragmentType.SEARCH, activity.getCurrentFragment().getType());

            StbManager.getInstance().getRemoteEmulator().get().emulateKey(ItvScreenRemoteKey.THINK_KEY_BACK);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(ItvFragmentType.RECOMMENDATIONS, activity.getCurrentFragment().getType());
        }
    }

    /** A title to rent asks first; unpaid, the backoffice refuses the rent and nothing plays; paid, the confirmed rent plays. */
    @Test
    public void aRentalPlaysOnlyOnceTheConfirmedRentIsPaid() throws Throwable {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            final MainActivity activity = start(new Intent());
            final CommonInfo m2 = M11TestSupportKt.<CommonInfo>runMain(20_000L, (scope, continuation) -> {
                for (CommonInfo title : signedIn.getHolder().edge.getSimilarTitles(ItvObjectType.ASSET, "m1", false, false)) {
                    if (title.getContentId().equals("m2")) return title;
                }
                throw new AssertionError("no m2");
            });

            activity.startPlaybackOf(m2, true);
            awaitMessage(activity, R.string.vod_msg_cf_confirm_purchase);
            pressOk();
            awaitMessage(activity, R.string.playback_msg_er_purchase_restriction);
            assertNull(activity.getCurrentPlayback());

            activity.startPlaybackOf(m2, true);
            awaitMessage(activity, R.string.vod_msg_cf_confirm_purchase);
            signedIn.getServer().setPaid("m2");
            pressOk();
            await(() -> activity.getCurrentPlayback() != null);
            assertEquals("m2", activity.getCurrentPlayback().getContentId());
        }
    }

    /** Waits for a dialog showing the message. */
    private static void awaitMessage(MainActivity activity, int messageId) {
        final String expected = activity.getString(messageId);
        await(() -> {
            final Dialog dialog = ShadowDialog.getLatestDialog();
            final TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            return message != null && expected.contentEquals(message.getText());
        });
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds: playback is asked for on the app's network threads. */
    private static void await(Function0<Boolean> condition) {
        M11TestSupportKt.runMain(20_000L, (scope, continuation) -> M11TestSupportKt.waitFor(15_000L, condition, continuation));
    }

    private static StbManager.EASCommand easCommand(SignedIn signedIn, String type) throws JSONException {
        final String json = new JSONObject().put("content", "Flood warning").put("easCode", "eas-1").put("easInfo", "Alert").put("expire", 0L)
                .put("easType", type).put("easChannel", new JSONObject().put("channelId", "ch2")).toString();
        return M11TestSupportKt.<StbManager.EASCommand>runMain(20_000L,
                (scope, continuation) -> StbManager.EASCommand.Companion.create(json, signedIn.getHolder().edge, continuation));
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
