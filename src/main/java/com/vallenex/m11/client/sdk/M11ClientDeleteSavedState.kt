package com.vallenex.m11.client.sdk

    /**
     * Delete the stored SDK configuration and internal state.
     */
    internal suspend fun deleteSavedState() {
        // The returned store is dropped; only the key removal matters here.
        M11Client.deleteSavedStateSuspend()
    }
