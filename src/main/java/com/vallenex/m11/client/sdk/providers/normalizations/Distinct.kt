/*
 * Removes duplicate records from a result list, keeping the first record seen for each value of
 * the "key" option, which defaults to "id". Each record is reduced to a string hash key, and a map
 * of keys already seen decides whether a later record is dropped.
 */
package com.vallenex.m11.client.sdk.providers.normalizations

internal object Distinct : Normalization {
  override val denormalize: DenormalizationFunction = ::denormalize
  override val normalize: NormalizationFunction? = null

  fun getHashKey(obj: Record, key: Any?, useTypes: Boolean): String {
    if (!useTypes) {
      return obj.get(key).toString()
    }

    // With types included, 1 and "1" give "1#Int" and "1#String", so the two records stay
    // distinct.
    return obj.get(key).toString() + "#" + obj.get(key)?.let { it::class.simpleName }
  }

  fun getHashKeys(obj: Record, keys: Any?, useTypes: Boolean): String {
    var joinedKeys = ""

    for (key in keys as List<Any?>) {
      joinedKeys = joinedKeys + getHashKey(obj, key, useTypes) + "$"
    }

    return joinedKeys
  }

  private fun uniqueBy(items: List<*>, key: Any?, useTypes: Boolean): List<*> {
    // A one-element key list recurses with its single key, which is the shape denormalize always
    // passes.
    val trackerFun = when (key) {
      // Hash the object keys for equality checks (faster than scanning a list every time)
      is List<*> -> if (key.size == 1) return uniqueBy(items, key.get(0), useTypes) else ::getHashKeys
      else -> ::getHashKey
    }
    val tracker = LinkedHashMap<String, Boolean>()

    return items.filter {
      val itemKey: String = trackerFun(it as Record, key, useTypes)
      if (tracker.get(itemKey) == true) {
        return@filter false
      } else {
        tracker.set(itemKey, true)
        return@filter true
      }
    }
  }

  private fun denormalize(items: List<*>, denormalizationOptions: Record, args: Record): List<*> {
    val key = denormalizationOptions.get("key") ?: "id"
    return uniqueBy(items, listOf(key), true)
  }

}
