package com.telvinex.OSMPPlayer;

/**
 *  OSMP+ Audio format description.
 */
public class VOOSMPAudioFormat {
    /**
     * The audio format.
     */
    private int audioFormat;
    /**
     * Sample rate, a.k.a frequency.
     */
    private int sampleRate;
    /**
     * The number of bits in each sample of a sound file or how many bits are used to represent each
     * PCM audio sample.
     */
    private int sampleBits;
    /**
     * Channel count. 1 represents mono, 2 represents stereo.
     */
    private int channels;

    /**
     * Get audio format.
     * @return audio format
     */
    public int getAudioFormat() {
        // Zero until set, since no constructor assigns fields.
        return audioFormat;
    }

    /**
     * Set audio format.
     * @param audioFormat audio format
     */
    public VOOSMPAudioFormat setAudioFormat(int audioFormat) {
        // Setters return this so calls can be chained, for example new
        // VOOSMPAudioFormat().setSampleRate(48000).setChannels(2).
        this.audioFormat = audioFormat;
        return this;
    }

    /**
     * Get sample rate.
     * @return sample rate
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Set sample rate.
     * @param sampleRate sample rate
     */
    public VOOSMPAudioFormat setSampleRate(int sampleRate) {
        // Stored as given with no range check; zero or negative rates are accepted.
        this.sampleRate = sampleRate;
        return this;
    }

    /**
     * get channel count
     * @return channel count
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Set channel count.
     * @param channels channel count
     */
    public VOOSMPAudioFormat setChannels(int channels) {
        // Stored as given; per the field comment 1 is mono and 2 is stereo, and no other count is
        // rejected.
        this.channels = channels;
        return this;
    }

    /**
     * Get sample bits.
     * @return sample bits
     */
    public int getSampleBits() {
        return sampleBits;
    }

    /**
     * Set sample bits.
     * @param sampleBits sample bits
     */
    public VOOSMPAudioFormat setSampleBits(int sampleBits) {
        // Stored as given with no check that the bit depth is one PCM supports.
        this.sampleBits = sampleBits;
        return this;
    }

}
