package com.vallenex.m11.client.sdk

/**
 * Retrieves data from a single source item by resolving its source definition.
 *
 * @param args Arguments to pass to source retrieval
 * @param sourceItem Source definition to resolve
 * @param bindings Configuration bindings
 * @param options Additional options for source retrieval
 *
 * @return Any - Collection data from the resolved source
 */
suspend fun M11Collection.getDataFromSourceItem(args: Any?, sourceItem: Any?, bindings: Any?, options: Map<String, Any?>): Any? =
    getDataFromSource(args, sourceItem, bindings, options)
