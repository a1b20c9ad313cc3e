/*
 * Maps config strings to how notifications are handled while the app is in the background.
 * getPolicyFromConfig matches the exact, case-sensitive name and falls back to SHOW for null or
 * unknown input. For example, "ignore" gives IGNORE, and "Show" gives SHOW only through the
 * fallback.
 */
package com.vallenex.android.pushnotifications;

public enum PushNotificationsOnBackgroundPolicy {

    SHOW("show"),
    IGNORE("ignore"),
    SHOW_ON_NEXT_LAUNCH("show_on_next_launch");

    private String policyName;

    PushNotificationsOnBackgroundPolicy(String policyName)
    {
        this.policyName = policyName;
    }

    public static PushNotificationsOnBackgroundPolicy getPolicyFromConfig(String policyName)
    {
        for (PushNotificationsOnBackgroundPolicy policy : values())
        {
            if (policy.policyName.equals(policyName))
            {
                return policy;
            }
        }

        return SHOW;
    }
}
