/*
 * Holds the current and available build info, either of which may be null.
 */
package com.vallenex.m11.client.sdk.models

data class ConfigCheckResult(
  val current: ConfigBuildInfo?,
  val available: ConfigBuildInfo?
)
