package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * Interface for units with a start time, an end time and a duration
 */

public interface TimedUnit extends Parcelable
{
    /**
     * Start and end are longs while the duration is an int.
     */
    long getStartDateTime();
    long getEndDateTime();
    int getDuration();
}
