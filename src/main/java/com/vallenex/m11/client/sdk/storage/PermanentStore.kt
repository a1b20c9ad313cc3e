/*
 * Persists SDK data. Key-value calls forward to one SharedPreferencesStorage, while the file
 * helpers work on paths under the app's files or cache directory. initialize must run first,
 * because it sets those directories and the shared preferences that available checks. Files are
 * gzip-compressed: reads unzip them into a ByteReadChannel for a consumer, and writes go to a
 * temporary file that is then renamed over the target.
 */
package com.vallenex.m11.client.sdk.storage

import android.content.Context
import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Logger
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.copyTo
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import java.io.File
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object PermanentStore : Storage {
    private var filesDir: File? = null
    private var cacheDir: File? = null
    private val storage: SharedPreferencesStorage = SharedPreferencesStorage()
    override suspend fun get(key: String): Any? {
        return storage.get(key)
    }

    override suspend fun set(key: String, value: Any?, exp: Long?) {
        storage.set(key, value, exp)
    }

    override suspend fun contains(key: String): Boolean {
        return storage.contains(key)
    }

    override suspend fun unset(key: String) {
        storage.unset(key)
    }

    override suspend fun length(): Int {
        return storage.length()
    }

    override suspend fun getRecord(key: String): Any? {
        return storage.getRecord(key)
    }

    override fun clear() {
        storage.clear()
    }

    fun initialize(context: Context) {
        SharedPreferencesStorage.initialize(context)
        filesDir = context.filesDir
        cacheDir = context.cacheDir
    }

    /**
     * The top-level store getter checks this to pick this object over MemoryStore.
     */
    val available: Boolean
        get() = SharedPreferencesStorage.sharedPreferences != null

    internal val storeDispatcher: CoroutineDispatcher
        get() = Dispatchers.IO

    /**
     * Picks the cache or files directory by isCache, so "a/b" yields that directory's absolute
     * path plus "/a/b"; before initialize it ends in StorageBase.throwInit.
     */
    internal fun resolvePath(relative: String, isCache: Boolean = false): String {
        return selectDirectory(isCache)?.resolve(relative)?.absolutePath
            ?: StorageBase.throwInit()
    }

    internal fun mkdirs(path: String): Boolean {
        val dirFile = File(path)
        return dirFile.exists() || dirFile.mkdirs()
    }

    internal suspend fun withOpenReadChannel(
        path: String,
        consumer: suspend (source: ByteReadChannel) -> Unit
    ) {
        val file = File(path)
        if (!file.isFile) return
        // use closes the file once consumer returns, so the consumer must finish reading the
        // channel before then.
        file.inputStream().buffered()
            .use { inputStream -> consumer(GZIPInputStream(inputStream).toByteReadChannel()) }
    }

    // Writes gzip-compressed data to a temporary file, then moves it over the destination.
    internal suspend fun ByteReadChannel.writeToFile(path: String): Boolean {
        val destinationFile = File(path)
        // Appending the current millis, e.g. "data" at 1700 gives "data-1700", keeps the temp file
        // in the destination's directory.
        val tempFile =
            File("$path-${DateUtils.nowMillis}")
        return try {
            GZIPOutputStream(tempFile.outputStream()).use { copyTo(it) }
            // Deleting first means the rename does not meet an existing file.
            if (destinationFile.exists())
                destinationFile.delete()

            val didReplace = tempFile.renameTo(destinationFile)

            if (!didReplace) {
                StorageBase.logWarn("failed to rename the file (from: $tempFile) (to: $path) !")
                tempFile.delete()
            }

            didReplace
        } catch (e: Exception) {
            Logger.e("Storage.Exception during saving data to a file: $path", e)
            false
        }
    }

    internal fun removeItemAtPath(path: String) {
        File(path).deleteRecursively()
    }

    internal fun fileExistsAt(path: String): Boolean {
        return File(path).exists()
    }

    /**
     * File.length reports 0 for a missing path rather than null.
     */
    internal fun fileSize(path: String): Long? {
        return File(path).length()
    }


    private fun selectDirectory(isCache: Boolean): File? {
        return if (isCache) cacheDir else filesDir
    }

    internal fun contentsOfDirectoryAtPath(path: String): List<String>? {
        return File(path).list()?.toList()
    }
}
