/*
 * Hands a received WebSocket frame to the provider's handleOnMessage.
 */
package com.vallenex.m11.client.sdk.providers

import io.ktor.websocket.Frame

internal suspend fun forwardMessage(provider: SocketProvider, payload: Frame) = with(provider) {
  handleOnMessage(payload)
}
