// Stand-in for the player SDK: collects ID3 tags (frame-scrubbing thumbnails) from the stream.
package com.telvinex.OSMPUtils;

public interface voID3Container {
    void setID3Listener(voCustomerTagWrap.onID3Listener listener);
    void reset();
    String getThumbnailByTime(int timeMs);
    int onRequest(int id, int param1, int param2, Object obj);
}
