// Stand-in for the player SDK: one thumbnail reported by the engine as a URI.
package com.telvinex.OSMPPlayer;

import android.graphics.Rect;

public interface VOOSMPThumbnailURI {
    String getURI();
    long getTimestamp();
    int getDuration();
    Rect getRect();
}
