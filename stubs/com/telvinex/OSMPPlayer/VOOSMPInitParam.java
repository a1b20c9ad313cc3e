// Stand-in for the player SDK: the engine's init options (context, native library path).
package com.telvinex.OSMPPlayer;

public class VOOSMPInitParam {
    private Object mContext;
    private String mLibraryPath;

    public VOOSMPType.VO_OSMP_RETURN_CODE setContext(Object context) { mContext = context; return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; }
    public Object getContext() { return mContext; }
    public VOOSMPType.VO_OSMP_RETURN_CODE setLibraryPath(String path) { mLibraryPath = path; return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; }
    public String getLibraryPath() { return mLibraryPath; }
}
