/*
 * Caches selected service responses under a string key built from a namespace, a name and, for
 * getPage calls, an id parameter. Each response is held in a concurrent in-memory map and mirrored
 * as a serialized text file in a subdirectory of the app's external cache. put fills both layers.
 * get reads memory first, falls back to the file, and puts a file hit back into memory. A
 * companion object adds offline-error detection and a lazily created shared SharedPreferences
 * store for integer values.
 */
package com.vallenex.android.offline

import android.content.Context
import android.content.SharedPreferences

import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.SharedUtils
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.m11.client.sdk.Serializer

import io.ktor.util.collections.ConcurrentMap

import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.Callable

/**
 * Keeps selected service responses in memory and in a persistent cache directory.
 */

@Suppress("FunctionName", "UNCHECKED_CAST")
class OfflineResponseCache2(appContext: Context) {
    /**
     * Memory layer keyed by getKey: put and get fill it, and only clearCache empties it.
     */
    private val responseMap = ConcurrentMap<String, Any?>()
    /**
     * Stays null when the device has no external cache directory or the subdirectory cannot be
     * created, and put then writes to memory only.
     */
    private var cacheDir: File? = null

    init {
        val externalCacheDir = appContext.externalCacheDir
        if (externalCacheDir != null) {
            cacheDir = File(externalCacheDir, OFFLINE_DIR_NAME)
            ItvLog.d(TAG, "cacheDir=" + cacheDir)

            if (cacheDir?.exists() == false) {
                // A false result means the directory is still missing, so disk caching is switched
                // off instead of attempting writes into it.
                if (cacheDir?.mkdirs() == false) {
                    ItvLog.d(TAG, "Cannot create cache directory !!!")
                    cacheDir = null
                }
            }
        }
    }

    /**
     * A key already in memory is never replaced, so a second put for the same key keeps the first
     * value. The key must be listed in CACHE_RESPONSE_KEYS unless forcePut is true. Any exception
     * from serialization or the file write is printed and swallowed, and the memory entry set just
     * before it remains.
     */
    fun put(
        namespace: String,
        name: String,
        params: Map<String, Any?>?,
        data: Any?,
        forcePut: Boolean = false
    ) {
        val key = getKey(namespace, name, params)
        if (!responseMap.containsKey(key)) {
            // We should cache only particular requests !
            if (CACHE_RESPONSE_KEYS.contains(key) || forcePut) {
                try {
                    responseMap[key] = data
                    val s = Serializer.serialize(data)
                    // The file is named by the key itself, so a later get with the same namespace,
                    // name and id finds it even in a new process.
                    cacheDir?.let { File(it, key).writeText(s) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns the memory entry when present. Otherwise it deserializes the file named by the key
     * and stores the result in memory before returning it, or returns null when neither exists.
     */
    fun get(namespace: String, name: String, params: Map<String, Any?>?): Any? {
        val key = getKey(namespace, name, params)
        if (responseMap.containsKey(key)) {
            return responseMap[key]
        } else {
            val file = File(cacheDir, key)
            if (file.exists()) {
                val s = file.readText()
                val o = Serializer.deserialize<Any>(s)
                responseMap[key] = o
                return o
            }
        }
        return null
    }

    /**
     * For example, namespace "client" with name "accounts" gives "client_accounts". For getPage
     * with params, the id is appended after replacing slashes: id "home/tv" in namespace
     * "edge-cache" gives "edge-cache_getPage_home_tv", which is a single file name inside
     * cacheDir. A missing id or null params adds no suffix.
     */
    private fun getKey(
        namespace: String,
        name: String,
        params: Map<String, Any?>? = null
    ): String {
        val suffix = if (isGetPage(name) && params != null) {
            ((params["id"])?.toString() ?: "")
                .replace("/", "_")
        } else {
            ""
        }
        return namespace + "_" + name + if (suffix.isNotEmpty()) "_$suffix" else suffix
    }

    /**
     * Empties memory and deletes each entry listed in cacheDir, and prints and swallows any error.
     */
    private fun clearCache() {
        try {
            ItvLog.d(TAG, "clearCache - will delete all cached response files")
            responseMap.clear()
            cacheDir?.listFiles()?.forEach { it.delete() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs clearCache on the given pipeline at MEDIUM priority; the Callable returns null because
     * only the side effect matters.
     */
    fun clearCacheAsync(pipeline: Pipeline) {
        pipeline.submit(Pipeline.Task(Callable<Any?> {
            clearCache()
            null
        }, Pipeline.Priority.MEDIUM))
    }

    /**
     * Returns true only for a network failure while the device reports no connection, which tells
     * the caller to fall back to cached data.
     */
    fun tryOfflineCacheWhenError( context: Context, err: Throwable? ):Boolean
    {
        return isOfflineError(context, err);
    }

    companion object {
        const val TAG = "OfflineResponseCache2"
        const val OFFLINE_DIR_NAME = "offline_response2"
        const val PREF_KEY_API_LEVEL = "api_level"

        private var sharedPreferences: SharedPreferences? = null

        // ########################################################################################
        //  STATIC FUNCTIONS
        // ########################################################################################

        fun isGetPage(name: String): Boolean {
            return "getPage" == name
        }

        /**
         * Both conditions must hold. A DNS or connect failure while the device reports a
         * connection returns false, and so does a null err.
         */
        fun isOfflineError(context: Context, err: Throwable?): Boolean {
            return (err is UnknownHostException || err is ConnectException) && !SharedUtils.isConnectedToInternet(context)
        }

        /**
         * The first call creates the preferences file named TAG and keeps it for every later call
         * and instance, whichever context is passed then.
         */
        private fun getPreferences(context: Context): SharedPreferences? {
            if (sharedPreferences == null) {
                synchronized(OfflineResponseCache2::class.java) {
                    sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                }
            }
            return sharedPreferences
        }

        fun put(context: Context, key: String, value: Int) {
            getPreferences(context)?.edit()?.putInt(key, value)
                ?.apply()
        }

        /**
         * Returns -1 when the key is absent or no preferences could be obtained.
         */
        fun get(context: Context, key: String): Int {
            return getPreferences(context)?.getInt(key, -1) ?: -1
        }

        /**
         * Whitelist of full keys as built by getKey. No entry carries a getPage id suffix, so page
         * responses are stored only when put is called with forcePut.
         */
        val CACHE_RESPONSE_KEYS = listOf<String>(
            "client_accounts",
            "client_account",
            "client_device",
            "client_session",
            "client_customer",
            "content_root",
            "edge_filters",
            "epg_channels",
            "edge-cache_getConfigurablePages",
            "edge-cache_getExternalAppConfig",
            "edge-cache_getNavPanel",
            "favorites_labels",
            "edge-cache_getQualityLevels"
        )
    }
}
