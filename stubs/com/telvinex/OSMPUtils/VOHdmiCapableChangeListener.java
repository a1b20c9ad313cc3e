// Stand-in for the player SDK: HDMI audio capability watcher of the native engine; no HDMI events here.
package com.telvinex.OSMPUtils;

import android.content.Context;

public class VOHdmiCapableChangeListener {
    public interface Listener {
        void onHdmiConnectChanged(VOSupportEncoding encoding);
    }

    public VOHdmiCapableChangeListener(Context context, Listener listener) { }
    public void register() { }
    public void unregister() { }
}
