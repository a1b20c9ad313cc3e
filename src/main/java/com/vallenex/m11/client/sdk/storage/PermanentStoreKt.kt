package com.vallenex.m11.client.sdk.storage

/**
 * The store of persistent collections: [PermanentStore] once it is initialized, else [MemoryStore].
 */
val store: Storage get() = if (PermanentStore.available) PermanentStore else MemoryStore
