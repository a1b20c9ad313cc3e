/*
 * Holds a debug flag, set off, and a debug hook that never runs its message lambda.
 */
package com.vallenex.m11.client.sdk.providers

private const val LOCAL_DEBUG: Boolean = false

private inline fun debug(message: () -> String) {
}
