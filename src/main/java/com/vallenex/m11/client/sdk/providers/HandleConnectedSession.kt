/*
 * Runs one WebSocket session: stores it as current, starts open handling and outgoing messages,
 * awaits the close reason, then reports the close.
 */
package com.vallenex.m11.client.sdk.providers

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.websocket.CloseReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun SocketProvider.handleConnectedSession(
    session: DefaultClientWebSocketSession,
    options: Map<String, Any?>
) {
    ws.value = session

    var outputMessagesHandler: Job? = null
    // Skips open handling if the close reason has already completed.
    if (session.closeReason.isActive)  {
        m11Context.launchWith {
            handleOnOpen(options)
        }
        outputMessagesHandler = session.launch {
            session.outputMessages()
        }
    }

    val closeReason: CloseReason? = try {
        session.closeReason.await()
    } catch (e: Throwable) {
        // A failed wait is reported as an error, and the close reason stays null.
        handleOnError(e)
        null
    }

    // Stops outgoing messages before the close is reported.
    outputMessagesHandler?.cancelAndJoin()

    // Only report the close if no newer session has replaced this one.
    if (ws.value == session) {
        withContext(m11Context.scope.coroutineContext) {
            handleOnClose(closeReason, options)
        }
    }
}
