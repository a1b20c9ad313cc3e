/*
 * Holds the fast-forward and rewind onboarding state as a single int, together with its timing
 * constants and a per-profile preference key for how many times it was shown.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

public class FastForwardAndRewindOnboardingContext {
    /**
     * Progress states. A new instance starts at IDLE because the int field defaults to 0.
     */
    public static final int IDLE = 0;
    public static final int REQUESTED = 1;
    public static final int INFO_REQUESTED = 2;
    public static final int FORWARD_DEMO_REQUESTED = 3;
    public static final int REWIND_DEMO_REQUESTED = 4;
    public static final int FINISHED = 5;
    public static final int ABORTED = 6;

    public static final long WAIT_FOR_ONBOARDING_DURATION = 5000L;
    public static final long WAIT_FOR_FORWARD_DEMO_DURATION = 500L;
    public static final long WAIT_FOR_REWIND_DEMO_DURATION = 500L;

    public static final int INFO_VIEW_FADEIN_DURATION = 1000;
    public static final int INFO_VIEW_FADEOUT_DURATION = 500;
    public static final int WAIT_FOR_INFO_VIEW_HIDE_DURATION = 2000;
    public static final int HIDE_INFO_VIEW_DURATION = 500;

    public static final int ONBOARDING_MAX_DISPLAY_COUNT = 3;
    private static final String STORE_ONBOARDING_DISPLAYED_COUNT_KEY = "_fast_forward_and_rewind_onboarding_displayed_count";

    private int progress;

    /**
     * Prefixing the profile name gives each profile its own stored display count.
     */
    public static String getSharedSettingsOnboardingDisplayedCountParamKey(String currentProfileName) {
        return currentProfileName + STORE_ONBOARDING_DISPLAYED_COUNT_KEY;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * True only at IDLE, so after FINISHED or ABORTED no new run is allowed until progress is set
     * back to IDLE.
     */
    public boolean isOnboardingAllowed() {
        return progress == IDLE;
    }

    public boolean isOnboardingInProgress() {
        // Any value other than IDLE, FINISHED or ABORTED counts as in progress, including the four
        // requested states.
        return progress != IDLE && progress != ABORTED && progress != FINISHED;
    }
}
