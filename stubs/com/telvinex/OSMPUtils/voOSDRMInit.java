// Stand-in for the player SDK: DRM init data the native engine asks the DRM plug-in to take.
package com.telvinex.OSMPUtils;

public class voOSDRMInit {
    private final long mHandle;
    private final byte[] mData;

    public voOSDRMInit(long handle, byte[] data) { mHandle = handle; mData = data; }
    public long getHandle() { return mHandle; }
    public byte[] getData() { return mData; }
}
