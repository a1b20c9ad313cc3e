/*
 * Holds a private debug flag, false, and a debug function with an empty body.
 */
package com.vallenex.m11.client.sdk.models

private const val LOCAL_DEBUG = false
private fun debug(message: () -> String) {
}
