// Stand-in for the player SDK: display vsync helper of the native engine; it only holds its context.
package com.telvinex.OSMPRender;

import android.content.Context;

public class voVSyncHelper {
    private final Context mContext;

    private voVSyncHelper(Context context) { mContext = context; }
    public static voVSyncHelper newVSyncHelper(Context context) { return new voVSyncHelper(context); }
    public void init() { }
    public void uninit() { }
    public void enable() { }
    public void disable() { }
    public void setVSyncScheme(int scheme) { }
    public Context getContext() { return mContext; }
}
