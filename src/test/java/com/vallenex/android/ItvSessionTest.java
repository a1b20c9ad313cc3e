/*
 * Drives ItvSession under Robolectric with App as the application: newSession makes each session
 * the global instance, while runMainUntil and await pump the main looper as promises finish on the
 * login pipeline. The login tests talk to a local BackofficeStub at API level 4 or 9, and cover
 * saved login data, resync scheduling, operator sign-in, app start, M11 home() and failure without
 * credentials.
 */
package com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.constants.ResyncSessionParameter;
import com.vallenex.android.interfaces.ICasIdProvider;
import com.vallenex.android.itvfusion.devices.phones.MainActivity;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.itvfusion.devices.shared.login.OAuthActivity;
import com.vallenex.android.login.CognitoCredentials;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.MissingCredentialsProvider;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.backoffice.stub.BackofficeStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Rules of the session hub that the login, settings, service-package and resync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class) // PreferenceSetting resolves its defaults through ItvFusionApp
public class ItvSessionTest {

    private static ItvSession newSession(DeviceFollowData.DeviceType type) {
        // The CAS id provider returns the fixed "cas" for any context and follow data.
        ICasIdProvider casIdProvider = (context, followData) -> "cas";
        ItvSession session = new ItvSession(RuntimeEnvironment.getApplication(), type, Collections.emptySet(), false, casIdProvider);
        // Later getInstance() calls return this session until the next test sets another.
        ItvSession.setInstance(session);
        return session;
    }

    /** The login form is refilled from the saved data; forgetting the password keeps server and user. */
    @Test
    public void savedLoginDataForgetsOnlyThePasswordUnlessErased() {
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        // The server is given as one URL; it comes back split into its parts.
        session.saveLoginData(new ItvSession.LoginData("https://edge.example:4446", "acc1", "secret", "Pixel",
                SessionDataManager.UsernameType.ACCOUNT_ID, true, null, UserMigrationType.NONE, false));

        // A second session reads the same data, so it is not held only by the first object: the
        // URL splits into edge.example, port 4446 and https true.
        ItvSession.LoginData saved = newSession(DeviceFollowData.DeviceType.PHONE).getSavedLoginData();
        assertEquals("edge.example", saved.address);
        assertEquals("4446", saved.port);
        assertTrue(saved.https);
        assertEquals("secret", saved.password);
        assertEquals(SessionDataManager.UsernameType.ACCOUNT_ID, saved.type);
        // The last logged server keeps the URL as it was given.
        assertEquals("https://edge.example:4446", session.getLastLoggedServer());

        // false forgets only the password, which comes back empty rather than null.
        session.clearSavedLoginData(false);
        saved = session.getSavedLoginData();
        assertEquals("acc1", saved.username);
        assertEquals("", saved.password);

        // true erases the whole record.
        session.clearSavedLoginData(true);
        assertNull(session.getSavedLoginData());
    }

    /** The periodic resync follows the session_resync_interval_mins setting; 0 turns it off. */
    @Test
    public void delayedResyncWaitsTheConfiguredMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        // The setting holds minutes as a string.
        PreferenceSetting.RESYNC_INTERVAL.setValue(app, "5");
        session.resync(ResyncSessionParameter.Delayed.INSTANCE);
        // Delayed resync posts to the main looper, so 5 minutes puts the next task at uptimeMillis
        // plus 300000 ms.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertEquals(SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(5), next.toMillis());

        PreferenceSetting.RESYNC_INTERVAL.setValue(app, "0");
        session.resync(ResyncSessionParameter.Delayed.INSTANCE);
        // With 0 nothing is queued, and Duration.ZERO shows the task posted for 5 minutes was
        // removed as well.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Runs the main looper until done holds (at most 20 s), while the login runs on its pipeline. */
    private static void runMainUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit turns a stuck login into a failed assertion instead of a hanging test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs every main-looper task due now; the 10 ms sleep lets the pipeline post
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The result of promise, while the main looper runs. */
    private static <T> T await(Promise<T> promise) throws Exception {
        // A one-element array lets the anonymous callback store the future, since captured locals
        // must be final.
        @SuppressWarnings("unchecked") final Future<T>[] result = new Future[1];
        promise.subscribe(new Promise.Callback<T>() {
            @Override
            public void onFinish(Future<T> what) {
                result[0] = what;
            }
        });
        runMainUntil(() -> result[0] != null);
        // get() rethrows a failed promise as ExecutionException, which
        // homeWithoutCredentialsProviderFailsWithoutMessage catches.
        return result[0].get();
    }

    /** M11 sign-in: the operator's provider page sends the app back a token that logs it in. */
    @Test
    public void operatorSignInPageLogsInWithItsToken() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (BackofficeStub server = BackofficeStub.start(0, 9)) {
            ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
            ItvSession.LoginData operator = new ItvSession.LoginData(server.getAddress(), "", null, "test device",
                    SessionDataManager.UsernameType.COGNITO, true, null, UserMigrationType.NONE, false);
            // The operator name chooses whose providers are listed; the first one is used.
            operator.setOperator("demo");
            ItvEdgeManager.OAuthProvider provider = await(session.promiseOAuthProvidersM11(operator)).get(0);

            // The page URL is read from the auth_url extra of the intent that would start
            // OAuthActivity.
            String page = OAuthActivity.Companion.getStartIntent(session.getContext(), provider.getLoginPageUrl()).getStringExtra("auth_url");
            HttpURLConnection signIn = (HttpURLConnection) new URL(page).openConnection();
            // Redirects are not followed, so the Location header with the app's callback can be
            // read.
            signIn.setInstanceFollowRedirects(false);
            Uri back = Uri.parse(signIn.getHeaderField("Location"));
            // The callback uses the app's package name as its scheme.
            assertEquals(session.getContext().getPackageName(), back.getScheme());
            // The token parameter carries the edge endpoint, token and provider id that make up
            // the next login.
            CognitoCredentials credentials = CognitoCredentials.parse(back.getQueryParameter("token"));
            ItvSession.LoginData login = new ItvSession.LoginData(credentials.getMnEdgeEndPoint(), credentials.getMnToken(),
                    credentials.getMnProviderId(), "test device", SessionDataManager.UsernameType.COGNITO, true, null, UserMigrationType.NONE, false);
            // .second of the result is the account list, and the token login finds two accounts.
            assertEquals(2, await(session.requestAccounts(login, true)).second.size());
        }
    }

    /**
     * The app's start: App makes the session, which browses the predefined server; the login screen
     * reached from there hands it the typed login and the chosen account, home() builds the managers
     * the customer's services call for and the main screen opens.
     */
    @Test
    public void appStartLogsInThroughTheLoginScreen() throws Exception {
        try (AppUser user = AppUser.signedIn(4)) {
            BackofficeStub server = user.getServer();
            ItvSession session = ItvSession.getInstance();
            assertEquals(MainActivity.class, user.getActivity().getClass());
            // At API level 4 the login goes through POST /api/login.
            assertTrue(server.getRequests().contains("POST /api/login"));
            // home() hands back the ManagerHolder the login built; future.get() waits for it.
            ManagerHolder holder = session.home().future.get();
            assertEquals("acc-1", holder.sessionData.getAccountId());
            assertEquals(4, holder.epg.getChannelLineupSize());
            assertNotNull(holder.vodCategories);
            assertNotNull(holder.recordings_v3);
            assertEquals(server.getAddress(), session.getLastLoggedServer());
        }
    }

    /** From API level 8 home() signs in through the M11 SDK and builds the managers from its collections. */
    @Test
    public void homeOnM11SignsInThroughTheSdk() {
        // At API level 9 the login must use the M11 endpoint and never the Edge one.
        try (SignedIn signedIn = SignedInKt.signIn(9)) {
            assertTrue(signedIn.getServer().getRequests().contains("POST /m11/auth/login"));
            assertFalse(signedIn.getServer().getRequests().contains("POST /api/login"));
            ManagerHolder holder = signedIn.getHolder();
            assertEquals("acc-1", holder.sessionData.getAccountId());
            assertEquals(4, holder.epg.getChannelLineupSize());
        }
    }

    /** A resync logs in again in a session of its own and merges that login into the running managers. */
    @Test
    public void resyncMergesAFreshLoginIntoTheRunningManagers() throws Exception {
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            ItvEdgeManager edge = signedIn.getHolder().edge;
            // The current Authorization header marks the old login; a different header shows the
            // resync logged in again.
            String token = edge.getSessionResult().getAuthorizationHeader().get("Authorization");
            signedIn.getSession().resync(ResyncSessionParameter.Immediate.INSTANCE);
            runMainUntil(() -> !token.equals(edge.getSessionResult().getAuthorizationHeader().get("Authorization")));
            // The same holder comes back after the resync, so the fresh login was merged into it
            // rather than replacing it.
            assertEquals(signedIn.getHolder(), await(signedIn.getSession().home()));
            assertEquals(4, signedIn.getHolder().epg.getChannelLineupSize());
        }
    }

    /** With nobody to ask for credentials home() fails quietly: the login screen shows no message. */
    @Test
    public void homeWithoutCredentialsProviderFailsWithoutMessage() throws Exception {
        // No credentials provider is set, so home() has nobody to ask for login data.
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        try {
            await(session.home());
        } catch (ExecutionException e) {
            // Promise.unwrap gets from the ExecutionException to the error the promise failed
            // with.
            Exception cause = Promise.unwrap(e);
            assertTrue(cause instanceof MissingCredentialsProvider);
            // empty_message is what the login screen shows, so the failure shows no text.
            assertEquals(R.string.empty_message, EdgeCommError.getMessageForError(cause));
            return;
        }
        // Reached only when home() succeeds.
        throw new AssertionError("home() must fail without a credentials provider");
    }
}
