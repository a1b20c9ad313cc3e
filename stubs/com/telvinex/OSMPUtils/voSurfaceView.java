// Stand-in for the player SDK: the SurfaceView the engine renders video into. Like a SurfaceView on a device, it has
// a surface once attached to a window and tells its holder's callbacks so (the app's host, Robolectric, gives none).
package com.telvinex.OSMPUtils;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class voSurfaceView extends SurfaceView {
    private final Set<SurfaceHolder.Callback> callbacks = new LinkedHashSet<>();
    private Surface surface;
    private final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
            new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "addCallback": callbacks.add((SurfaceHolder.Callback) args[0]); return null;
                    case "removeCallback": callbacks.remove(args[0]); return null;
                    case "getSurface": return surface;
                    default: return method.invoke(super.getHolder(), args);
                }
            });

    public voSurfaceView(Context context) { super(context); }

    @Override
    public SurfaceHolder getHolder() { return holder; }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surface = new Surface(new SurfaceTexture(0));
        // Callbacks get surfaceCreated but never surfaceChanged, which a device's SurfaceView
        // always calls at least once after it.
        post(() -> { for (SurfaceHolder.Callback c : new ArrayList<>(callbacks)) c.surfaceCreated(holder); });
    }

    @Override
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback c : new ArrayList<>(callbacks)) c.surfaceDestroyed(holder);
        surface = null;
        super.onDetachedFromWindow();
    }
}
