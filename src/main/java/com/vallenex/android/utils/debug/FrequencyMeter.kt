package com.vallenex.android.utils.debug

/**
 * Counts ticks since the last reset and reports them as ticks per second.
 */
class FrequencyMeter(
    val durationResetThreshold: Long,
    val counterResetThreashold: Long
) {
    private var measureBeginTimestamp: Long = System.currentTimeMillis()
    private var tickCounter: Long = 0

    fun tick() {
        tickCounter++
    }

    fun getTickCount(): Long = tickCounter

    fun getFrequency(): Float {
        val curTimestamp: Long = System.currentTimeMillis()
        val ticks: Long = tickCounter
        val duration: Long = curTimestamp - measureBeginTimestamp

        // Starts a new measurement window once both thresholds are exceeded;
        // the value returned still covers the window that just ended.
        if (duration > durationResetThreshold && ticks > counterResetThreashold) {
            reset()
        }

        // Integer ticks are scaled to per-second before the float division, e.g. 50 ticks over
        // 2000 ms gives 25.0. A zero duration yields Infinity, or NaN when there are also no
        // ticks.
        return ticks * 1000f / duration
    }

    fun reset() {
        tickCounter = 0
        measureBeginTimestamp = System.currentTimeMillis()
    }
}
