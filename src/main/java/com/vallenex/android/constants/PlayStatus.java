/*
 * Status codes for a play request, each tied to an integer value that parse maps back to its
 * constant.
 */
package com.vallenex.android.constants;

public enum PlayStatus {
    OK(0),
    STANDBY(1),
    PARENTAL(2),
    NOT_PURCHASED(3),
    RESTRICTED(4),
    NO_CONTENT(5),
    CANNOT_EXECUTE(6),
    REQUEST_REJECTED(7),
    TECHNICALLY_UNPLAYABLE(8),
    DEVICE_TYPE_DENIED(99),
    PRM_BLOCKED(100),
    UNKNOWN_ERROR(-1);

    private final int mValue;

    PlayStatus(int value) {
        mValue = value;
    }


    public int getValue() {
        return mValue;
    }

    /**
     * Linear search over all constants; any unmatched code, such as 42, yields UNKNOWN_ERROR.
     */
    public static PlayStatus parse(int value) {
        for (PlayStatus playStatus : PlayStatus.values()) {
            if (playStatus.mValue == value)
                return playStatus;
        }

        return UNKNOWN_ERROR;
    }
}
