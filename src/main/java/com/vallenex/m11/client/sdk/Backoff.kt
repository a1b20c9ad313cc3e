/*
 * Computes retry delays that grow as min times factor to the power of the attempt count,
 * optionally jittered and capped at max. Each duration() call advances the attempt counter, and
 * reset() starts the sequence over.
 */
package com.vallenex.m11.client.sdk

import kotlin.math.floor
import kotlin.math.pow
import kotlin.random.Random

class Backoff(
        min: Long = 100,
        max: Long = 10_000,
        val factor: Double = DEFAULT_FACTOR,
        jitter: Double = 0.0
) {

    companion object {
        const val MAX_RETRIES = 10
        const val DEFAULT_FACTOR = 2.0
    }

    var attempts: Int = 0
    private var min: Long = 100
    private var max: Long = 0
    private var jitter: Double = 0.0

    init {
        this.min = min
        this.max = max
        // Jitter outside the open range 0 to 1 turns jitter off instead of being rejected.
        this.jitter = if (jitter > 0 && jitter < 1) jitter else 0.0
    }

    fun duration(): Long {
        // The post-increment means the first call uses exponent 0, so the defaults give 100, 200,
        // 400 and so on until capped at 10000.
        var ms = min * factor.pow(attempts++)
        if (jitter > 0) {
            val rand = Random.nextDouble(0.0, 1.0)
            val deviation = floor(jitter * rand * ms)
            if (floor(rand * 10).toInt() % 2 == 0) {
                ms -= deviation
            } else {
                ms += deviation
            }
        }
        return minOf(ms.toLong(), max).also {
            Logger.v { "attempt number $attempts, retry in $it" }
        }
    }

    fun reset() {
        attempts = 0
        Logger.v { "resetting attempts counter" }
    }

    fun setMin(min: Long) {
        this.min = min
    }

    fun setMax(max: Long) {
        this.max = max
    }

    fun setJitter(jitter: Double) {
        this.jitter = jitter
    }
}
