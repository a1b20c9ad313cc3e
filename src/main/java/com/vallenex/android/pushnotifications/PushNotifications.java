/*
 * A static facade that forwards subscribe, unsubscribe, tag, email, external-id and logout calls
 * to one shared PushNotificationsHandler. Each of these calls does nothing while no handler is
 * set. setImpl stores the handler. init checks that the OneSignal handler class is on the
 * classpath and clears the handler if it is not; otherwise it initializes whatever handler setImpl
 * stored, so setImpl has to come first for init to reach it. init also reads the segmentation tags
 * resource, and isInitialized requires those tags as well as a handler.
 */
package com.vallenex.android.pushnotifications;

import android.content.Context;

import com.vallenex.android.R;

import org.json.JSONObject;

public class PushNotifications
{
    public static final String TAG = "DebugPushNotifications";

    private static final String ONESIGNAL_PUSH_NOTIFICATIONS_IMPL = "com.vallenex.lib.pushnotifications.OneSignalPushNotificationsHandler";
    private static PushNotificationsHandler impl;

    private static String segmentationTags;

    public static void init(final Context context, String onBackgroundPolicy, PushNotificationsListener listener)
    {
        init(context, PushNotificationsOnBackgroundPolicy.getPolicyFromConfig(onBackgroundPolicy), listener);
    }

    public static void init(final Context context, PushNotificationsOnBackgroundPolicy onBackgroundPolicy,
                            PushNotificationsListener listener)
    {
        try {
            // Loading the class only proves that it is present; it does not create a handler
            // instance.
            Class.forName(ONESIGNAL_PUSH_NOTIFICATIONS_IMPL);
        } catch (ClassNotFoundException e) {
            impl = null;
        }

        if (impl != null) {
            impl.init(context, onBackgroundPolicy);
            impl.setListener(listener);
        }

        // This is read even when no handler exists, so getSegmentationTags returns a value after
        // init either way.
        segmentationTags = context.getString(R.string.one_signal_segmentation_tags);
    }

    public static boolean isInitialized()
    {
        return impl != null && segmentationTags != null;
    }

    public static void setImpl(PushNotificationsHandler pushNotificationsImpl)
    {
        impl = pushNotificationsImpl;
    }

    public static PushNotificationsHandler getImpl()
    {
        return impl;
    }

    public static void sendTags(JSONObject tags)
    {
        if (impl != null)
        {
            impl.sendTags(tags);
        }
    }

    public static void logout()
    {
        if (impl != null)
        {
            impl.logout();
        }
    }

    public static void subscribe()
    {
        if (impl != null)
        {
            impl.subscribe();
        }

    }

    public static void unsubscribe()
    {
        if (impl != null)
        {
            impl.unsubscribe();
        }
    }

    public static void setEmail(final String email)
    {
        if (impl != null)
        {
            impl.setEmail(email);
        }
    }

    public static void setExternalUserId(final String externalUserId)
    {
        if (impl != null)
        {
            impl.setExternalUserId(externalUserId);
        }
    }

    public static String getSegmentationTags()
    {
        return segmentationTags;
    }
}
