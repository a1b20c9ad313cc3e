/*
 * Launches persisted-key clearing and saved-state deletion concurrently in scope, returning only
 * the deletion job.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun Session.launchClearAll(scope: CoroutineScope, persisted: Map<String, Boolean>): Job {
    scope.launch { clearPersisted(persisted) }
    return scope.launch { M11Client.deleteSavedStateSuspend() }
}
