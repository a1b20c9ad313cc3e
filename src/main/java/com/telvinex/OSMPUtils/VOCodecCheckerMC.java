/*
 * Answers whether this device has a decoder for a given video or audio format. Each public method
 * casts its format object to a Parcel, parses it into a VOVFormat or VOAFormat, logs it and hands
 * it to the matching supportsFormat overload. That overload filters by mime type, looks up decoder
 * info through voMediaCodecUtil, builds a default format from the mime type when parsing gave
 * none, then tests codec and size for video or sample rate and channel count for audio.
 */
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class VOCodecCheckerMC {
    private static final String TAG = "@@@VOCodecCheckerMC";

    public VOCodecCheckerMC() {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "Construct!");
        }
    }

    public boolean supportCodecV(String mime, Object format) throws voMediaCodecUtil.DecoderQueryException {
        voLog.i(TAG, "supportCodecV!" + mime);
        // Any format object that is not a Parcel throws ClassCastException here; null passes the
        // cast.
        VOVFormat voFormat = VOVFormat.parse((Parcel) format);
        if (voFormat != null) {
            voLog.i(TAG, "VOVFormat:" + voFormat.codec + voFormat.frameRate);
        }
        return supportsFormat(mime, voFormat);
    }

    public boolean supportCodecA(String mime, Object format) throws voMediaCodecUtil.DecoderQueryException {
        voLog.i(TAG, "supportCodecA!" + mime);
        VOAFormat voFormat = VOAFormat.parse((Parcel) format);
        if (voFormat != null) {
            voLog.i(TAG, "VOAFormat:" + voFormat.codec + voFormat.channelCount);
        }

        return supportsFormat(mime, voFormat);
    }

    private boolean supportsFormat(String mimeType, VOVFormat format) throws voMediaCodecUtil.DecoderQueryException {
        // Check if this is a media format we can handle.
        if (!voMimeTypes.isVideo(mimeType)) {
            return false;
        } else if (mimeType.equals("video/x-unknown")) {
            return true;
        }

        voMediaCodecInfo decoderInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);

        if (decoderInfo == null) {
            voLog.i(TAG, "could not find valid codec info, return false.");
            return false;
        }

        if (format == null) {
            voLog.i(TAG, "new a format by mimeType to check codec.");
            format = new VOVFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0, 0.0);
        }

        if (format != null) {
            boolean result = decoderInfo.isCodecSupported(format.codec);
            // The size and rate test runs only when both dimensions are positive: a 1920 by 1080
            // format is checked for size and frame rate, while the default format with zero width
            // is judged on codec support alone.
            if (result && format.width > 0 && format.height > 0) {
                result = decoderInfo.isVideoSizeAndRateSupportedV21(format.width, format.height,
                        format.frameRate);
            }

            voLog.i(TAG, "check " + mimeType + " with " + format.codec + ", get result " + result);

            return result;
        }

        return false;
    }

    private boolean supportsFormat(String mimeType, VOAFormat format) throws voMediaCodecUtil.DecoderQueryException {
        // Check if this is a media format we can handle.
        if (!voMimeTypes.isAudio(mimeType)) {
            return false;
        } else if (mimeType.equals("audio/x-unknown")) {
            return true;
        } else if (mimeType.equals("audio/mp4a")) {
            mimeType = "audio/mp4a-latm";

        }

        voMediaCodecInfo decoderInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);
        if (decoderInfo == null) {
            voLog.i(TAG, "could not find valid codec info, return false.");
            return false;
        }

        if (format == null) {
            voLog.i(TAG, "new a format by mimeType to check codec.");
            format = new VOAFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0);
        }

        if (format != null) {
            // A zero sample rate or channel count counts as unknown and skips that test; for
            // example 48000 Hz with 0 channels is judged on sample rate only.
            boolean result =
                    (format.sampleRate == 0 || decoderInfo.isAudioSampleRateSupportedV21(format.sampleRate))
                    && (format.channelCount == 0 || decoderInfo.isAudioChannelCountSupportedV21(format.channelCount));
            voLog.i(TAG, "check " + mimeType + " with " + format.codec + " " + format.sampleRate + " " + format.channelCount
                    + ", get result " + result);
            return result;
        }

        return false;
    }
}
