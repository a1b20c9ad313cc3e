// Stand-in for the player SDK: a PCM buffer read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSPCMBufferImpl {
    private long mTimestamp;
    private byte[] mBuffer = new byte[0];

    public boolean parse(Parcel p) {
        mTimestamp = p.readLong();
        mBuffer = new byte[Math.max(0, p.readInt())];
        p.readByteArray(mBuffer);
        return true;
    }

    public long getTimestamp() { return mTimestamp; }
    public int getBufferSize() { return mBuffer.length; }
    public byte[] getBuffer() { return mBuffer; }
}
