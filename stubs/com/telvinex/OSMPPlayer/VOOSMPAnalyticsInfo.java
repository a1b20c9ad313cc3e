// Stand-in for the player SDK: analytics figures (the app only declares a field of this type).
package com.telvinex.OSMPPlayer;

public interface VOOSMPAnalyticsInfo {
}
