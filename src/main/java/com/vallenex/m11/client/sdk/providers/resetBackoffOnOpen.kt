/*
 * Resets the provider's backoff state through its reset method.
 */
package com.vallenex.m11.client.sdk.providers

internal suspend fun resetBackoffOnOpen(provider: SocketProvider) {
  provider.backoff.reset()
}
