// Stand-in for the player SDK: the audio and video output ports reported to the native engine.
package com.telvinex.OSMPUtils;

public class voOSConnectPortInfoImpl {
    private final int mAudio;
    private final int mVideo;

    public voOSConnectPortInfoImpl(int audioPort, int videoPort) { mAudio = audioPort; mVideo = videoPort; }
    public int AudioConnectPort() { return mAudio; }
    public int VideoConnectPort() { return mVideo; }
}
