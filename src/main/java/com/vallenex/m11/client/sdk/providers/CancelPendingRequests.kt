/*
 * Cancels every non-null pending request with a CancellationException, then empties the pending
 * map.
 */
package com.vallenex.m11.client.sdk.providers

import java.util.concurrent.CancellationException

private fun SocketProvider.cancelPendingRequests() {
    pending.values.forEach {
        it?.cancel(CancellationException("canceled from pending requests"))
    }
    pending.clear()
}
