package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.storage.Storage

private const val LOCAL_DEBUG = false

/*
 *  Debug output hook, a no-op.
 */
private fun debug(message: () -> String) {}

/**
 * The identities argument is accepted but not stored.
 */
internal class Session(m11Context: M11Context, storageName: String, identities: Identities) {
    val m11Context: M11Context = m11Context

    /**
     * Each session owns one storage, named by storageName.
     */
    internal val _storage = Storage(storageName)

    /*
     *  Collections currently locked by this session.
     */
    internal var sessionLocks = mutableSetOf<String>()
}
