/*
 * Tests the projector's "transform" list: each case gives an input and a chain of steps, either
 * bare names or maps carrying a name with options or a single key holding the options, and checks
 * the value the chain ends with.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.validate.DefinitionError
import io.ktor.util.date.GMTDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Transformations as a projection's "transform" list applies them, each on the previous output. */
class TransformationTest {
    private val projector = Projector()

    /**
     * Wraps the steps into a definition whose only key is "transform", so each test exercises the
     * chain alone.
     */
    private fun transform(input: Any?, vararg transforms: Any) = projector.project(input, mapOf("transform" to transforms.toList()))

    @Test
    fun stringsAndLists() {
        // The input is split on commas, joined with a dash and then upper-cased, so the order of
        // steps matters.
        assertEquals("A-B-C", transform("a,b,c", "split", mapOf("name" to "array-join", "char" to "-"), "to-upper-case"))
        assertEquals("a+b,c", transform("a,b,c", mapOf("replace" to mapOf("searchValue" to ",", "replaceValue" to "+"))))
        // With no options the number 7.0 comes out as the text "007".
        assertEquals("007", transform(7.0, "pad-string"))
        // Placeholders refer to list items by position, counting from one: $1 gives "a" and $2
        // gives "b".
        assertEquals("a/b", transform(listOf("a", "b"), mapOf("interpolate" to "\$1/\$2")))
        // A placeholder can also name a map key, and the text it puts in, "$5", is not expanded
        // again.
        assertEquals("Price: \$5", transform(mapOf("price" to "\$5"), mapOf("interpolate" to "Price: \$price")))
        assertEquals("q%3D1%262", transform("q=1&2", "urlencode"))
        assertEquals(listOf("x", "y"), transform(listOf(listOf("x"), listOf("y")), "array.flat"))
        assertEquals(true, transform(listOf("x", "y"), mapOf("contains" to mapOf("value" to "y"))))
        assertEquals(3, transform(listOf(1, 2, 3), "size"))
    }

    @Test
    fun objectsAndSorting() {
        val rows = listOf(mapOf("n" to 2.0, "k" to "b"), mapOf("n" to 1.0, "k" to "a"), mapOf("n" to 3.0, "k" to "c"))
        assertEquals(listOf(3.0, 2.0, 1.0), (transform(rows, mapOf("name" to "sort", "by" to "n", "order" to "descending")) as List<*>).map { (it as Map<*, *>)["n"] })
        // Ascending is the default order, and the row without "n" sorts first as null.
        assertEquals(listOf(null, 1.0, 2.0, 3.0), (transform(rows + mapOf("k" to "d"), mapOf("name" to "sort", "by" to "n")) as List<*>).map { (it as Map<*, *>)["n"] })
        assertEquals(setOf("a", "b", "c"), (transform(rows, mapOf("name" to "key-by", "key" to "k")) as Map<*, *>).keys)
        // Setting a value on a path creates the maps that are missing along it.
        assertEquals(mapOf("a" to mapOf("b" to 5)), transform(emptyMap<String, Any?>(), mapOf("name" to "set", "path" to listOf("a", "b"), "value" to 5)))
        assertEquals(listOf(2.0), transform(rows, mapOf("name" to "filter", "condition" to mapOf("k" to "b"))).let { (it as List<*>).map { r -> (r as Map<*, *>)["n"] } })
        assertEquals("{\"a\":1}", transform(mapOf("a" to 1.0), "json-stringify"))
        assertEquals(mapOf("a" to 1.0), transform("{\"a\":1}", "json-parse"))
    }

    @Test
    fun numbersAndDates() {
        // The input null is ignored, and 2 times 3 yields the Double 6.0.
        assertEquals(6.0, transform(null, mapOf("calculate" to mapOf("op" to "*", "args" to listOf(2, 3)))))
        assertEquals(12L, transform("12", mapOf("coerce" to "integer")))
        // The coercion is applied to each element, and both "" and 0 become false.
        assertEquals(listOf(true, false, false), transform(listOf("x", "", 0), mapOf("coerce" to "boolean")))
        // 86,400 seconds becomes 86,400,000 milliseconds, one day after the epoch.
        assertEquals(GMTDate(86_400_000L), transform(86_400.0, mapOf("name" to "date-from-timestamp", "seconds" to true)))
        assertEquals(86_400_000L, transform("1970-01-02T00:00:00.000Z", "timestamp-from-date"))
        val span = mapOf("from" to "2024-01-01T10:00:00.000Z", "to" to "2024-01-01T11:30:00.000Z")
        // 10:00 to 11:30 is 90 minutes, returned as 5400 seconds in a Long.
        assertEquals(5400L, transform(span, mapOf("name" to "timedelta", "start" to "from", "end" to "to", "datetime" to true, "seconds" to true)))
    }

    @Test
    fun unknownTransformationIsADefinitionError() {
        // An unknown step name fails with an exception instead of passing its input through.
        val error = runCatching { transform("x", "no-such-transform") }.exceptionOrNull()
        assertTrue("$error", error is DefinitionError)
    }
}
