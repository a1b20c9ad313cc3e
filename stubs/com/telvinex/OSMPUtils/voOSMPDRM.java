// Stand-in for the player SDK: loads a DRM plug-in for the native engine; no plug-in exists here, so creation fails.
package com.telvinex.OSMPUtils;

import com.telvinex.OSMPPlayer.VOOSMPType;

public class voOSMPDRM {
    private long mDrmHandle;

    public int creatDRM(String libPath, String plugin) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_SRC_ERR_DRM_FAIL.getValue();
    }

    public long getmDrmHandle() { return mDrmHandle; }
    public void destoryDRM() { mDrmHandle = 0; }
}
