// Stand-in for the player SDK: one sample of a media chunk, built from the native engine's values.
package com.telvinex.OSMPUtils;

public class voOSChunkSampleImpl implements voOSChunkSample {
    private final int mTrackIndex;
    private final long mTimeStamp;
    private final int mSampleSize;
    private final long mDuration;
    private final long mTimeScale;
    private final int mSequenceId;

    public voOSChunkSampleImpl(int trackIndex, long timeStamp, int sampleSize, long duration, long timeScale, int sequenceId) {
        mTrackIndex = trackIndex;
        mTimeStamp = timeStamp;
        mSampleSize = sampleSize;
        mDuration = duration;
        mTimeScale = timeScale;
        mSequenceId = sequenceId;
    }

    @Override public int getPeriodSequenceNumber() { return mSequenceId; }
    @Override public long getChunkStartTime() { return mTimeStamp; }
    @Override public long getSampleTime() { return mTimeScale == 0 ? mTimeStamp : mTimeStamp * 1000 / mTimeScale; }
}
