/*
 * Suspends for the given milliseconds (no wait if zero or negative), then calls connect with
 * defaults.
 */
package com.vallenex.m11.client.sdk.providers

import kotlinx.coroutines.delay

internal suspend fun reconnectAfterDelay(provider: SocketProvider, delayMillis: Long) = with(provider) {
  delay(delayMillis)
  connect()
}
