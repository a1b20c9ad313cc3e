// Stand-in for the player SDK: the 360-degree view the native engine renders through.
package com.telvinex.OSMPPlayer;

public interface VOOSMPSphericalVideoView {
    void enableViewAngleRestriction(boolean enable);
    float[] getRotation();
    float getFOV();
    void setAspectRatio(float aspectRatio);
}
