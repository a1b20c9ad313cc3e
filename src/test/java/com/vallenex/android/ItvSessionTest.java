package com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.constants.ResyncSessionParameter;
import com.vallenex.android.interfaces.ICasIdProvider;
import com.vallenex.android.itvfusion.devices.shared.App;
import com.vallenex.android.throwables.EdgeCommError;
import com.vallenex.android.throwables.MissingCredentialsProvider;
import com.vallenex.android.utils.async.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Rules of the session hub that the login, settings, service-package and resync jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class) // PreferenceSetting resolves its defaults through ItvFusionApp
public class ItvSessionTest {

    private static ItvSession newSession(DeviceFollowData.DeviceType type) {
        ICasIdProvider casIdProvider = (context, followData) -> "cas";
        ItvSession session = new ItvSession(RuntimeEnvironment.getApplication(), type, Collections.emptySet(), false, casIdProvider);
        ItvSession.setInstance(session);
        return session;
    }

    /** The login form is refilled from the saved data; forgetting the password keeps server and user. */
    @Test
    public void savedLoginDataForgetsOnlyThePasswordUnlessErased() {
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        session.saveLoginData(new ItvSession.LoginData("https://edge.example:4446", "acc1", "secret", "Pixel",
                SessionDataManager.UsernameType.ACCOUNT_ID, true, null, UserMigrationType.NONE, false));

        ItvSession.LoginData saved = newSession(DeviceFollowData.DeviceType.PHONE).getSavedLoginData();
        assertEquals("edge.example", saved.address);
        assertEquals("4446", saved.port);
        assertTrue(saved.https);
        assertEquals("secret", saved.password);
        assertEquals(SessionDataManager.UsernameType.ACCOUNT_ID, saved.type);
        assertEquals("https://edge.example:4446", session.getLastLoggedServer());

        session.clearSavedLoginData(false);
        saved = session.getSavedLoginData();
        assertEquals("acc1", saved.username);
        assertEquals("", saved.password);

        session.clearSavedLoginData(true);
        assertNull(session.getSavedLoginData());
    }

    /** ServicePackage picks the MOBILE, stationary or STB variant of a feature from this. */
    @Test
    public void serviceDeviceTypeNamesTheServicePackageVariant() {
        assertEquals("MOBILE", newSession(DeviceFollowData.DeviceType.PHONE).getServiceDeviceType());
        assertTrue(newSession(DeviceFollowData.DeviceType.TABLET).isMobileDevice());
        assertEquals("MOBILE", newSession(DeviceFollowData.DeviceType.FIRE_TV).getServiceDeviceType());
        assertEquals("stationary", newSession(DeviceFollowData.DeviceType.ANDROID_TV).getServiceDeviceType());
        ItvSession stb = newSession(DeviceFollowData.DeviceType.ANDROID_TV_STB);
        assertEquals("STB", stb.getServiceDeviceType());
        assertFalse(stb.isMobileDevice());
        assertFalse(stb.isDecoderPreferenceEnabled());
    }

    /** The decoder chosen in the settings (or by the player's codec retry) holds for later sessions. */
    @Test
    public void softwareDecoderChoicePersistsOnlyWhenAsked() {
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        session.setSoftwareDecoderEnabled(false, true);
        assertTrue(session.canChangePlayerDecoder());

        session.setSoftwareDecoderEnabled(true, true);
        assertFalse(session.canChangePlayerDecoder());
        assertTrue(newSession(DeviceFollowData.DeviceType.PHONE).isSoftwareDecoderEnabled());

        session.setSoftwareDecoderEnabled(false, false);
        assertFalse(session.isSoftwareDecoderEnabled());
        assertTrue(newSession(DeviceFollowData.DeviceType.PHONE).isSoftwareDecoderEnabled());
    }

    /** The periodic resync follows the session_resync_interval_mins setting; 0 turns it off. */
    @Test
    public void delayedResyncWaitsTheConfiguredMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        PreferenceSetting.RESYNC_INTERVAL.setValue(app, "5");
        session.resync(ResyncSessionParameter.Delayed.INSTANCE);
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertEquals(SystemClock.uptimeMillis() + TimeUnit.MINUTES.toMillis(5), next.toMillis());

        PreferenceSetting.RESYNC_INTERVAL.setValue(app, "0");
        session.resync(ResyncSessionParameter.Delayed.INSTANCE);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** With nobody to ask for credentials home() fails quietly: the login screen shows no message. */
    @Test
    public void homeWithoutCredentialsProviderFailsWithoutMessage() throws Exception {
        ItvSession session = newSession(DeviceFollowData.DeviceType.PHONE);
        @SuppressWarnings("unchecked") final Future<ManagerHolder>[] result = new Future[1];
        session.home().subscribe(new Promise.Callback<ManagerHolder>() {
            @Override
            public void onFinish(Future<ManagerHolder> what) {
                result[0] = what;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(result[0]);
        try {
            result[0].get();
        } catch (ExecutionException e) {
            Exception cause = Promise.unwrap(e);
            assertTrue(cause instanceof MissingCredentialsProvider);
            assertEquals(R.string.empty_message, EdgeCommError.getMessageForError(cause));
            return;
        }
        throw new AssertionError("home() must fail without a credentials provider");
    }
}
