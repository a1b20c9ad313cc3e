/*
 * Carries the login value and an optional logout value for config.
 */
package com.vallenex.m11.client.sdk.models

data class Api(
  val login: String,
  val logout: String?
)
