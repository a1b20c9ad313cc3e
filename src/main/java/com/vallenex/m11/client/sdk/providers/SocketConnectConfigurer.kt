/*
 * Configures the GET request that opens the socket: it sets the URL, puts the token and protocol
 * in the WebSocket protocol header, and applies any timeout from the provider's request options.
 */
package com.vallenex.m11.client.sdk.providers

import com.vallenex.m11.client.sdk.RequestOptions
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Url

private class SocketConnectConfigurer private constructor(
    private val url: Url,
    private val token: Any?,
    private val protocol: String,
    private val provider: SocketProvider,
    private val options: Map<String, Any?>,
) : (HttpRequestBuilder) -> Unit {
    override fun invoke(builder: HttpRequestBuilder): Unit = with(builder) {
        method = HttpMethod.Get
        url(this@SocketConnectConfigurer.url)
        // The token comes first, separated from the protocol by a comma.
        header(HttpHeaders.SecWebSocketProtocol, "$token, $protocol")
        val requestOptions: RequestOptions? = provider.buildRequestOptions(emptyMap(), this@SocketConnectConfigurer.options)
        // No timeout is applied when the options or their timeout are null.
        requestOptions?.timeout?.let {
            oneTimeout(builder, it)
        }
    }
}
