// Stand-in for the player SDK: analytics filter settings (the app only creates one).
package com.telvinex.OSMPPlayer;

public class VOOSMPAnalyticsFilter {
}
