// Stand-in for the player SDK: told when the engine has a new analytics export packet.
package com.telvinex.OSMPPlayer;

public interface VOOSMPAnalyticsExportListener {
    void onVOAnalyticsEvent();
}
