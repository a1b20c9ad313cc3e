/*
 * Maps a failure cause to an ErrorCode and builds error text that prefers the serialized response
 * over the original message.
 */
@file:JvmName("ErrorsKt")

package com.vallenex.m11.client.sdk

import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import java.io.IOException

/**
 * Checks run in order: an SDKError keeps its own code, ktor response errors and IOExceptions get
 * fixed codes, and anything else becomes ERR_BAD_REQUEST.
 */
fun getResponseErrorCode(cause: Throwable): ErrorCode {
  return when {
    cause is SDKError -> cause.code
    cause is ServerResponseException -> ErrorCode.ERR_BAD_RESPONSE
    cause is RedirectResponseException -> ErrorCode.ERR_FR_TOO_MANY_REDIRECTS
    cause is IOException -> ErrorCode.ERR_NETWORK
    else -> ErrorCode.ERR_BAD_REQUEST
  }
}

internal fun getResponseErrorMessage(originalMessage: String?, response: Any?): String {
  return StringBuilder().apply {
    if (response != null) {
      addContent(Serializer.serialize(response))
    } else {
      addContent(originalMessage)
    }
  }.toString()
}

/**
 * Null and blank strings add nothing, and " - " is written only when text is already present.
 */
private fun StringBuilder.addContent(content: Any?) {
  if (content != null && (content !is String || !content.isBlank())) {
    if (isNotEmpty()) append(" - ")
    append(content)
  }
}
