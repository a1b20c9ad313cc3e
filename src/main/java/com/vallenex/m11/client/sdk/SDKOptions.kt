package com.vallenex.m11.client.sdk

/**
 * Configure the M11SDK
 */
data class SDKOptions (
    /**
     * Override the M11ClientInfo device values.
     */
    val device : Map<String,Any?>? = null,
    /**
     * Override the M11ClientInfo state values.
     */
    val state : Map<String,Any?>? = null,
    val configOptions: SDKConfigOptions? = null,
    val extraConfigOptions : SDKConfigOptions? = null,
    /**
     * Additional options to include on all requests.
     */
    val requestOptions : RequestOptions? = null,
    /**
     * Callback function to override HTTP request options on a per-request basis.
     */
    val requestOptionsHandler : ((RequestContext) -> RequestOptions)? = null,
    /**
     * Emits common SDKEvent unauthorized event when request returns 401.
     */
    val emitUnauthorized : Boolean? = null
)
