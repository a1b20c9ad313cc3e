// Stand-in for the player SDK: a video format the native engine asks about, read from its Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class VOVFormat {
    public final String codec;
    public final int width;
    public final int height;
    public final double frameRate;

    public VOVFormat(String codec, int width, int height, double frameRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public static VOVFormat parse(Parcel p) {
        if (p == null) {
            return null;
        }
        p.setDataPosition(0);
        return new VOVFormat(p.readString(), p.readInt(), p.readInt(), p.readDouble());
    }
}
