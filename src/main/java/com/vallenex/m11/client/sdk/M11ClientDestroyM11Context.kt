/*
 * Destroys an M11Context, passing on whether its saved package is deleted, and then logs that
 * teardown ended.
 */
package com.vallenex.m11.client.sdk

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

    suspend fun destroyM11Context(
        m11: M11Context,
        deleteSavedPackage: Boolean
    ) {
        // NonCancellable keeps destroy running even if the caller is cancelled.
        withContext(NonCancellable) {
            m11.destroy(deleteSavedPackage)
        }
        Logger.info("destroyM11Context() -> end")
    }
