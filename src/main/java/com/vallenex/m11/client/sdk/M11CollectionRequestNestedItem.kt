package com.vallenex.m11.client.sdk

/**
 * Requests a nested collection for a single item by attaching item data to the request.
 *
 * @param opts Options for the nested collection request
 * @param item Item data to pass to the nested collection request
 *
 * @return Any - Nested collection data for the item
 */
suspend fun M11Collection.requestNestedItem(opts: Map<String, Any?>?, item: Any?): Any? =
    requestCollection(emptyMap(), (opts ?: emptyMap()).toMutableMap().also { it["data"] = item})
