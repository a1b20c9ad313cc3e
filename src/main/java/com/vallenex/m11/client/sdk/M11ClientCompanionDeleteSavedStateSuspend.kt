/*
 * Removes the saved SDK configuration and state entries from the session file store held by
 * StorageBase, then returns that same store to the caller.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.storage.FileStorage
import com.vallenex.m11.client.sdk.storage.StorageBase

    /**
     * Delete the stored SDK configuration and internal state.
     */
    internal suspend fun M11Client.Companion.deleteSavedStateSuspend(): FileStorage {
        val sessionFileStore = StorageBase.sessionFileStore
        sessionFileStore.unset("__hibernate_m11_sdk_config__")
        sessionFileStore.unset("__hibernate_m11_sdk_state__")
        return sessionFileStore
    }
