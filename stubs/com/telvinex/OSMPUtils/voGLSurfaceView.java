// Stand-in for the player SDK: the GL view the native engine renders filtered video into; renders nothing here.
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.telvinex.OSMPRender.filter.GlFilter;

public class voGLSurfaceView extends GLSurfaceView {
    public GlFilter mRenderer;
    private final SurfaceTexture mSurfaceTexture = new SurfaceTexture(0);

    public voGLSurfaceView(Context context) { super(context); }
    public SurfaceTexture getSurfaceTexture() { return mSurfaceTexture; }
}
