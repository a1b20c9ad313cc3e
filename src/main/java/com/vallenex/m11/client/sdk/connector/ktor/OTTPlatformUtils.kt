/*
 * Declares platform queries about threads, build type and WebSocket support.
 */
package com.vallenex.m11.client.sdk.connector.ktor

interface OTTPlatformUtils {
	fun isMainThread(): Boolean
	fun threadName(): String
	val supportWebSockets: Boolean
	fun isDebugBuild(): Boolean
}
