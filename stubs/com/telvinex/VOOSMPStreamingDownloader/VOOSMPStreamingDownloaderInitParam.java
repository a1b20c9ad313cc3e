// Stand-in for the player SDK: the streaming downloader's init options.
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;

public class VOOSMPStreamingDownloaderInitParam {
    private Object mContext;
    private String mLibraryPath;
    private VOOSMPDrmLicenseManager mDrmLicMgr;

    public void setContext(Object context) { mContext = context; }
    public Object getContext() { return mContext; }
    public void setLibraryPath(String path) { mLibraryPath = path; }
    public String getLibraryPath() { return mLibraryPath; }
    public void setDrmLicenseManager(VOOSMPDrmLicenseManager manager) { mDrmLicMgr = manager; }
    public VOOSMPDrmLicenseManager getDrmLicenseManager() { return mDrmLicMgr; }
}
