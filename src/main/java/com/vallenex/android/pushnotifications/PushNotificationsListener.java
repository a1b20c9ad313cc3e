package com.vallenex.android.pushnotifications;

/**
 * receive PushNotificationPayload on notification received
 */
public interface PushNotificationsListener
{
    /**
     * {@link PushNotificationPayload} has been received by push notifications handler.
     */
    void onNotificationReceived(PushNotificationsHandler handler, PushNotificationPayload payload);
}
