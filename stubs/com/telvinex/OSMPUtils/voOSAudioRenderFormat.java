// Stand-in for the player SDK: the PCM format the audio renderer uses.
package com.telvinex.OSMPUtils;

public class voOSAudioRenderFormat {
    private final int[] mValues;

    public voOSAudioRenderFormat(int sampleRate, int channels, int sampleBits, int bufferSize, int format) {
        mValues = new int[]{sampleRate, channels, sampleBits, bufferSize, format};
    }

    public int getSampleRate() { return mValues[0]; }
    public int getChannels() { return mValues[1]; }
    public int getSampleBits() { return mValues[2]; }
    public int getBufferSize() { return mValues[3]; }
    public int getFormat() { return mValues[4]; }
}
