/*
 * Exception carrying an EdgeCommError, a numeric response code and, optionally, a URI.
 * Constructors taking an error or an integer code take responseCode from the error's returnCode.
 * The rest set -2, and a missing error reads as a default -2 error.
 */
package com.vallenex.android.throwables

import java.net.URI

open class EdgeCommException : Exception {
	val responseCode: Int
	var error: EdgeCommError? = null
		get() = field ?: DEFAULT
	var uri: URI? = null
		private set

	constructor(error: EdgeCommError, cause: Throwable? = null) : super(error.toString(), cause) {
		this.error = error
		this.responseCode = error.returnCode
	}

	constructor(e: Exception?) : super(e) {
		responseCode = -2
	}

	constructor(string: String?) : super(string) {
		responseCode = -2
	}

	constructor(string: String?, e: Exception?) : super(string, e) {
		responseCode = -2
	}

	constructor(string: String?, uri: URI?) : super(string) {
		this.uri = uri
		responseCode = -2
	}

	@JvmOverloads
	constructor(code: Int, message: String? = "Code: $code") : this(EdgeCommError(code, message))
	constructor(code: Int, message: String? = "Code: $code", e: Throwable?) : this(EdgeCommError(code, message), e)
	constructor(code: Int, e: Throwable?) : this(code, "Code: $code", e)

	/**
	 * Fixed to code 403, with the response body as the message.
	 */
	class TokenExpired(body: String?) : EdgeCommException(403, body)

	companion object {
		private const val serialVersionUID = 1L
		private val DEFAULT = EdgeCommError(-2, "")
	}
}
