package com.vallenex.m11.client.sdk

/**
 * Retrieves data from the left side source of a join definition.
 *
 * @param args Arguments to pass to source retrieval
 * @param definition Join definition containing left source
 * @param bindings Configuration bindings
 * @param options Additional options for source retrieval
 *
 * @return Any - Collection data from the left side source
 */
suspend fun M11Collection.getDataFromJoinLeft(args: Any?, definition: Map<String, Any?>, bindings: Any?, options: Map<String, Any?>): Any? =
    getDataFromSource(args, definition["left"], bindings, options)
