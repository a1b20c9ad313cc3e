/*
 * Clears the provider's deferred init value, then calls cancelReconnect on it.
 */
package com.vallenex.m11.client.sdk.providers

internal fun clearDeferInit(
  provider: SocketProvider,
  error: Throwable?
) {
  provider._deferInit.value = null
  provider.cancelReconnect()
}
