/*
 * Extension entry point passing a restore's phases, key, options and locks directly to
 * Session.launchRestore.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.CompletableDeferred

/*
 *  Launch the Session restore.
 */
internal suspend fun Session.restoreLaunch(phases: Any, keys: String, options: Map<String, Any>, wait: CompletableDeferred<Any?>, originLock: CompletableDeferred<Any?>) {
    launchRestore(phases, keys, options, wait, originLock)
}
