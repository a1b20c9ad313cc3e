/*
 * Implements Ktor's CacheStorage on top of a FileStorage, where each URL maps to one file holding
 * an Int count followed by serialized CachedResponseData entries, one per distinct vary-key map.
 * store reads the current entries through findAll, drops the one with equal vary keys, appends the
 * new response and rewrites the whole file. find filters findAll's result by vary keys. An
 * unreadable file is deleted and treated as empty. readCache must read fields in exactly the order
 * writeToChannel writes them.
 */
package com.vallenex.m11.client.sdk.connector.ktor

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.storage.FileStorage
import io.ktor.client.plugins.cache.storage.CacheStorage
import io.ktor.client.plugins.cache.storage.CachedResponseData
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url
import io.ktor.util.flattenEntries
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.discard
import io.ktor.utils.io.readFully
import io.ktor.utils.io.readUTF8Line
import io.ktor.utils.io.writeFully
import io.ktor.utils.io.writeStringUtf8
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * A custom implementation of CacheStorage using a storage (FileStorage in our case) as the Key/Value storage.
 * Each cache will hold data for multiple entries for the same url, based on their VaryKeys.
 */
internal class HttpCache(httpCacheFileName: String) : CacheStorage
{
    // urlNomenclature turns each fileKey, the full URL string, into the stored file name.
    internal val storage = FileStorage(httpCacheFileName, isUnique = true, urlNomenclature)

    override suspend fun find(url: Url, varyKeys: Map<String, String>): CachedResponseData?
    {
        // An entry matches when it holds every requested pair, so extra keys in the entry are
        // ignored and an empty varyKeys matches the first entry read.
        return findAll(url).find { varyKeys.all { (key, value) -> it.varyKeys[key] == value } }
    }

    override suspend fun findAll(url: Url): Set<CachedResponseData>
    {
        val fileKey = fileKey(url)
        try
        {
            val sequence = buildSet {
                storage.reader(fileKey) {
                    // The leading Int tells how many entries follow; discard drains any trailing
                    // bytes after them.
                    repeat(readInt()) {
                        val cache = readCache(this)
                        add(cache)
                    }
                    discard()
                }
            }.takeIf { it.isNotEmpty() }.orEmpty()

            return sequence
        } catch (e: Exception)
        {
            // Any read failure, such as a truncated file making readUTF8Line return null and hit
            // !!, removes the file so later lookups start clean instead of failing again.
            storage.unset(fileKey)
            Logger w "HttpCache.Exception during cache lookup for: $fileKey: ${e.message}"
            return emptySet()
        }
    }

    override suspend fun store(url: Url, data: CachedResponseData)
    {
        val duration = (data.expires.timestamp - DateUtils.nowMillis).toDuration(DurationUnit.MILLISECONDS)
        // Short-lived responses are skipped: expires 5000 ms from now gives 5 s < 7 s, so nothing
        // is written, and already-expired data gives a negative duration.
        if (duration < 7.toDuration(DurationUnit.SECONDS)) return

        val newResponses =
            buildList {
                // Removing the entry with equal vary keys keeps each vary combination stored once,
                // with the newest response.
                addAll(findAll(url).filter { it.varyKeys != data.varyKeys })
                add(data)
            }
        val fileKey = fileKey(url)
        writeCache(fileKey, newResponses) // overwrite with the filtered cached list + the new one
    }

    private fun fileKey(url: Url): String = url.toString()

    private suspend fun writeCache(fileKey: String, caches: List<CachedResponseData>)
    {
        storage.writer(fileKey) {
            // The count goes first so findAll knows how many entries to read back.
            writeInt(caches.size)
            caches.forEach { writeToChannel(it) }

            close()
        }
    }

    companion object
    {
        private const val MAX_FILE_NAME_LENGTH = 120

        private val nonWordCharacterSequence = Regex("[\\W_]+")

        private val urlNomenclature: (String) -> String = { url ->

            // path after the host, query included
            val commonBase = url.replace("https://", "").replaceBefore("/", "").replaceFirst("/", "")
            val encodedChunk = commonBase.replaceBefore("?", "_Q", "")  // the query, prefixed with _Q instead of the path
            val urlHashed = "_H${url.hashCode()}"
            val urlTrimmed = commonBase.replaceAfter("?", "").trimAtPoint(MAX_FILE_NAME_LENGTH - urlHashed.length - encodedChunk.length.coerceAtMost(60), 0.6f)
            val combined = urlTrimmed + encodedChunk.trimAtPoint((MAX_FILE_NAME_LENGTH - urlHashed.length - urlTrimmed.length).coerceAtLeast(0), 0.8f) + urlHashed

            combined.replace(nonWordCharacterSequence, "_")
        }

        private fun String.trimAtPoint(limit: Int, trimPoint: Float): String
        {
            // A String (for example, this): 1234567890!@#$%
            // trimAtPoint(6, 0.55f)       // <= returns "123M#$%"
            if (length <= limit) return this

            val keep = (limit * trimPoint).toInt()
            // The result has limit + 1 characters: keep from the front, "M", then limit - keep
            // from the end.
            return substring(0, keep) + "M" + substring(length - limit + keep, length)
        }

        private suspend fun ByteWriteChannel.writeToChannel(cache: CachedResponseData)
        {
            writeStringUtf8("${cache.url}\n")
            writeInt(cache.statusCode.value)
            writeStringUtf8("${cache.statusCode.description}\n")
            writeStringUtf8("${cache.version}\n")

            // Flattening yields one pair per value, so multi-valued headers are written as
            // repeated names and rebuilt with append.
            val flattenHeaders = cache.headers.flattenEntries()
            writeInt(flattenHeaders.size)
            flattenHeaders.forEach { (name, value) ->
                writeStringUtf8("$name\n")
                writeStringUtf8("$value\n")
            }

            // Times are stored as epoch-millisecond Longs and rebuilt with GMTDate.
            writeLong(cache.requestTime.timestamp)
            writeLong(cache.responseTime.timestamp)
            writeLong(cache.expires.timestamp)

            writeInt(cache.varyKeys.size)
            cache.varyKeys.forEach { (key, value) ->
                writeStringUtf8("$key\n")
                writeStringUtf8("$value\n")
            }

            // The length prefix lets readCache allocate a body array of exactly that size.
            writeInt(cache.body.size)
            writeFully(cache.body)
        }

        private suspend fun readCache(input: ByteReadChannel): CachedResponseData
        {
            val url = Url(input.readUTF8Line()!!)
            val statusCode = HttpStatusCode(input.readInt(), input.readUTF8Line()!!)
            val protocol = HttpProtocolVersion.parse((input.readUTF8Line()!!))

            val headers =
                HeadersBuilder().apply {
                    repeat(input.readInt()) { append(input.readUTF8Line()!!, input.readUTF8Line()!!) }
                }

            val requestTime = GMTDate(input.readLong())
            val responseTime = GMTDate(input.readLong())
            val expires = GMTDate(input.readLong())

            val varyKeys =
                buildMap {
                    repeat(input.readInt()) { put(input.readUTF8Line()!!, input.readUTF8Line()!!) }
                }

            val body = ByteArray(input.readInt())
            input.readFully(body)

            return CachedResponseData(url, statusCode, requestTime, responseTime, protocol, expires, headers.build(), varyKeys, body)
        }
    }
}

private const val LOCAL_DEBUG = false
/**
 * The block is only evaluated when LOCAL_DEBUG is true, so message strings are never built
 * otherwise.
 */
private inline fun debug(block: () -> String) {
	if (LOCAL_DEBUG) println("  KtorCache: ${block()}")
}
