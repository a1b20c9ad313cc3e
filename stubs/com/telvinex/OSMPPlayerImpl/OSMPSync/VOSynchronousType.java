// Stand-in for the player SDK: the role of a player in multi-device synchronous playback.
package com.telvinex.OSMPPlayerImpl.OSMPSync;

public enum VOSynchronousType {
    NOSYNC, CLIENT, SERVER
}
