/*
 * Copies the provider's ping interval option into the Ktor WebSockets plugin config.
 */
package com.vallenex.m11.client.sdk.providers

import io.ktor.client.plugins.websocket.WebSockets

internal fun WebSockets.Config.configurePingInterval(provider: SocketProvider) {
  pingInterval = provider.options.pingInterval
}
