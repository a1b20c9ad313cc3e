/*
 * Suspends until both jobs from launchClearAll finish, since coroutineScope awaits its children.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope

internal suspend fun Session.clearAllCoroutines(persisted: Map<String, Boolean>): Job = coroutineScope {
    launchClearAll(this, persisted)
}
