/*
 * Defines the suspending key-value contract that PermanentStore and SharedPreferencesStorage
 * implement; exp defaults to null.
 */
package com.vallenex.m11.client.sdk.storage

interface Storage {
    suspend fun get(key: String): Any?
    suspend fun set(key: String, value: Any?, exp: Long? = null)
    suspend fun contains(key: String): Boolean
    suspend fun unset(key: String)
    suspend fun length(): Int
    suspend fun getRecord(key: String): Any?
    fun clear()
}
