// Stand-in for the player SDK: what the engine reports about a media chunk.
package com.telvinex.OSMPPlayer;

public interface VOOSMPChunkInfo {
    String getURL();
    int getErrorCode();
}
