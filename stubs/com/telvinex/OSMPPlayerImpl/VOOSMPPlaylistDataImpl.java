// Stand-in for the player SDK: a playlist download report handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPPlaylistData;
import com.telvinex.OSMPPlayer.VOOSMPType;

class VOOSMPPlaylistDataImpl implements VOOSMPPlaylistData {
    private final String mRootUrl;
    private final String mUrl;
    private final String mNewUrl;
    private final int mPlaylistType;
    private final int mErrorType;
    private final int mErrorCode;

    VOOSMPPlaylistDataImpl(String rootUrl, String url, String newUrl, byte[] data, int dataSize, int playlistType, int errorType, int errorCode) {
        mRootUrl = rootUrl;
        mUrl = url;
        mNewUrl = newUrl;
        mPlaylistType = playlistType;
        mErrorType = errorType;
        mErrorCode = errorCode;
    }

    @Override public String getRootUrl() { return mRootUrl; }
    @Override public String getUrl() { return mUrl; }
    @Override public String getNewUrl() { return mNewUrl; }
    @Override public int getPlaylistType() { return mPlaylistType; }
    @Override public VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE getErrorType() { return VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE.valueOf(mErrorType); }
    @Override public int getErrorCode() { return mErrorCode; }
}
