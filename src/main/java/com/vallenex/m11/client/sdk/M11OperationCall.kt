/*
 * Carries one operation invocation; a retry copies it with isRetry set and the running backoff.
 */
package com.vallenex.m11.client.sdk

data class M11OperationCall(
    val service: String,
    val operation: String,
    val args: Any?,
    val bindings: List<Any?>,
    val options: Map<String, Any?>,
    val isRetry: Boolean = false,
    val backoff: Backoff? = null,
)
