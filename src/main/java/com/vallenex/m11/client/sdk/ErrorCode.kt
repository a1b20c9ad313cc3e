/*
 * Lists the error categories the SDK reports.
 */
package com.vallenex.m11.client.sdk

enum class ErrorCode {
  ERR_BAD_REQUEST,
  ERR_BAD_RESPONSE,
  ERR_CANCELED,
  ERR_CONNABORTED,
  ERR_DEFINITION,
  ERR_FR_TOO_MANY_REDIRECTS,
  ERR_ILLEGAL_STATE,
  ERR_ILLEGAL_ARGUMENT,
  ERR_NETWORK,
  ERR_SESSION,
  ERR_TIMEOUT,
  ERR_VALIDATION;

  companion object {
    /**
     * Matches the exact, case-sensitive constant name; an unknown name yields defaultCode instead
     * of an exception.
     */
    fun parse(code: String, defaultCode: ErrorCode): ErrorCode {
      return try {
        valueOf(code)
      } catch (_: IllegalArgumentException) {
        defaultCode
      }
    }
  }

}
