// Stand-in for the player SDK: what the engine reports about a playlist download.
package com.telvinex.OSMPPlayer;

public interface VOOSMPPlaylistData {
    String getRootUrl();
    String getUrl();
    String getNewUrl();
    int getPlaylistType();
    VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE getErrorType();
    int getErrorCode();
}
