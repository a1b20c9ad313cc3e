// Stand-in for the player SDK: one embedded thumbnail image reported by the engine.
package com.telvinex.OSMPPlayer;

public interface VOOSMPThumbnail {
    byte[] getThumbnailData();
    int getDataSize();
    int getWidth();
    int getHeight();
    int getTimestamp();
}
