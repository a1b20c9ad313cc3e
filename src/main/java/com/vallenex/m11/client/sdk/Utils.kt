package com.vallenex.m11.client.sdk

/*
 *  Get correlation id.
 */
private var cid = 0
/**
 * The counter is shared by all prefixes and is not synchronized, so ids are unique only on one
 * thread.
 */
internal fun getCorrelationId(prefix: String) = "$prefix:${++cid}"
