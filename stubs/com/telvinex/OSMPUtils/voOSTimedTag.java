// Stand-in for the player SDK: a timed metadata tag from the stream.
package com.telvinex.OSMPUtils;

public interface voOSTimedTag {
    long TimeStamp();
    byte[] Data();
}
