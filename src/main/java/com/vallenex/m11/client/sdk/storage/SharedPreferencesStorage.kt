/*
 * Stores each value as a serialized string in one private SharedPreferences file that the
 * companion shares across all instances. initialize must run first, or each method stops with an
 * IllegalStateException from throwInit. Reads deserialize the stored string, and a missing key
 * reads as null.
 */
package com.vallenex.m11.client.sdk.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.vallenex.m11.client.sdk.Serializer

class SharedPreferencesStorage : StorageBase(), Storage {
    override suspend fun getRaw(key: String): Any? {
        val str = (sharedPreferences ?: throwInit()).getString(key, null) ?: return null
        return Serializer.deserialize(str)
    }

    override suspend fun setRaw(key: String, value: Any?) {
        (sharedPreferences ?: throwInit()).edit {
            // Serialization runs inside the edit block, which applies asynchronously because
            // commit is left false, unlike unset and clear, which commit.
            val str = Serializer.serialize(value)
            putString(key, str)
        }
    }

    override suspend fun contains(key: String): Boolean {
        return (sharedPreferences?.contains(key) ?: throwInit())
    }

    override suspend fun unset(key: String) {
        (sharedPreferences ?: throwInit()).edit(commit = true) { remove(key) }
    }

    override fun clear() {
        sharedPreferences?.edit(commit = true) { clear() } ?: throwInit()
    }

    override suspend fun length(): Int {
        // Counts every key in the file, not only those written through this class.
        return sharedPreferences?.all?.size ?: throwInit()
    }

    private fun throwInit(): Nothing = error("SharedPreferencesStore not initialized")

    companion object {
        var sharedPreferences: SharedPreferences? = null

        fun initialize(context: Context) {
            sharedPreferences = (context.applicationContext ?: context).getSharedPreferences(
                "M11_SDK",
                Context.MODE_PRIVATE
            )
        }
    }
}
