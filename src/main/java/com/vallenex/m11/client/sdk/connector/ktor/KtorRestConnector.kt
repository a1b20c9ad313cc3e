/*
 * Wraps one Ktor HttpClient, which the shared httpClientFactory builds on the OkHttp engine when
 * the connector is constructed. Every request reuses that client. The init block installs
 * timeouts, redirects, optional caching, cookies and debug-only logging, and then applies the
 * caller's block. get builds a GET request, while request sends a builder the caller has prepared.
 * Both run through an HttpStatement on the same client until close releases it.
 */
package com.vallenex.m11.client.sdk.connector.ktor

import android.os.Looper
import com.vallenex.m11.client.sdk.storage.PermanentStore
import com.vallenex.m11.client.sdk.storage.StorageBase
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpRedirect
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.cache.HttpCache
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class KtorRestConnector(pingInterval: Duration = 0.toDuration(DurationUnit.MILLISECONDS),
                        enableHttpCache: Boolean = false,
                        block: (HttpClientConfig<*>.() -> Unit)? = null) {

	val client: HttpClient

	init {
		client = httpClientFactory.createHttpClient(pingInterval) {
			install(HttpTimeout)
			// With expectSuccess, a final status of 300 or above makes execute throw rather than
			// return a response.
			expectSuccess = true
			install(HttpRedirect) {
				// False lets redirects be followed for any method, not only GET and HEAD.
				checkHttpMethod = false
			}

			if (enableHttpCache) {
				install(HttpCache) {
					// Without PermanentStore the cache keeps its default storage; with it, private
					// and public entries go to separate stores.
					if (PermanentStore.available) {
						privateStorage(StorageBase.privateHttpCacheStorage)
						publicStorage(StorageBase.publicHttpCacheStorage)
					}
				}
			}
			install(HttpCookies)

			if (ottPlatformUtils.isDebugBuild()) {
				install(Logging) {
					level = LogLevel.ALL
				}
			}
			// Runs last, so the caller's settings replace any made above.
			block?.invoke(this)
		}
	}

	suspend fun get(url: String): HttpResponse {
		val httpRequest = HttpRequestBuilder()
		httpRequest.url(url)
		httpRequest.method = HttpMethod.Get

		val httpStatement = HttpStatement(httpRequest, client)
		return httpStatement.execute()
	}

	suspend fun request(httpRequest: HttpRequestBuilder): HttpResponse {
		val httpMethod = httpRequest.method
		// Only DELETE, POST and PUT get these headers, which ask the server not to keep the
		// connection open and to answer in JSON.
		if (HttpMethod.Delete == httpMethod || HttpMethod.Post == httpMethod || HttpMethod.Put == httpMethod) {
			httpRequest.header("Connection", "close")
			httpRequest.header("Accept", "application/json; charset=UTF-8")
		}

		val httpStatement = HttpStatement(httpRequest, client)
		return httpStatement.execute()
	}

	fun close() {
		client.close()
	}

	fun randomUUID(): String {
		return httpClientFactory.randomUUID()
	}

}

val httpClientFactory = object : HttpClientFactory {
	override fun createHttpClient(pingInterval: Duration, block: HttpClientConfig<*>.() -> Unit): HttpClient {
		return HttpClient(OkHttp) {
			// The engine settings below are applied after the caller's block.
			block()
			engine {
				config {
					retryOnConnectionFailure(true)
					// Truncates toward zero, so 30 seconds gives 30000 while a zero or
					// sub-millisecond interval gives 0 and sets no ping.
					val pingMillis = pingInterval.inWholeMilliseconds
					if (pingMillis > 0) {
						pingInterval(pingMillis, TimeUnit.MILLISECONDS)
					}
				}
			}
		}
	}

	override fun randomUUID(): String {
		return java.util.UUID.randomUUID().toString()
	}
}

val ottPlatformUtils = object : OTTPlatformUtils {
	// Nothing in the shown code sets this, so Logging is never installed.
	private var isDebugBuild = false

	override fun isMainThread(): Boolean {
		// A thread without a Looper yields null here, which makes the result false.
		return Looper.myLooper() == Looper.getMainLooper()
	}

	override fun threadName(): String {
		return Thread.currentThread().name
	}

	override fun isDebugBuild(): Boolean {
		return isDebugBuild
	}

	override val supportWebSockets: Boolean = true

	suspend fun printThread(msg: String) {
	}
}

/**
 * Check if object is frozen in Kotlin/Native.
 * WARNING: Always returns false in JVM.
 */
@Suppress("UNUSED_PARAMETER")
fun Any.isFrozenNative() = false

/**
 * Gives this overload a JVM name distinct from the extension, since both would otherwise compile
 * to the same static signature.
 */
@JvmName("isFrozenNativeOf")
fun isFrozenNative(value: Any) = value.isFrozenNative()
