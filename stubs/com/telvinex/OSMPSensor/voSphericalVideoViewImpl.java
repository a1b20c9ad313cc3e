// Stand-in for the player SDK: head tracking for the 360-degree view; without sensors the head stays at rest (identity view).
package com.telvinex.OSMPSensor;

import android.content.Context;
import android.opengl.Matrix;

public class voSphericalVideoViewImpl {
    private final float[] mHeadView = new float[16];

    private voSphericalVideoViewImpl() { Matrix.setIdentityM(mHeadView, 0); }

    public static voSphericalVideoViewImpl createFromContext(Context context) { return new voSphericalVideoViewImpl(); }
    public float[] getLastHeadView() { return mHeadView.clone(); }
    public float getHeadingDegrees() { return 0f; }
    public void startTracking() { }
    public void stopTracking() { }
    public void pauseTracking() { }
    public void resumeTracking() { }
}
