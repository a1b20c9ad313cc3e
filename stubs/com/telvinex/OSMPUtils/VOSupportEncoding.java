// Stand-in for the player SDK: the audio encodings an HDMI sink accepts.
package com.telvinex.OSMPUtils;

import java.util.HashMap;

public class VOSupportEncoding {
    private final HashMap<Integer, String> mEncodings = new HashMap<>();
    private final int mPlugged;

    public VOSupportEncoding(int[] encodings, int plugged) {
        for (int encoding : encodings) {
            mEncodings.put(encoding, String.valueOf(encoding));
        }
        mPlugged = plugged;
    }

    public int getIsPlugged() { return mPlugged; }
    public HashMap<Integer, String> getCapableEncodings() { return mEncodings; }
}
