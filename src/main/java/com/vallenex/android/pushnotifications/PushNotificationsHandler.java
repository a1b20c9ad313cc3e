/*
 * Base class for a push provider. Subclasses supply init and the subscription, tag, email and
 * user-id calls, while this class holds the listener and the background display policy. The
 * two-argument init sets up the shared PushNotificationsCache before calling the subclass init and
 * stores the policy afterwards, so the subclass init still sees the default SHOW. Both policy
 * queries return false under IGNORE.
 */
package com.vallenex.android.pushnotifications;

import android.content.Context;

import org.json.JSONObject;

public abstract class PushNotificationsHandler
{
    protected PushNotificationsListener listener;
    protected PushNotificationsOnBackgroundPolicy pushNotificationsBackgroundPolicy = PushNotificationsOnBackgroundPolicy.SHOW;

    public abstract void init(Context context);

    public void init(Context context, PushNotificationsOnBackgroundPolicy onBackgroundPolicy)
    {
        PushNotificationsCache.getInstance().init(context);

        init(context);

        this.pushNotificationsBackgroundPolicy = onBackgroundPolicy;
    }

    public abstract void sendTags(JSONObject tags);

    public abstract void logout();

    public abstract void subscribe();

    public abstract void unsubscribe();

    public abstract void setEmail(final String email);

    public abstract void setExternalUserId(final String externalUserId);

    public void setListener(PushNotificationsListener listener)
    {
        this.listener = listener;
    }

    public synchronized boolean shouldShowNotificationWhenOnBackground()
    {
        return pushNotificationsBackgroundPolicy == PushNotificationsOnBackgroundPolicy.SHOW;
    }

    public synchronized boolean shouldShowNotificationOnNextLaunch()
    {
        return pushNotificationsBackgroundPolicy == PushNotificationsOnBackgroundPolicy.SHOW_ON_NEXT_LAUNCH;
    }
}
