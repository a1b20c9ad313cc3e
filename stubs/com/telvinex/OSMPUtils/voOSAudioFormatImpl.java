// Stand-in for the player SDK: a mutable decoded audio format.
package com.telvinex.OSMPUtils;

public class voOSAudioFormatImpl implements voOSAudioFormat {
    private int mSampleRate;
    private int mChannels;
    private int mSampleBits;

    public voOSAudioFormatImpl(int sampleRate, int channels, int sampleBits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
    }

    public void setSampleRate(int sampleRate) { mSampleRate = sampleRate; }
    public void setChannels(int channels) { mChannels = channels; }
    public void setSampleBits(int sampleBits) { mSampleBits = sampleBits; }
    @Override public int getSampleRate() { return mSampleRate; }
    @Override public int getChannels() { return mChannels; }
    @Override public int getSampleBits() { return mSampleBits; }
}
