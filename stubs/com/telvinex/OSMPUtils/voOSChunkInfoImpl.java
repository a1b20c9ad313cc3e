// Stand-in for the player SDK: a media chunk read from the native engine's Parcel, fields in declaration order.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPType;

public class voOSChunkInfoImpl implements voOSChunkInfo {
    private int mType;
    private String mRootUrl;
    private String mUrl;
    private long mStartTime;
    private long mDuration;
    private long mTimeScale;
    private int mErrorType;
    private int mErrorCode;
    private long mChunkID;
    private long mDownloadTime;
    private long mDownloadSize;
    private int mBitrate;
    private int mPeriodSequenceNumber;

    public boolean parse(Parcel p) {
        p.setDataPosition(0);
        mType = p.readInt();
        mRootUrl = p.readString();
        mUrl = p.readString();
        mStartTime = p.readLong();
        mDuration = p.readLong();
        mTimeScale = p.readLong();
        mErrorType = p.readInt();
        mErrorCode = p.readInt();
        mChunkID = p.readLong();
        mDownloadTime = p.readLong();
        mDownloadSize = p.readLong();
        mBitrate = p.readInt();
        mPeriodSequenceNumber = p.readInt();
        return true;
    }

    @Override public int Type() { return mType; }
    @Override public String RootUrl() { return mRootUrl; }
    @Override public String Url() { return mUrl; }
    @Override public long StartTime() { return mStartTime; }
    @Override public long Duration() { return mDuration; }
    @Override public long TimeScale() { return mTimeScale; }
    @Override public VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE ErrorType() { return VOOSMPType.VO_OSMP_STREAMING_ERROR_TYPE.valueOf(mErrorType); }
    @Override public int ErrorCode() { return mErrorCode; }
    @Override public long ChunkID() { return mChunkID; }
    @Override public long DownloadTime() { return mDownloadTime; }
    @Override public long DownloadSize() { return mDownloadSize; }
    @Override public int Bitrate() { return mBitrate; }
    @Override public int PeriodSequenceNumber() { return mPeriodSequenceNumber; }
}
