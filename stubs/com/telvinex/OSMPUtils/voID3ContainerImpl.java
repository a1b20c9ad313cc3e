// Stand-in for the player SDK: keeps ID3 thumbnail tags by time and forwards tag events to its listener.
package com.telvinex.OSMPUtils;

import java.util.Map;
import java.util.TreeMap;

public class voID3ContainerImpl implements voID3Container {
    private final TreeMap<Integer, String> mThumbnails = new TreeMap<>();
    private voCustomerTagWrap.onID3Listener mListener;

    @Override public void setID3Listener(voCustomerTagWrap.onID3Listener listener) { mListener = listener; }
    @Override public void reset() { mThumbnails.clear(); }

    @Override
    public String getThumbnailByTime(int timeMs) {
        Map.Entry<Integer, String> entry = mThumbnails.floorEntry(timeMs);
        return entry == null ? null : entry.getValue();
    }

    @Override
    public int onRequest(int id, int param1, int param2, Object obj) {
        voCustomerTagWrap.onID3Listener listener = mListener;
        return listener == null ? 0 : listener.onSendID3Event(id, param1, param2, obj);
    }
}
