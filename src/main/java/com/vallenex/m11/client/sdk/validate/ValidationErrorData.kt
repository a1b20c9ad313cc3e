package com.vallenex.m11.client.sdk.validate

/**
 * Details of a validation error
 */
data class ValidationErrorData(
    val data:Any?,
    val path: String,
    val keyword: String,
    val params: Map<String, Any?>
)
