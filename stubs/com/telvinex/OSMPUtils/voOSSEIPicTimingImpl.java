// Stand-in for the player SDK: SEI picture timing values, as the native engine passes them in an int array.
package com.telvinex.OSMPUtils;

public class voOSSEIPicTimingImpl implements voOSSEIPicTiming {
    private final int[] mValues;

    private voOSSEIPicTimingImpl(int[] values) { mValues = values; }

    public static voOSSEIPicTiming parse(int[] values) {
        return new voOSSEIPicTimingImpl(values == null ? new int[0] : values.clone());
    }

    @Override public int[] getValues() { return mValues; }
}
