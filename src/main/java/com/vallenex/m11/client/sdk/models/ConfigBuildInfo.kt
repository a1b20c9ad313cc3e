/*
 * Reads typed build fields from a raw map. Each field falls back to an empty string, zero or an
 * empty list when its key is absent.
 */
package com.vallenex.m11.client.sdk.models

import com.vallenex.m11.client.sdk.Utils

data class ConfigBuildInfo(
  val configBuildInfo: Map<String, Any?>
) {
  /**
   * Erased cast: a value of the wrong type throws only where a typed getter uses it.
   */
  @Suppress("UNCHECKED_CAST")
  fun <T> prop(key: String): T? = configBuildInfo[key] as T?

  val version: String get() = prop<String>("version") ?: ""
  val serverApiLevel: Int get() = Utils.toInt(configBuildInfo["serverApiLevel"]) ?: 0
  val refs: List<String> get() = prop<List<String>>("refs") ?: emptyList()
  val timestamp: String
    get() {
      return prop<String>("timestamp") ?: ""
    }
}
