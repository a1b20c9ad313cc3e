// Stand-in for the player SDK: a PCM buffer handed to the app's listener.
package com.telvinex.OSMPPlayerImpl;

class VOOSMPPCMBufferImpl {
    final int mTimestamp;
    final byte[] mBuffer;

    VOOSMPPCMBufferImpl(int timestamp, int size, byte[] buffer) {
        mTimestamp = timestamp;
        mBuffer = buffer;
    }
}
