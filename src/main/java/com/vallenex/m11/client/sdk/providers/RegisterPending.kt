/*
 * Stores the deferred under its id, replacing any earlier entry with that id.
 */
package com.vallenex.m11.client.sdk.providers

private fun SocketProvider.registerPending(id: String, deferred: DeferredTask<Any?>) {
    pending[id] = deferred
}
