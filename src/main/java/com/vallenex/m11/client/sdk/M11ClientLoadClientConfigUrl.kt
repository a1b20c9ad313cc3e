/*
 * Callback that fills a Ktor URLBuilder from the configured SDK URL, ignoring the second builder
 * argument.
 */
package com.vallenex.m11.client.sdk

import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

internal class M11ClientLoadClientConfigUrl(private val sdkConfigOptions: SDKConfigOptions) :
    Function2<URLBuilder, URLBuilder, Unit> {
    override fun invoke(p1: URLBuilder, p2: URLBuilder) {
        p1.takeFrom(sdkConfigOptions.url!!)
    }
}
