/*
 * Declares how an HttpClient is built from a ping interval and config block, plus random
 * identifier strings.
 */
package com.vallenex.m11.client.sdk.connector.ktor

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import kotlin.time.Duration

interface HttpClientFactory {
	fun createHttpClient(pingInterval: Duration, block: HttpClientConfig<*>.() -> Unit): HttpClient
	fun randomUUID() : String
}
