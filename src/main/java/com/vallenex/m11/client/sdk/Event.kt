/*
 * Carries one emitted event's name with untyped arguments and options.
 */
package com.vallenex.m11.client.sdk

data class Event(val event: String, val args: Any?, val opts: Any?)
