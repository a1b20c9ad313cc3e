/*
 * Holds the settings needed to reach the backend: a URL, a host, or a local config with an
 * optional fallback. Construction fails unless host, url or config is given. origin turns host and
 * secure into a scheme-plus-host string, and falls back to url. Builder collects host edits on one
 * shared URLBuilder and only builds it if a host method was called.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.models.Config
import com.vallenex.m11.client.sdk.validate.ValidationError
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import io.ktor.http.hostWithPort

data class SDKConfigOptions(
    val url: String? = null,
    val host: String? = null,
    val config: Any? = null,
    val fallbackConfig: Any? = null,
    val secure: Boolean = true
) {
    // Since host can be provided as a text ("hostname:port")
    // or a URL, this property is resolving
    // to a URL always
    val origin by lazy {
        if (host.isNullOrBlank()) {
            url.orEmpty()
        } else {
            buildString {
                append(if (secure) "https" else "http")
                append("://")
                append(
                    if (host.startsWith("https://") || host.startsWith("http://")) {
                        URLBuilder().also { it.takeFrom(host) }.build().hostWithPort
                    } else host
                )
            }
        }
    }

    init {
        // fallbackConfig on its own does not meet this requirement.
        if (host.isNullOrBlank() && url.isNullOrBlank() && config === null) {
            throw ValidationError.forType(
                this, "sdkConfigOptions",
                "string", "Must provide either \"host\", \"url\" or \"config\" in options"
            )
        }
    }

    class Builder {
        // state
        private var url: String? = null
        private val host = URLBuilder()
        /**
         * Without this flag, build passes host as null even though the URLBuilder always exists.
         */
        private var hostConfigured = false
        private var _config: Any? = null
        private var _fallbackConfig: Any? = null
        private var _secure: Boolean = true

        // configure the host URL in place
        fun withHost(block: URLBuilder.(URLBuilder) -> Unit) {
            host.block(host)
            hostConfigured = true
        }

        // set the host from the root URL of the given address
        fun setHost(address: String): Builder = apply {
            // Each call writes over the same URLBuilder, so later host calls change parts set by
            // earlier ones.
            host.takeFrom(M11Client.getRootUrl(address))
            hostConfigured = true
        }

        @Suppress("unused")
        fun setUrl(url: String): Builder = apply {
            this.url = url
        }

        @Suppress("unused")
        fun setFallbackConfig(fallbackConfig: Config?): Builder = apply {
            this._fallbackConfig = fallbackConfig
        }

        @Suppress("unused")
        fun setFallbackConfigJson(jsonString: String?): Builder = apply {
            this._fallbackConfig = jsonString
        }

        fun setLocalConfig(config: Config?): Builder = apply {
            this._config = config
        }

        fun setLocalConfigJson(jsonString: String?): Builder = apply {
            this._config = jsonString
        }

        fun setSecure(secure: Boolean) {
            _secure = secure
        }

        // build an SDKConfigOption
        fun build(): SDKConfigOptions {
            // The host is built only once it has been configured; otherwise host is passed
            // as null.
            val builtHost = if (hostConfigured) host.build().toString() else null
            return SDKConfigOptions(
                // computed values
                host = builtHost,
                url = this.url,
                config = this._config,
                fallbackConfig = this._fallbackConfig,
                secure = this._secure && builtHost?.startsWith("http://") != true
            )
        }
    }
}
