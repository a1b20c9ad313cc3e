/*
 * Keeps values in a process-wide HashMap held by a singleton, so entries last only while the
 * process runs; the raw get and set hooks read and write that map directly.
 */
package com.vallenex.m11.client.sdk.storage

object MemoryStore : StorageBase() {
    private val delegate = HashMap<String, Any?>()

    override suspend fun getRaw(key: String): Any? {
        return delegate[key]
    }

    override suspend fun setRaw(key: String, value: Any?) {
        delegate[key] = value
    }

    override suspend fun unset(key: String) {
        delegate.remove(key)
    }

    override fun clear() {
        delegate.clear()
    }

    override suspend fun contains(key: String): Boolean {
        return delegate.containsKey(key)
    }

    override suspend fun length(): Int {
        return delegate.size
    }
}
