/*
 * Logging switches, of which only file logging can change at runtime.
 */
package com.vallenex.m11.client.sdk

object Const {
    const val LOG_VERBOSE = false
    const val LOG_HTTP = true
    const val LOG_DEBUG = true
    var LOG_ALL_TO_FILE = false
}
