// Stand-in for the player SDK: an audio format the native engine asks about, read from its Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class VOAFormat {
    public final String codec;
    public final int sampleRate;
    public final int channelCount;

    public VOAFormat(String codec, int sampleRate, int channelCount) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public static VOAFormat parse(Parcel p) {
        if (p == null) {
            return null;
        }
        p.setDataPosition(0);
        return new VOAFormat(p.readString(), p.readInt(), p.readInt());
    }
}
