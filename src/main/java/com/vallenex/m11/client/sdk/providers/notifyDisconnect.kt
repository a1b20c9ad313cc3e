/*
 * Raises a "disconnect" event on the provider with the given info and args.
 */
package com.vallenex.m11.client.sdk.providers

internal suspend fun notifyDisconnect(
  provider: SocketProvider,
  info: Map<String, Any>,
  args: Map<String, Any>
) = provider.doOnEvent("disconnect", info, args)
