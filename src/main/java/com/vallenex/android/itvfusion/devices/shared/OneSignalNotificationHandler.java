/*
 * Turns each received push notification into an app-wide broadcast. For a non-null payload it
 * builds an Intent with the notification-opened action and puts the title and body under the two
 * extra keys. It stores the same pair in the static App.oneSignalMessageData and then sends the
 * broadcast through the App instance.
 */
package com.vallenex.android.itvfusion.devices.shared;

import android.content.Intent;

import androidx.core.util.Pair;

import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.pushnotifications.PushNotificationsHandler;
import com.vallenex.android.pushnotifications.PushNotificationsListener;

public class OneSignalNotificationHandler implements PushNotificationsListener {

    /**
     * Receivers register for this action and read the title and body through the two keys below.
     */
    public static final String ONE_SIGNAL_NOTIFICATION_OPENED = "com.vallenex.itvfusion.tv.yourtv.ONE_SIGNAL_NOTIFICATION_OPENED";
    public static final String ONE_SIGNAL_NOTIFICATION_MSG = "one_signal_notification_msg";
    public static final String ONE_SIGNAL_NOTIFICATION_TITLE = "one_signal_notification_title";

    @Override
    public void onNotificationReceived(PushNotificationsHandler handler, PushNotificationPayload notification) {

        // A null payload sends no broadcast and leaves the stored pair as it was.
        if (notification != null) {
            Intent intent = new Intent();
            intent.setAction(ONE_SIGNAL_NOTIFICATION_OPENED);
            intent.putExtra(ONE_SIGNAL_NOTIFICATION_TITLE, notification.title);
            intent.putExtra(ONE_SIGNAL_NOTIFICATION_MSG, notification.body);
            // The pair is stored before sending, so the latest title and body can still be read
            // after the broadcast has been delivered.
            App.oneSignalMessageData = new Pair<>(notification.title, notification.body);
            App.getInstance().sendBroadcast(intent);
        }
    }
}
