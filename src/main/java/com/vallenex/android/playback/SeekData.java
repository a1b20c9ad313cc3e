package com.vallenex.android.playback;

import com.vallenex.android.interfaces.PlayMode;

/**
 * Seek and thumbnail timing data for one stream; all fields are fixed once it is built.
 */
public class SeekData {
    public final long seekIntervalMillis; // Interval between images in the reel
    public final long[] positions; // Whole video timeline positions vs reel images
    public final PlayMode playMode; // Playback mode, in certain playModes it isn't possible or sensible to navigate the timeline
    public final long padIn;
    public final long padOut;
    public final long playerDuration;
    public final long totalDuration;

    public SeekData(long seekIntervalMillis, long[] positions, PlayMode playMode, final long padIn, final long padOut, final long playerDuration, final long totalDuration) {
        this.seekIntervalMillis = seekIntervalMillis;
        this.positions = positions;
        this.playMode = playMode;
        this.padIn = padIn;
        this.padOut = padOut;
        this.playerDuration= playerDuration;
        this.totalDuration = totalDuration;
    }

    /**
     * Position divided by the interval, rounded to the nearest index; 25000 ms with a 10000 ms
     * interval gives index 3 (2.5 rounds up). An interval of 0 makes the float division infinite
     * or NaN, which Math.round turns into Integer.MAX_VALUE or 0.
     */
    public int getThumbnailIndex(long position){
        return  Math.round((float) position/seekIntervalMillis);
    }
}
