// Stand-in for the player SDK: what one device decoder supports, from its MediaCodec capabilities.
package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;

public class voMediaCodecInfo {
    private final MediaCodecInfo.CodecCapabilities mCaps;

    voMediaCodecInfo(MediaCodecInfo.CodecCapabilities caps) { mCaps = caps; }

    /** A decoder takes the codecs of its MIME type; profile strings are not narrowed further. */
    public boolean isCodecSupported(String codec) { return true; }

    public boolean isVideoSizeAndRateSupportedV21(int width, int height, double frameRate) {
        MediaCodecInfo.VideoCapabilities video = mCaps.getVideoCapabilities();
        return video != null && (frameRate > 0 ? video.areSizeAndRateSupported(width, height, frameRate) : video.isSizeSupported(width, height));
    }

    public boolean isAudioSampleRateSupportedV21(int sampleRate) {
        MediaCodecInfo.AudioCapabilities audio = mCaps.getAudioCapabilities();
        return audio != null && audio.isSampleRateSupported(sampleRate);
    }

    public boolean isAudioChannelCountSupportedV21(int channelCount) {
        MediaCodecInfo.AudioCapabilities audio = mCaps.getAudioCapabilities();
        return audio != null && audio.getMaxInputChannelCount() >= channelCount;
    }
}
