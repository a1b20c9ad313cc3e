package com.vallenex.m11.client.sdk

/**
 * Requests nested data for a source item using the nested request definition.
 *
 * @param sourceItem Source item to resolve and use for nested request
 * @param nested Nested collection or definition
 * @param opts Options for the nested request
 *
 * @return Any - Nested collection data
 */
suspend fun M11Collection.requestNestedFromSourceItem(sourceItem: Any?, nested: Any?, opts: Map<String, Any?>?): Any? =
    requestNestedAsync(sourceItem, nested, opts)
