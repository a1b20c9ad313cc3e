/*
 * Builds expiring storage on a raw key-value store that subclasses supply: set wraps each value in
 * a map of data and exp, and get unwraps it and hides it once exp has passed. The companion shares
 * lazily made file and HTTP-cache stores and two IO coroutine scopes.
 */
package com.vallenex.m11.client.sdk.storage

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.IllegalStateError
import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.connector.ktor.HttpCache
import io.ktor.client.plugins.cache.storage.CacheStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A store of records {data, exp} kept through [getRaw]/[setRaw]; a record whose exp (milliseconds)
 * has passed reads as null.
 */
abstract class StorageBase : Storage {
    abstract suspend fun getRaw(key: String): Any?
    abstract suspend fun setRaw(key: String, value: Any?)

    override suspend fun get(key: String): Any? {
        // A missing key or a stored value that is not a map reads as null.
        val record = getRecord(key) as? Map<*, *> ?: return null
        val exp = Utils.toLong(record["exp"])
        // A null exp never expires; an exp equal to nowMillis already reads as null, since the
        // test is <=.
        return if (exp != null && exp <= DateUtils.nowMillis) null else record["data"]
    }

    override suspend fun set(key: String, value: Any?, exp: Long?) = setRaw(key, mapOf("data" to value, "exp" to exp))

    override suspend fun getRecord(key: String): Any? = getRaw(key)

    suspend fun remove(key: String) = unset(key)

    companion object {
        val sessionFileStore: FileStorage by lazy { FileStorage("m11_session") }

        /** Reads and deletes run in parallel; writes run one at a time. */
        val parallelScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // Parallelism 1 runs this scope's jobs one after another on the IO pool.
        val serialScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

        internal val privateHttpCacheStorage: CacheStorage by lazy { HttpCache("m11_http_cache_private") }
        internal val publicHttpCacheStorage: CacheStorage by lazy { HttpCache("m11_http_cache_public") }

        fun throwInit(): Nothing = throw IllegalStateError("PermanentStore is not initialized")

        fun logWarn(message: String) = Logger.w { message }
    }
}
