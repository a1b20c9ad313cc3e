// Stand-in for the player SDK: the DRM licence manager interface the engine and the downloader are handed.
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.OnLicenseResponseListener;

import java.util.HashMap;

public interface VOOSMPDrmLicenseManager {
    VOOSMPType.VO_OSMP_RETURN_CODE addPreference(HashMap<String, Object> preference);
    HashMap<String, Object> getPreference();
    VOOSMPType.VO_OSMP_RETURN_CODE setOnResponseListener(OnLicenseResponseListener listener);
    VOOSMPType.VO_OSMP_RETURN_CODE setExtraHttpHeaders(HashMap<String, String> headers);
    String getVenderID();
    Object getContext();
}
