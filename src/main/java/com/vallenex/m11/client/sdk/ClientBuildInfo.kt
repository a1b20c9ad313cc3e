/*
 * Constants identifying this client build: version, source revision and build timestamp.
 */
package com.vallenex.m11.client.sdk

object ClientBuildInfo {
    const val VERSION = "2.1.0"
    const val GIT_REVISION = "b9fe69bdbeb7570be659edccee0c48a18a0904fd"
    const val GIT_REVISION_SHORT = "b9fe69b"
    const val BUILD_DATE = "2025-03-10T15:07:02.329Z"
}
