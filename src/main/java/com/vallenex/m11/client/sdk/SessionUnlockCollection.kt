/*
 * Drops a collection's session lock and logs a warning when it was not held.
 */
package com.vallenex.m11.client.sdk

/*
 *  Unlock Session Collection name.
 */
internal fun Session.unlockCollection(collection: Any?, collections: Any?) {
    if (!sessionLocks.remove(collection)) Logger.w { "Session.run() collection $collections is already unlocked" }
}
