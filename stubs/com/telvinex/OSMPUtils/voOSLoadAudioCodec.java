// Stand-in for the player SDK: asks the native engine to load or drop one audio codec.
package com.telvinex.OSMPUtils;

public class voOSLoadAudioCodec {
    private final voOSType.VOOSMP_AUDIO_CODINGTYPE mCodec;
    private final boolean mEnable;

    public voOSLoadAudioCodec(voOSType.VOOSMP_AUDIO_CODINGTYPE codec, boolean enable) { mCodec = codec; mEnable = enable; }
    public voOSType.VOOSMP_AUDIO_CODINGTYPE getCodec() { return mCodec; }
    public boolean isEnable() { return mEnable; }
}
