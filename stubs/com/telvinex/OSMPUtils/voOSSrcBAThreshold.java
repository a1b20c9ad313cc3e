// Stand-in for the player SDK: upper and lower bitrate limits for adaptive streaming.
package com.telvinex.OSMPUtils;

public class voOSSrcBAThreshold {
    private final int mUpper;
    private final int mLower;

    public voOSSrcBAThreshold(int upper, int lower) { mUpper = upper; mLower = lower; }
    public int getUpper() { return mUpper; }
    public int getLower() { return mLower; }
}
