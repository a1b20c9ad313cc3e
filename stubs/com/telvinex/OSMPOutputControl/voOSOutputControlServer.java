// Stand-in for the player SDK: watches displays for the native engine's output control; no display events here.
package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.os.Handler;

public class voOSOutputControlServer {
    public interface onOutputControlListener {
        void onHdmiDisconnect();
    }

    public voOSOutputControlServer(Context context, Handler handler) { }
    public void setOutputControlListener(onOutputControlListener listener) { }
    public void startDisplayListener() { }
    public void stopDisplayListener() { }
    public void closeMiracast() { }
}
