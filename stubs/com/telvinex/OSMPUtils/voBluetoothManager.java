// Stand-in for the player SDK: Bluetooth audio watcher of the native engine; no Bluetooth events here.
package com.telvinex.OSMPUtils;

import android.content.Context;

public class voBluetoothManager {
    public interface onStatusChangeListener {
        int SetParam(long id, Object param);
    }

    public voBluetoothManager(Context context, onStatusChangeListener listener) { }
    public void init() { }
    public void uninit() { }
}
