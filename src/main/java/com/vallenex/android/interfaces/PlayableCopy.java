/*
 * Extends Playable with calls to start and stop playback, a long start time, and an int duration.
 */
package com.vallenex.android.interfaces;

public interface PlayableCopy extends Playable {
    void startPlayback();
    void stopPlayback();
    long getPlaybackStartTime();
    int getPlaybackDuration();
}
