/*
 * Looks up a pending task by id in the shared map, giving null when none is registered.
 */
package com.vallenex.m11.client.sdk.providers

internal suspend fun pendingTaskFor(id: String): DeferredTask<Any?>? = pending[id]
