/*
 * Base class for service providers. It holds the service and its raw config map, and reads
 * provider options from that config on construction. It gives subclasses shared helpers: resolving
 * a base URL and path through the service context, swapping a URL's host, collecting validation
 * errors per parameter, and merging per-request options and timeouts. Subclasses supply execute
 * and may override initialize, close and callInternal. ValidationErrors caught by resolveInRequest
 * and resolveUrl go into caller-owned maps instead of propagating.
 */
package com.vallenex.m11.client.sdk.providers

import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.M11Context
import com.vallenex.m11.client.sdk.M11Operation
import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.RequestContext
import com.vallenex.m11.client.sdk.RequestOptions
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError

abstract class BaseProvider protected constructor(
  val service: M11Service,
  val config: Map<String, Any?>
) {
  /**
   * Delegated to the config map, so reading it throws if the config has no "name" key.
   */
  val name: Any? by config
  val m11Context: M11Context = this.service.m11Context

  internal open val supportCallInternal: Boolean = false

  fun emit(event: String, args: Any? = null, opts: Any? = null) {
    service.emit(event, args, opts)
  }

  internal open suspend fun initialize(options: Map<String, Any?>) {}

  open suspend fun close() {}

  abstract suspend fun execute(
    operation: M11Operation,
    args: Map<String, Any?>,
    options: Map<String, Any?>
  ): Any?

  open suspend fun callInternal(args: Any?, operation: String, options: Map<String, Any?>): Any? {
    throw NotImplementedError()
  }

  // Walks the given key path through nested values; an empty path yields the source itself.
  private inline fun <reified T> valueAt(source: Any?, path: List<String>): T? {
    val keys = Utils.asArray(path)
    if (keys.isEmpty()) {
      return source as T?
    }
    var current: Any? = source
    for (key in keys) {
      // Once a step yields null, every later step stays null, so a missing key anywhere along the
      // path gives null.
      current = if (current != null) Utils.getByKey(current, key) else null
    }
    return current as T?
  }

  /**
   * Each setting is read from config["options"]. Missing settings fall back to a 60000 ms timeout,
   * no remembered redirects, no protocol, a 30000 ms ping interval and an empty backoff map.
   * Because T is reified, the cast in valueAt is checked, so a present value of another type
   * throws ClassCastException.
   */
  internal val options: Options = Options(
    timeout = valueAt<Double>(this.config, listOf("options", "timeout")) ?: DEFAULT_TIMEOUT,
    rememberRedirects = valueAt<Boolean>(this.config, listOf("options", "rememberRedirects")) ?: false,
    protocol = valueAt<String>(this.config, listOf("options", "protocol")),
    pingInterval = Utils.toLong(valueAt<Any>(this.config, listOf("options", "pingInterval"))) ?: 30000L,
    backoff = valueAt<Map<String, Any?>>(this.config, listOf("options", "backoff")) ?: emptyMap()
  )

  /**
   * Groups are the scheme with its colon, the host, an optional port, and everything after; only
   * group 4 is kept by overrideHost.
   */
  private val matchHost = Regex("^(.*:)//([A-Za-z0-9\\-.]+)(:[0-9]+)?(.*)$")

  protected fun overrideHost(origUrl: String, host: String?): String {
    if (host == null || host.isBlank()) {
      return origUrl
    }
    val replaced = this.matchHost.replace(origUrl, host + "$4")
    Logger.d { "Overriding host with $replaced" }
    return replaced
  }

  protected suspend fun resolveUrl(service: Map<String, Any?>, outErrors: MutableMap<String, ValidationError>, baseUrlOverride: String? = null): String {
    // Without a baseUrl map there is nothing to resolve, and an empty string is returned with no
    // error recorded.
    val baseUrl = service["baseUrl"] as? Map<String, Any?> ?: return ""
    val path = service["path"] as? Map<String, Any?>
    var url: String? = null
    try {
      var urlTemp = ""
      // the override is only honoured when a path is defined
      val override = if (path == null) null else baseUrlOverride
      if (override == null) {
        urlTemp = this.m11Context.project(null, baseUrl) as? String ?: ""
      } else {
        urlTemp = override
      }
      if (path != null) {
        val subDir = this.m11Context.project(null, path) as? String
        if (subDir is String) {
          urlTemp = this.joinPath(urlTemp, subDir)
        }
      }
      url = urlTemp
    } catch (v: ValidationError) {
      Logger.e(v, "resolveInRequest validation failed for parameter 'baseUrl'")
      outErrors["baseUrl"] = v
    }
    if (url == null) {
      DefinitionError.throwDefinition("baseUrl could not be extracted for ${service["name"]}", "service")
    }
    val resolvedUrl: String = url
    return resolvedUrl
  }

  /**
   * Returns the block's result, or records a ValidationError under name and returns null so the
   * caller can keep resolving other parameters.
   */
  protected suspend fun <T> resolveInRequest(name: String, outRequestErrors: MutableMap<String, ValidationError>, block: suspend () -> T): T? {
    var t: T? = null
    try {
      t = block()
    } catch (v: ValidationError) {
      Logger.e(v, "resolveInRequest validation failed for parameter '" + name + "'")
      outRequestErrors[name] = v
    }
    return t
  }

  protected fun joinPath(root: String, subDir: String): String {
    // An empty or root-only side yields the other side with one leading slash removed; for
    // example, ("/", "/v1") gives "v1".
    if (root.isBlank() || root == "/") {
      return subDir.removePrefix("/")
    }
    if (subDir.isBlank() || subDir == "/") {
      return root.removePrefix("/")
    }
    val sb = StringBuilder()
    val rootWithoutSlash = root.removePrefix("/")
    val rootOrigTrail = rootWithoutSlash.endsWith("/")
    sb.append(rootWithoutSlash)
    if (!rootOrigTrail) {
      sb.append("/")
    }
    // If subDir already starts with the root plus slash, that prefix is dropped so it is not
    // repeated. For example, ("api", "api/v1") makes sb "api/", subDir becomes "v1", and the
    // result is "api/v1".
    val sdWithoutLeadingSlash = subDir.removePrefix(sb.toString())
    sb.append(sdWithoutLeadingSlash.removePrefix("/"))
    return sb.toString()
  }

  internal fun buildRequestOptions(operation: Map<String, Any?>, options: Map<String, Any?>?): RequestOptions? {
    var requestOptions = options?.get("requestOptions") as? RequestOptions
    val applied = this.m11Context.requestOptionsHandler(
      RequestContext(this.service.name, operation["name"] as? String ?: "", Utils.getCollectionName(options), options?.get("args") as? Map<String, Any?> ?: emptyMap(), requestOptions, options?.get("debug") as? Map<String, Any?> ?: emptyMap())
    )
    // The handler's result is merged only when it is a different object: its headers win on
    // duplicate keys, and its timeout wins when set.
    if (applied != null && applied !== requestOptions) {
      requestOptions = RequestOptions(headers = requestOptions?.headers?.plus(applied.headers ?: emptyMap()) ?: applied.headers, timeout = applied.timeout ?: requestOptions?.timeout)
    }
    return requestOptions
  }

  protected fun getTimeout(operation: Map<String, Any?>, requestOptions: RequestOptions?): Long {
    // Precedence is the request options' timeout, then the operation's options.timeout, then the
    // provider's configured timeout.
    return requestOptions
      ?.timeout
      ?: Utils.toULong(valueAt<Double>(operation, listOf("options", "timeout")) ?: this.options.timeout)!!
  }

  companion object {
    const val DEFAULT_TIMEOUT = 60000.0
  }
}
