/*
 * Cancels each non-null timer with a CancellationException, then empties the timers map.
 */
package com.vallenex.m11.client.sdk.providers

import java.util.concurrent.CancellationException

private fun SocketProvider.clearTimers() {
    timers.values.forEach {
        it?.cancel(CancellationException("canceled from pending requests"))
    }
    timers.clear()
}
