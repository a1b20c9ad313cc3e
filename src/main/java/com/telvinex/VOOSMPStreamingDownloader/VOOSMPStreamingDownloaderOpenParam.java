/*
 * Holds the options for opening a streaming download: a DRM license manager, a download directory
 * and an external subtitle URL. Each setter stores its argument as given, null included, with no
 * validation, and always returns VO_OSMP_ERR_NONE; each getter returns the last value set, or null
 * if none was set.
 */
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPStreamingDownloaderOpenParam
{
    private VOOSMPDrmLicenseManager mDrmLicMgr;
    private String mDownloadDir = null;
    private String mSubtitleURL = null;

    public VOOSMPDrmLicenseManager getDrmLicenseManager() {
        return mDrmLicMgr;
    }

    public String getDownloadDir() {
        return mDownloadDir;
    }

    public String getSubtitleURL() {
        return mSubtitleURL;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setDrmLicenseManager (VOOSMPDrmLicenseManager manager) {
        mDrmLicMgr = manager;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setDownloadDir (String dir) {
        mDownloadDir = dir;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setExternalSubtitleURL (String url) {
        mSubtitleURL = url;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
