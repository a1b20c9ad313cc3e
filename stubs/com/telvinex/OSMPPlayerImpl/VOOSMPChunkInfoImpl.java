// Stand-in for the player SDK: a media chunk handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPChunkInfo;

class VOOSMPChunkInfoImpl implements VOOSMPChunkInfo {
    private final String mUrl;
    private final int mErrorCode;

    VOOSMPChunkInfoImpl(int type, String rootUrl, String url, long startTime, long duration, long timeScale,
                        int errorType, int errorCode, long chunkId, long downloadTime, long downloadSize, int bitrate) {
        mUrl = url;
        mErrorCode = errorCode;
    }

    @Override public String getURL() { return mUrl; }
    @Override public int getErrorCode() { return mErrorCode; }
}
