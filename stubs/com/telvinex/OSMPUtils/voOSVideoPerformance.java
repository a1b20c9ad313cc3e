// Stand-in for the player SDK: the video performance query sent to the native engine.
package com.telvinex.OSMPUtils;

public class voOSVideoPerformance {
    private final int[] mValues;

    public voOSVideoPerformance(int lastTime, int sourceTimeNum, int codecTimeNum, int renderTimeNum, int jitterNum, int cpuLoad) {
        mValues = new int[]{lastTime, sourceTimeNum, codecTimeNum, renderTimeNum, jitterNum, cpuLoad};
    }

    public int LastTime() { return mValues[0]; }
    public int SourceTimeNum() { return mValues[1]; }
    public int CodecTimeNum() { return mValues[2]; }
    public int RenderTimeNum() { return mValues[3]; }
    public int JitterNum() { return mValues[4]; }
    public int CPULoad() { return mValues[5]; }
}
