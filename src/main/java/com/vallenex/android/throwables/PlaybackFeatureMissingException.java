/*
 * Checked exception with a fixed message saying the playback feature is not enabled.
 */
package com.vallenex.android.throwables;

public class PlaybackFeatureMissingException extends Exception
{
    public PlaybackFeatureMissingException()
    {
        super("Your playback feature is not enabled in BO/EDGE!");
    }
}
