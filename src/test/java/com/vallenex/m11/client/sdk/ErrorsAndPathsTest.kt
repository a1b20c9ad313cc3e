/*
 * JUnit tests, with no shared state, for the SDK's error and data helpers. They cover how
 * status-code patterns match, how error codes are parsed from names and derived from exceptions,
 * and what a ResponseError exposes. They also check that Projector.project reports validation
 * errors keyed by property, how paths set and read nested values, and how joinData pairs rows.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Error codes, the status patterns of "responses", validation errors, value paths and joins. */
class ErrorsAndPathsTest {
    @Test
    fun statusPatterns() {
        // A pattern can be one code, an inclusive range "a..b" or a comma-separated list, and an
        // empty code matches none of them.
        assertTrue(Utils.matchStatusCode("401", "401"))
        assertTrue(Utils.matchStatusCode("404", "400..499"))
        assertTrue(Utils.matchStatusCode("403", "401, 403"))
        assertFalse(Utils.matchStatusCode("500", "400..499"))
        assertFalse(Utils.matchStatusCode("", "401"))
    }

    @Test
    fun errorCodes() {
        // An unknown name gives back the default passed as the second argument.
        assertEquals(ErrorCode.ERR_SESSION, ErrorCode.parse("ERR_SESSION", ErrorCode.ERR_BAD_REQUEST))
        assertEquals(ErrorCode.ERR_BAD_RESPONSE, ErrorCode.parse("nonsense", ErrorCode.ERR_BAD_RESPONSE))
        // An IOException maps to ERR_NETWORK, a SessionError to ERR_SESSION, and any other
        // exception falls back to ERR_BAD_REQUEST.
        assertEquals(ErrorCode.ERR_NETWORK, getResponseErrorCode(IOException("down")))
        assertEquals(ErrorCode.ERR_SESSION, getResponseErrorCode(SessionError("expired", null)))
        assertEquals(ErrorCode.ERR_BAD_REQUEST, getResponseErrorCode(IllegalStateException()))

        val error = ResponseError("failed", ErrorCode.ERR_BAD_REQUEST, mapOf("status" to 404, "url" to "http://x/y"))
        // The response map is the given details with a "code" entry added that holds the error
        // code's name.
        assertEquals(mapOf("code" to "ERR_BAD_REQUEST", "status" to 404, "url" to "http://x/y"), error.response)
        assertEquals("http://x/y", error.requestUrl)
        assertEquals(error.response, Errors.response(error))
        assertTrue(Errors.isSession(SessionError("expired", null)))
        assertFalse(Errors.isClientError(error))
        // The 3-argument error is not a client error, while this 5-argument form, with true as its
        // last argument, is one.
        assertTrue(Errors.isClientError(ResponseError("failed", ErrorCode.ERR_BAD_REQUEST, null, null, true)))
        assertTrue(ResponseError.wrap(IOException("down")) is ResponseError)
    }

    @Test
    fun validationErrorsNameTheirPaths() {
        val projector = Projector()
        val definition = mapOf("type" to "object", "properties" to mapOf(
            "title" to mapOf("path" to listOf("title"), "schema" to mapOf("type" to "string", "maxLength" to 3)),
            "count" to mapOf("path" to listOf("count"), "type" to "number"),
            "ok" to mapOf("path" to listOf("ok")),
        ))
        // "long" is 4 characters, more than maxLength 3, and "x" is not a number. "ok" has no
        // schema, so 1 passes.
        val error = runCatching { projector.project(mapOf("title" to "long", "count" to "x", "ok" to 1), definition) }.exceptionOrNull()

        assertTrue("$error", error is RequestValidationError)
        val errors = (error as RequestValidationError).errors
        // The error map is keyed by property name, and only the two failing properties appear in
        // it.
        assertEquals(setOf("title", "count"), errors.keys)
        assertEquals("maxLength", errors["title"]!!.data.keyword)
        assertEquals("title", errors["title"]!!.data.path)
        assertEquals(ErrorCode.ERR_VALIDATION, errors["count"]!!.code)
        // A value in the enum passes projection unchanged.
        assertEquals(mapOf("ok" to "yes"), projector.project(mapOf("ok" to "yes"), mapOf("type" to "object", "properties" to mapOf("ok" to mapOf("path" to listOf("ok"), "schema" to mapOf("enum" to listOf("yes", "no")))))))
        assertTrue(runCatching { ValidationError.forType(1, "a.b", "string") }.getOrThrow().message!!.startsWith("ERR_VALIDATION"))
    }

    @Test
    fun valuePaths() {
        // A numeric segment such as "0" builds a list and any other segment builds a map. Existing
        // keys such as "c" are kept beside the new path.
        assertEquals(mapOf("a" to listOf(mapOf("b" to 1))), Utils.setValueAtPath(listOf("a", "0", "b"), 1, emptyMap<String, Any?>()))
        assertEquals(mapOf("a" to mapOf("b" to 2), "c" to 3), Utils.setValueAtPath(listOf("a", "b"), 2, mapOf("c" to 3)))
        val data = mapOf("a" to listOf(mapOf("b" to "x")))
        // resolve takes integer list indices and gives null for an index out of range (5) instead
        // of throwing.
        assertEquals("x", Utils.resolve(listOf("a", 0, "b"), data))
        assertEquals(null, Utils.resolve(listOf("a", 5, "b"), data))
        // getByKey indexes a list with the string "0".
        assertEquals("x", Utils.getByKey(Utils.getByKey(Utils.getByKey(data, "a"), "0"), "b"))
    }

    @Test
    fun fullJoinPairsEveryMatch() {
        val definition = mapOf("left" to mapOf("key" to "id"), "right" to mapOf("key" to "ref"))
        val left = listOf(mapOf("id" to 1), mapOf("id" to 2))
        val right = listOf(mapOf("ref" to 1, "n" to "a"), mapOf("ref" to 1, "n" to "b"), mapOf("ref" to 3))
        // Each left row is paired with every right row whose key matches, so id 1 appears twice.
        // Unmatched rows on either side are paired with null, and the left rows come first in
        // their own order, followed by the unmatched right rows.
        assertEquals(listOf(
            mapOf("left" to left[0], "right" to right[0]), mapOf("left" to left[0], "right" to right[1]),
            mapOf("left" to left[1], "right" to null), mapOf("left" to null, "right" to right[2]),
        ), joinData(left, right, definition))
    }
}
