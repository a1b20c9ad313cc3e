// Stand-in for the OneSignal push notifications plug-in and the push service behind it (neither can be had).
package com.vallenex.lib.pushnotifications;

import android.content.Context;

import com.vallenex.android.pushnotifications.PushNotificationPayload;
import com.vallenex.android.pushnotifications.PushNotifications;
import com.vallenex.android.pushnotifications.PushNotificationsHandler;

import org.json.JSONObject;

/**
 * PushNotifications.init loads this class by name; loading it hands the handler to PushNotifications.setImpl.
 * Tags, subscription, email, external user id and logout are kept as plain state. {@link #deliver} is the push
 * service sending a notification: it reaches the app's listener while the device is subscribed.
 */
public class OneSignalPushNotificationsHandler extends PushNotificationsHandler {

    private static final OneSignalPushNotificationsHandler INSTANCE = new OneSignalPushNotificationsHandler();

    static {
        PushNotifications.setImpl(INSTANCE);
    }

    private JSONObject tags = new JSONObject();
    private boolean subscribed;
    private String email;
    private String externalUserId;

    @Override public void init(Context context) { }

    /**
     * Replaces every tag kept so far, whereas OneSignal's sendTags merges the given keys into the
     * tags already set and keeps the others.
     */
    @Override public synchronized void sendTags(JSONObject tags) { this.tags = tags; }

    /** The user is forgotten and the device gets no more notifications until it subscribes again. */
    @Override
    public synchronized void logout() {
        tags = new JSONObject();
        email = null;
        externalUserId = null;
        subscribed = false;
    }

    @Override public synchronized void subscribe() { subscribed = true; }

    @Override public synchronized void unsubscribe() { subscribed = false; }

    @Override public synchronized void setEmail(String email) { this.email = email; }

    @Override public synchronized void setExternalUserId(String externalUserId) { this.externalUserId = externalUserId; }

    /** The service pushes a notification (title, body); false when it reaches no listener (not subscribed). */
    public static boolean deliver(String title, String body) {
        synchronized (INSTANCE) {
            if (!INSTANCE.subscribed || INSTANCE.listener == null) {
                return false;
            }
        }
        PushNotificationPayload payload = new PushNotificationPayload.Builder().setTitle(title).setBody(body)
                .setSentDate(System.currentTimeMillis()).build();
        INSTANCE.listener.onNotificationReceived(INSTANCE, payload);
        return true;
    }
}
