// Stand-in for the player SDK: one sample of a media chunk as the native engine reports it.
package com.telvinex.OSMPUtils;

public interface voOSChunkSample {
    int getPeriodSequenceNumber();
    long getChunkStartTime();
    long getSampleTime();
}
