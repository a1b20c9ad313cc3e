/*
 * Declares a file-local debug logger, enabled whenever Const.LOG_DEBUG is true.
 */
@file:JvmName("M11ContextKt")

package com.vallenex.m11.client.sdk

private const val LOCAL_DEBUG = true
private inline fun debug(crossinline message: () -> String) { if (Const.LOG_DEBUG && LOCAL_DEBUG) Logger.d { message.invoke() } }
