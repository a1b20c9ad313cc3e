package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.Utils.getByKey
import com.vallenex.m11.client.sdk.Utils.setValueAtPath
import com.vallenex.m11.client.sdk.Utils.toULong
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Utility class to hold data changes.
 */
internal class DataChanges {

  private val _latest = MutableStateFlow(0L)
  private val latest: Long get() = _latest.value
  private val changes = MutableStateFlow<Map<Any?, Any?>>(mutableMapOf())

  /**
   * Applies the stored data changes for [entity] to [value].
   *
   * @param entity The entity to patch the value for
   * @param value The value to patch the changes for
   * @param opts See [Changes]
   *
   * @return The patched value, or [value] itself when there are no changes for [entity]
   */
  fun apply(entity: Any?, value: Any?, opts: Any?): Any? {
    // A missing, non-map or empty entry for entity leaves value as it is.
    val chg = changes.value[entity] as? Map<*, *>
    return when {
      chg.isNullOrEmpty() -> value
      else -> Changes.merge(value, chg, opts)
    }
  }

  /**
   * Stores a single change item and updates the [latest] timestamp.
   *
   * @param data The change item holding "entity", "entityId", "timestamp", "mutation" and "op"
   */
  fun add(data: Any?) {
    // Throws if "entity" is not a String or "entityId" is null.
    val entity = data.getByKey("entity") as String
    val entityId = data.getByKey("entityId")!!
    val timestamp = data.getByKey("timestamp")
    val mutation = data.getByKey("mutation")
    val op = data.getByKey("op")

    // Edits a copy so the published map only changes on the reassignment below.
    val current = (changes.value[entity] as? Map<Any?, Any?>)?.toMutableMap() ?: mutableMapOf()
    // A missing or unparsable timestamp counts as 0, which never raises latest.
    val ts = timestamp.toULong() ?: 0L

    if (ts > latest) {
      _latest.value = ts
    }
    // Keyed by entityId, so a later change for the same id replaces the earlier one.
    current[entityId] =
      mapOf("key" to entityId, "type" to op, "payload" to mutation, "timestamp" to ts)

    changes.value = setValueAtPath(entity, current, changes.value) as Map<Any?, Any?>
  }

  internal fun getState(): Map<String, Any> = mapOf("latest" to latest)

}
