package com.vallenex.m11.client.sdk.connector.ktor

/**
 * Kept false, so debug() never prints and its message lambda is never evaluated.
 */
private const val LOCAL_DEBUG = false
private inline fun debug(block: () -> String) {
	if (LOCAL_DEBUG) println("  KtorCache: ${block()}")
}
