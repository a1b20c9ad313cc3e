// Stand-in for the player SDK: the SurfaceView the engine renders video into.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.view.SurfaceView;

public class voSurfaceView extends SurfaceView {
    public voSurfaceView(Context context) { super(context); }
}
