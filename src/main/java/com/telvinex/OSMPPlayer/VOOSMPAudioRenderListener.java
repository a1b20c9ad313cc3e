package com.telvinex.OSMPPlayer;

/**
 * This class provide audio renderer listener methods to an application.
 */
public interface VOOSMPAudioRenderListener {
    /**
     * This method will be called every time there is an audio format change.
     * @param format audio format, {@link VOOSMPAudioFormat}
     */
    void onAudioFormatChanged(VOOSMPAudioFormat format);

    /**
     * This method will be called to get latency of audio.
     * @return audio latency
     */
    int getLatency();

    /**
     * This method will be called to write audio data to your AudioTrack or other audio playback
     * device.
     * @param data the audio data
     * @param offsetInBytes the offset in bytes
     * @param sizeInBytes the capability size in bytes
     * @return the actual size consumed or written to audio device
     */
    int write(byte[] data, int offsetInBytes, int sizeInBytes);

    /**
     * This method will be called to flush audio data.
     */
    void flush();
}
