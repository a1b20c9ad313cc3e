// Stand-in for the player SDK: session data items handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import java.util.List;

class VOOSMPSessionDataImpl {
    final List<String[]> mItems;

    VOOSMPSessionDataImpl(List<String[]> items) { mItems = items; }
}
