package com.vallenex.m11.client.sdk

private const val LOCAL_DEBUG = true

// Only touches the logger; the message itself is discarded.
private fun debug(message: () -> String) {
    // The lambda is never invoked, so building the message costs nothing here.
    Logger
}
