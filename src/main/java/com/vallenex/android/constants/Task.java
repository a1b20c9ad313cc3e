/*
 * Plain enumeration of scheduling and asset states; the constants carry no data.
 */
package com.vallenex.android.constants;

public enum Task {
    UNSCHEDULED,
    SINGLE_RECORDING,
    SERIES_RECORDING,
    SINGLE_RECORDING_DISABLED,
    SERIES_RECORDING_DISABLED,
    CONFLICTING_RECORDING,
    SINGLE_ASSET,
    SERIES_ASSET,
    FAILED_ASSET
}
