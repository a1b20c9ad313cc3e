// Stand-in for the player SDK: SEI picture timing values from the native engine.
package com.telvinex.OSMPUtils;

public interface voOSSEIPicTiming {
    int[] getValues();
}
