/*
 * Provides a static createTestNotifications hook whose body is empty, so calling it does nothing.
 */
package com.vallenex.android.pushnotifications;

public class PushNotificationsDebugHelper
{
    public static void createTestNotifications()
    {
    }
}
