// Stand-in for the player SDK: display facts for the native engine's output control.
package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class voOSDisplayManager {
    public voOSDisplayManager(Context context) { }
    public boolean isHDCPForHDMI() { return false; }
    public boolean isHDCPForMiracast() { return false; }

    public static Point getPhysicalDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
