// Stand-in for the player SDK: audio output (focus) controller of the native engine; it does nothing here.
package com.telvinex.OSMPOutputControl;

import android.media.AudioManager;

public class voOSAudioOutputControllerBase {
    public interface audioOutputControllerListener {
        int SetParam(long id, Object param);
    }

    public static voOSAudioOutputControllerBase createController(AudioManager manager, audioOutputControllerListener listener) {
        return new voOSAudioOutputControllerBase();
    }

    public void startPlayback() { }
    public void endPlayback() { }
    public void destroy() { }
}
