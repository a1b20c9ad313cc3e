// Stand-in for the player SDK: third-party DRM init data for the native engine.
package com.telvinex.OSMPPlayer;

public interface VOOSMPDRMInit {
    long getThirdPartyFunctionSet();
    byte[] getDRMInitData();
    long getDRMInitDataHandle();
}
