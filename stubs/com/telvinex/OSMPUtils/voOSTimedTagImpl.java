// Stand-in for the player SDK: a timed metadata tag built from the native engine's values.
package com.telvinex.OSMPUtils;

public class voOSTimedTagImpl implements voOSTimedTag {
    private final long mTimeStamp;
    private final byte[] mData;

    public voOSTimedTagImpl(long timeStamp, int size, byte[] data, int type, Object reserved) {
        mTimeStamp = timeStamp;
        mData = data;
    }

    @Override public long TimeStamp() { return mTimeStamp; }
    @Override public byte[] Data() { return mData; }
}
