package com.vallenex.android.itvfusion.devices.shared;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.AppUser;
import com.vallenex.android.AppUserKt;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.login.SharedLogin;
import com.vallenex.lib.pushnotifications.OneSignalPushNotificationsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push notifications, delivered by the stand-in of the push plug-in and its service. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** After login a pushed notification shows its title and text on the main screen; after logout none arrives. */
    @Test
    public void aPushedNotificationShowsOnTheMainScreenUntilLogout() {
        try (AppUser user = AppUser.signedIn()) {
            // Delivery is accepted while a user is signed in; after logout the same call returns
            // false.
            assertTrue(OneSignalPushNotificationsHandler.deliver("Tonight", "A new film at 20:15"));
            user.await(() -> user.sees("Tonight") && user.sees("A new film at 20:15"));
            // Back closes the shown notification so the toolbar's Navigate up can be reached.
            user.back();

            user.tap("Navigate up");
            // Lets the drawer finish opening before its header is tapped.
            AppUserKt.settle(user);
            user.tap(R.id.drawer_header_user_iv);
            user.tap("Log out");
            user.await(() -> user.getActivity() instanceof SharedLogin);
            assertFalse(OneSignalPushNotificationsHandler.deliver("Later", "Another film"));
        }
    }
}
