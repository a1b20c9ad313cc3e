/*
 * Pairs a config check result with ClientBuildInfo, which is declared outside the constructor and
 * so ignored by data-class equality.
 */
package com.vallenex.m11.client.sdk.models

import com.vallenex.m11.client.sdk.ClientBuildInfo

data class ClientInfo(
  val config: ConfigCheckResult
) {
  val client: ClientBuildInfo = ClientBuildInfo
}
