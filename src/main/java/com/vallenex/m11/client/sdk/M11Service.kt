package com.vallenex.m11.client.sdk

/**
 * Kept false so debug messages are never built or printed; the lambda defers string building until
 * enabled.
 */
private const val LOCAL_DEBUG = false

@Suppress("SpellCheckingInspection", "UNUSED_PARAMETER")
private fun debug(message: ()->String) { if (LOCAL_DEBUG) { println(message()) }}

private const val DEFAULT_MAX_RETRY_ATTEMPTS = 3
