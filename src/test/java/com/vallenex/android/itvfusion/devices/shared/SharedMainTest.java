package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.AppUser;
import com.vallenex.android.AppUserKt;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.constants.ItvScreenRemoteKey;
import com.vallenex.android.interfaces.OnVoiceCommandReceivedListener;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType;
import com.vallenex.android.itvfusion.devices.shared.throwables.FragmentDetachedException;
import com.vallenex.android.itvfusion.devices.shared.fragments.SearchFragment;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.android.multiscreen.StbManager;
import com.vallenex.m11.client.sdk.M11TestSupportKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    public void aDrawerEntryPresentsItsScreen() {
        try (AppUser user = AppUser.signedIn(9)) {
            openFromDrawer(user, "Live TV");

            user.await(() -> screen(user) == ItvFragmentType.LIVE_TV);
        }
    }

    /** The Downloads screen's way to more titles: the VOD grid with the downloadable filter applied lists only those; its filters open and close. */
    @Test
    public void theDownloadableGridListsOnlyDownloadableTitles() {
        try (AppUser user = AppUser.signedIn(4)) {
            openFromDrawer(user, "Downloads");
            user.tap("Browse downloadable titles");

            user.await(() -> user.sees("Little Robots"));
            assertEquals(ItvFragmentType.VOD, screen(user));
            assertEquals(2, ((RecyclerView) user.getActivity().findViewById(R.id.vod_filters_content_recycler_view)).getAdapter().getItemCount());
            user.await(() -> user.sees("Filters"));
            user.tap("Filters");
            user.await(() -> user.sees("Done"));
            user.tap("Done");
            user.await(() -> !user.sees("Done"));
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

    /** Runs the main looper until condition holds: playback is asked for on the app's network threads. */
    private static void await(Function0<Boolean> condition) {
        M11TestSupportKt.runMain(20_000L, (scope, continuation) -> M11TestSupportKt.waitFor(15_000L, condition, continuation));
    }

    private static MainActivity start(Intent intent) {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The toolbar's drawer button opens the drawer, the entry there its screen as the drawer slides shut. */
    private static void openFromDrawer(AppUser user, String entry) {
        user.tap("Navigate up");
        AppUserKt.settle(user);
        user.tap(entry);
        AppUserKt.settle(user);
    }

    private static ItvFragmentType screen(AppUser user) {
        try {
            return ((SharedMain) user.getActivity()).getCurrentFragment().getType();
        } catch (FragmentDetachedException e) {
            return null;
        }
    }
}
