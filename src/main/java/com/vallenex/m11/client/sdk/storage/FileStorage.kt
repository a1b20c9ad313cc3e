/*
 * Keeps plain values as JSON text in files under PermanentStore, one file per key. setRaw
 * serializes through Serializer and streams the text through a ByteChannel into
 * PermanentStore.writeToFile, and getRaw reads the whole file back through withOpenReadChannel and
 * deserializes it. File work runs on PermanentStore.storeDispatcher, and the folder path is
 * resolved again on every call.
 */
package com.vallenex.m11.client.sdk.storage

import com.vallenex.m11.client.sdk.Serializer
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close
import io.ktor.utils.io.core.readText
import io.ktor.utils.io.readRemaining
import io.ktor.utils.io.writeStringUtf8
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One gzip file per key, named by [nomenclature], in the folder [name] of the app's files folder
 * (of its cache folder when [isUnique]: one file per url, as the HTTP cache keeps it). Until
 * [PermanentStore.initialize] runs, nothing is found and writing throws.
 */
class FileStorage(
    private val name: String,
    private val isUnique: Boolean = false,
    private val nomenclature: (String) -> String = { it },
) : StorageBase() {
    private val folder get() = PermanentStore.resolvePath(name, isUnique)

    private fun path(key: String) = "$folder/${nomenclature(key)}"

    suspend fun reader(key: String, block: suspend ByteReadChannel.() -> Unit) {
        // Without storage the block never runs, so getRaw returns null as if the key were absent.
        if (!PermanentStore.available) return
        withContext(PermanentStore.storeDispatcher) { PermanentStore.withOpenReadChannel(path(key)) { it.block() } }
    }

    suspend fun writer(key: String, block: suspend ByteWriteChannel.() -> Unit): Boolean = coroutineScope {
        PermanentStore.mkdirs(folder)
        val channel = ByteChannel()
        // The block fills the channel in a child coroutine while writeToFile drains it, and
        // close() marks the end of the data; coroutineScope returns only after both finish,
        // yielding writeToFile's result.
        launch { channel.block(); channel.close() }
        withContext(PermanentStore.storeDispatcher) { with(PermanentStore) { channel.writeToFile(path(key)) } }
    }

    override suspend fun getRaw(key: String): Any? {
        var text: String? = null
        reader(key) { text = readRemaining().readText() }
        return text?.let { Serializer.deserialize(it) }
    }

    override suspend fun setRaw(key: String, value: Any?) {
        writer(key) { writeStringUtf8(Serializer.serialize(value)) }
    }

    override suspend fun contains(key: String): Boolean = PermanentStore.available && PermanentStore.fileExistsAt(path(key))

    override suspend fun unset(key: String) {
        if (PermanentStore.available) PermanentStore.removeItemAtPath(path(key))
    }

    override fun clear() {
        if (PermanentStore.available) PermanentStore.removeItemAtPath(folder)
    }

    // Counts every entry in the folder, and gives 0 when it can't be listed.
    override suspend fun length(): Int =
        if (PermanentStore.available) PermanentStore.contentsOfDirectoryAtPath(folder)?.size ?: 0 else 0
}
