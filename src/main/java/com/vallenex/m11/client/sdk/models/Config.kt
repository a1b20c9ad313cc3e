/*
 * Turns config JSON into a typed Config and back. fromJsonString decodes the text with
 * PlainSerializer into a plain map and hands it to asConfig. asConfig reads each section with a
 * safe cast and falls back to an empty map or list, so missing or mistyped sections never yield
 * null. asMap rebuilds a map with all seven keys.
 */
package com.vallenex.m11.client.sdk.models

import com.vallenex.m11.client.sdk.PlainSerializer

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

@Suppress("unused")
data class Config(
  val session: Map<String, Any?>,
  val api: Api,
  val build: Map<String, Any?>,
  val subscriptions: Map<String, String>,
  val services: List<Map<String, Any?>>,
  val collections: List<Map<String, Any?>>,
  val transformations: Map<String, Any?>
) {
  companion object {
    /**
     * Because of erasure, the cast checks only the outer Map or List type, not what it holds.
     */
    private inline fun <reified T : Any> Map<String, Any?>.configProp(property: String): T? {
      return this[property] as? T
    }

    fun fromJsonString(jsonString: String): Config {
      // The cast to Map throws unless the top-level JSON is an object.
      return asConfig(Json.decodeFromString(PlainSerializer as DeserializationStrategy<Any?>, jsonString) as Map<String, Any?>)
    }

    fun asConfig(source: Map<String, Any?>): Config {
      val api = source.configProp<Map<String, Any?>>("api") ?: emptyMap()
      val session = source.configProp<Map<String, Any?>>("session") ?: emptyMap()
      val build = source.configProp<Map<String, Any?>>("build") ?: emptyMap()
      // A login that is missing or not a string becomes an empty string. A logout that is present
      // but not a string makes its cast throw.
      return Config(
        session = session,
        api = Api(
          login = api["login"] as? String ?: "",
          logout = api["logout"] as String?
        ),
        build = build,
        subscriptions = source.configProp<Map<String, String>>("subscriptions") ?: emptyMap(),
        services = source.configProp<List<Map<String, Any?>>>("services") ?: emptyList(),
        collections = source.configProp<List<Map<String, Any?>>>("collections") ?: emptyList(),
        transformations = source.configProp<Map<String, Any?>>("transformations") ?: emptyMap()
      )
    }

    /**
     * Nests api back under "api". For example, asConfig of an empty map, then asMap, yields empty
     * sections and login "".
     */
    fun asMap(config: Config): Map<String, Any?> = mapOf(
      "session" to config.session,
      "build" to config.build,
      "api" to mapOf(
        "login" to config.api.login,
        "logout" to config.api.logout
      ),
      "subscriptions" to config.subscriptions,
      "services" to config.services,
      "collections" to config.collections,
      "transformations" to config.transformations
    )
  }

  /**
   * Null when the version is absent or not a string.
   */
  val buildVersion: String? get() = build["version"] as? String
}
