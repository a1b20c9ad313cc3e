/*
 * Shared in-memory registries keyed by string id, holding pending deferred tasks and their timer
 * jobs.
 */
package com.vallenex.m11.client.sdk.providers

import kotlinx.coroutines.Job

internal val pending: MutableMap<String, DeferredTask<Any?>> = mutableMapOf()

internal val timers: MutableMap<String, Job> = mutableMapOf()
