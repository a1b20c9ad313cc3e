// Stand-in for the player SDK: a playlist download report read from the native engine's Parcel.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPType;

public class voOSPlaylistDataImpl {
    public enum PlaylistType {
        UNKNOWN, MASTER, MEDIA;
        public int getValue() { return ordinal(); }
    }

    private String mRootUrl;
    private String mUrl;
    private String mNewUrl;
    private byte[] mData = new byte[0];
    private int mPlaylistType;
    private int mErrorType;
    private int mErrorCode;

    public boolean parse(Parcel p) {
        mRootUrl = p.readString();
        mUrl = p.readString();
        mNewUrl = p.readString();
        mData = new byte[Math.max(0, p.readInt())];
        p.readByteArray(mData);
        mPlaylistType = p.readInt();
        mErrorType = p.readInt();
        mErrorCode = p.readInt();
        return true;
    }

    public String getSZRootUrl() { return mRootUrl; }
    public String getSZUrl() { return mUrl; }
    public String getSZNewUrl() { return mNewUrl; }
    public byte[] getData() { return mData; }
    public int getDataSize() { return mData.length; }
    public PlaylistType getPlaylistType() { return mPlaylistType >= 0 && mPlaylistType < 3 ? PlaylistType.values()[mPlaylistType] : PlaylistType.UNKNOWN; }
    public VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE getErrorType() { return VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE.valueOf(mErrorType); }
    public int getErrorCode() { return mErrorCode; }
}
