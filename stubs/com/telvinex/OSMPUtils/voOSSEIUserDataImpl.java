// Stand-in for the player SDK: SEI unregistered user data fields read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSSEIUserDataImpl {
    private byte[][] mFields = new byte[0][];

    public boolean parse(Parcel p) {
        p.setDataPosition(0);
        mFields = new byte[Math.max(0, p.readInt())][];
        for (int i = 0; i < mFields.length; i++) {
            mFields[i] = new byte[Math.max(0, p.readInt())];
            p.readByteArray(mFields[i]);
        }
        return true;
    }

    public int getFieldCount() { return mFields.length; }
    public byte[] getField(int index) { return mFields[index]; }
}
