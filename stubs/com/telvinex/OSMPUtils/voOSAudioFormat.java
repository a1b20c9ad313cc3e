// Stand-in for the player SDK: the decoded audio format, as the audio renderer asks for it.
package com.telvinex.OSMPUtils;

public interface voOSAudioFormat {
    int getSampleRate();
    int getChannels();
    int getSampleBits();
}
