/*
 * Starts a provider connection with the given args, passing false as connect's first flag.
 */
package com.vallenex.m11.client.sdk.providers

internal suspend fun connectOnInitialize(
  provider: SocketProvider,
  args: Map<String, Any>
) = provider.connect(false, args)
