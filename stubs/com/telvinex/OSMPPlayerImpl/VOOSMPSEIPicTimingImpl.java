// Stand-in for the player SDK: SEI picture timing handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIPicTiming;

class VOOSMPSEIPicTimingImpl {
    final int[] mValues;

    VOOSMPSEIPicTimingImpl(voOSSEIPicTiming timing) {
        mValues = timing.getValues();
    }
}
