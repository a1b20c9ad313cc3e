// Stand-in for the player SDK: the native engine's audio renderer; there is no decoded audio, so it plays nothing.
package com.telvinex.OSMPRender;

import android.content.Context;

import com.telvinex.OSMPUtils.voOSAudioFormat;

public class voAudioRender {
    public enum UNSTABLE_REASON { SEEK }

    public interface onAudioRenderListener {
        long GetAudioData(byte[] data);
        int onAudioRenderEvent(int what, int arg1, int arg2, Object obj);
        voOSAudioFormat onGetAudioFormat();
        Object onGetAudioParam(long param);
        int onGetFormatID();
        long onSetAudioParam(int param, Object obj);
    }

    private boolean mDSPClock;

    public voAudioRender(Context context, onAudioRenderListener listener) { }
    public void init() { }
    public void run() { }
    public void pause() { }
    public void stop() { }
    public void unInit() { }
    public void arsetVolume(float left, float right) { }
    public void setForcePureVideo(boolean pureVideo) { }
    public void notifyReconfigAudioTrack(UNSTABLE_REASON reason) { }
    public void setBluetoothStatus(Boolean connected) { }
    public boolean DSPClockEnable() { return mDSPClock; }
    public void setEnableDSPClock(boolean enable) { mDSPClock = enable; }
    public void setSeekComplete() { }
    public void startBuffering() { }
    public void stopBuffering() { }
    public void resetAudioDSPClock() { }
    public void hdmiDisConnect() { }
    public void enableAudioRenderExport(boolean enable) { }
    public void SetAudioSessionID(int id) { }
    public void setEnableSpatialAudio(boolean enable) { }
}
