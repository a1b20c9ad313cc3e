/*
 * Translates schedule status strings into constants, where one constant may accept several
 * strings, and classifies each constant as a task status, an asset status or both.
 */
package com.vallenex.android.constants;

public enum ScheduleStatus {
    ONGOING("ONGOING"),
    OPERATIONAL("OPERATIONAL"),

    TASK_PENDING("IDLE.READY"),
    TASK_DISABLED("IDLE.ATRISK", "DISABLED"),
    TASK_RECORDING("ACTIVE.RECORDING.FROMSTART.OK"),

    ASSET_WRITABLE("WRITABLE"),
    ASSET_PROTECTED("PROTECTED"),
    ASSET_FULL("DONE_FULL"),
    ASSET_FAILED("DONE_EMPTY"),
    ASSET_UNKNOWN("UNKNOWN"),
    ASSET_INGESTED("INGESTED"),
    ASSET_DONE_FAILED("FAILED"),

    INVALID("");

    private final String[] mStatus;

    /**
     * Accepts one or more status strings; TASK_DISABLED, for example, matches both "IDLE.ATRISK"
     * and "DISABLED".
     */
    ScheduleStatus(String... status){
        mStatus = status;
    }

    /**
     * Exact, case-sensitive comparison against every accepted string of every constant; no match
     * returns INVALID, and a null status throws NullPointerException.
     */
    public static ScheduleStatus parse(String status) {
        for (ScheduleStatus scheduleStatus : ScheduleStatus.values())
            for (String statusString : scheduleStatus.mStatus)
                if (status.equals(statusString))
                    return scheduleStatus;

        return INVALID;
    }

    public boolean isTaskStatus() {
        switch (this) {
            case TASK_PENDING:
            case TASK_DISABLED:
            case TASK_RECORDING:
            // OPERATIONAL is listed here and in isAssetStatus, so it counts as both kinds.
            case OPERATIONAL:
                return true;
            default:
                return false;
        }
    }

    public boolean isAssetStatus() {
        switch (this) {
            case OPERATIONAL:
            case ASSET_WRITABLE:
            case ASSET_PROTECTED:
            case ASSET_FULL:
            case ASSET_FAILED:
            case ASSET_UNKNOWN:
            case ASSET_INGESTED:
            case ASSET_DONE_FAILED:
                return true;
            default:
                return false;
        }
    }
}
