/*
 * Holds per-request headers and a timeout, passed on under "requestOptions".
 */
package com.vallenex.m11.client.sdk

data class RequestOptions(
    val headers: Map<String, String>? = null,
    val timeout: Long? = null
) {
    internal fun asOptionsMap(): Map<String, Any?> = mapOf("requestOptions" to this)
}
