// Stand-in for the player SDK: a rectangle read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class voOSRectImpl implements voOSRect {
    private final int[] mEdges;

    private voOSRectImpl(int[] edges) { mEdges = edges; }

    public static voOSRect parse(Parcel p) {
        p.setDataPosition(0);
        return new voOSRectImpl(new int[]{p.readInt(), p.readInt(), p.readInt(), p.readInt()});
    }

    @Override public int Left() { return mEdges[0]; }
    @Override public int Top() { return mEdges[1]; }
    @Override public int Right() { return mEdges[2]; }
    @Override public int Bottom() { return mEdges[3]; }
}
