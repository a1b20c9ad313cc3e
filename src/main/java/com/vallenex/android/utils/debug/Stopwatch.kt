/*
 * Measures elapsed milliseconds with SystemClock.elapsedRealtime, which keeps counting through
 * device sleep and ignores wall-clock changes. start and stop must alternate, and calling either
 * out of turn throws IllegalStateException. Logging through ItvLog happens only when enableLog is
 * true.
 */
package com.vallenex.android.utils.debug

import android.os.SystemClock
import com.vallenex.android.utils.ItvLog

class Stopwatch @JvmOverloads constructor(val tag: String, val enableLog: Boolean = false) {
    var isRunning: Boolean = false
        private set
    private var startTime: Long = 0L
    private var stopTime: Long = 0L

    fun start() {
        if (isRunning) {
            throw IllegalStateException("Trying to start an already running Stopwatch: $tag")
        }
        startTime = SystemClock.elapsedRealtime()
        isRunning = true

        if (enableLog) {
            ItvLog.i(TAG, "Stopwatch started $tag")
        }
    }

    fun stop(): Long {
        if (!isRunning) {
            throw IllegalStateException("Trying to stop non-running Stopwatch: $tag")
        }
        stopTime = SystemClock.elapsedRealtime()
        isRunning = false

        val l = getElapsedTime()
        if (enableLog) {
            ItvLog.i(TAG, "Stopwatch stopped $tag, elapsed time: $l ms")
        }

        return l
    }

    /**
     * While running, this measures up to now; after stop it stays fixed, so a start at 1000 and a
     * stop at 1250 give 250. Before any start, both stamps are 0, which gives 0.
     */
    fun getElapsedTime(): Long = (if (isRunning) SystemClock.elapsedRealtime() else stopTime) - startTime

    companion object {
        private const val TAG = "Stopwatch"

        @JvmStatic
        @JvmOverloads
        fun start(tag: String, enableLog: Boolean = false): Stopwatch = Stopwatch(tag, enableLog).also { it.start() }

        @JvmStatic
        fun <T> watch(tag: String, block: () -> T): T {
            val stopwatch = start(tag)
            return block().also { stopwatch.stop() }
        }
    }
}
