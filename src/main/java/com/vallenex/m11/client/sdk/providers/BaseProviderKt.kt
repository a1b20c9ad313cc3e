/*
 * Picks the provider class for a service from its definition's "connector" value, and applies a
 * single timeout to Ktor HTTP requests.
 */
@file:JvmName("BaseProviderKt")

package com.vallenex.m11.client.sdk.providers

import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.validate.DefinitionError

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

/**
 * Any connector other than "socket", "rest" or "local", including a missing one, raises a
 * definition error.
 */
fun providerFactory(service: M11Service, config: Map<String, Any?>): BaseProvider {
  return when (val connector = service.definition["connector"]) {
    "socket" -> SocketProvider(service, config)
    "rest" -> RestProvider(service, config)
    "local" -> LocalProvider(service, config)
    else -> DefinitionError.throwDefinition("Unknown service connector: $connector", "service")
  }
}

@JvmName("oneTimeoutOf")
fun oneTimeout(request: HttpRequestBuilder, timeoutMs: Long?) = request.oneTimeout(timeoutMs)

fun HttpRequestBuilder.oneTimeout(timeoutMs: Long?) {
  // The same value bounds the whole request and connecting, while socket inactivity is left
  // effectively unlimited.
  this.timeout { requestTimeoutMillis = timeoutMs; connectTimeoutMillis = timeoutMs; socketTimeoutMillis = Long.MAX_VALUE }
}
