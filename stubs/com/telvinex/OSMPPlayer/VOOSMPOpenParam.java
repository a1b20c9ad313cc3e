// Stand-in for the player SDK: the engine's open options (decoder flags, DRM licence manager).
package com.telvinex.OSMPPlayer;

public class VOOSMPOpenParam {
    private int mDecoderType;
    private VOOSMPDrmLicenseManager mDrmLicMgr;

    public VOOSMPType.VO_OSMP_RETURN_CODE setDecoderType(int type) { mDecoderType = type; return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; }
    public int getDecoderType() { return mDecoderType; }
    public VOOSMPType.VO_OSMP_RETURN_CODE setDrmLicenseManager(VOOSMPDrmLicenseManager manager) { mDrmLicMgr = manager; return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE; }
    public VOOSMPDrmLicenseManager getDrmLicenseManager() { return mDrmLicMgr; }
}
