// Stand-in for the player SDK: session data items (HLS EXT-X-SESSION-DATA) read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class voOSSessionDataImpl {
    private final List<String[]> mItems = new ArrayList<>();

    public static voOSSessionDataImpl parse(Parcel p) {
        voOSSessionDataImpl data = new voOSSessionDataImpl();
        p.setDataPosition(0);
        for (int i = p.readInt(); i > 0; i--) {
            data.mItems.add(new String[]{p.readString(), p.readString()});
        }
        return data;
    }

    public List<String[]> getItems() { return mItems; }
}
