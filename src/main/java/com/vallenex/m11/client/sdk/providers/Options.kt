/*
 * Groups connection, live-ping and retry settings; host and baseUrl are state flows that can be
 * observed and updated, while protocol is a plain mutable field.
 */
package com.vallenex.m11.client.sdk.providers

import kotlinx.coroutines.flow.MutableStateFlow

data class Options(
    // Connection
    val timeout: Double,
    val rememberRedirects: Boolean,
    val host: MutableStateFlow<String?> = MutableStateFlow(null),
    val baseUrl: MutableStateFlow<String?> = MutableStateFlow(null),
    var protocol: String? = null,

    // Live
    val pingInterval: Long,

    // Retry/Backoff
    val backoff: Map<String, Any?>,
)
