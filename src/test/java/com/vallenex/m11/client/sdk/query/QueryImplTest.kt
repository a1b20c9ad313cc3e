/*
 * Runs QueryImpl.query over three fixed rows and checks which ids each operator keeps, with the
 * results in row order. The tests cover comparisons, list membership, string matching, logical
 * combinators and presence, counted constraints and date order.
 */
package com.vallenex.m11.client.sdk.query

import org.junit.Assert.assertEquals
import org.junit.Test

/** The query operators, as projection filters and action conditions use them. */
class QueryImplTest {
    /**
     * Ages are doubles while the queries use integers, so matches work across Int and Double.
     * "note" is missing in row 1, empty in row 2 and "x" in row 3.
     */
    private val rows = listOf(
        mapOf("id" to 1, "name" to "Alpha", "tags" to listOf("news", "hd"), "age" to 10.0, "start" to "2024-01-01T10:00:00.000Z"),
        mapOf("id" to 2, "name" to "beta", "tags" to listOf("kids"), "age" to 20.0, "start" to "2024-01-02T10:00:00.000Z", "note" to ""),
        mapOf("id" to 3, "name" to "Gamma", "tags" to emptyList<String>(), "age" to 30.0, "start" to "2024-01-03T10:00:00.000Z", "note" to "x"),
    )

    /**
     * Reduces the matching rows to their ids; the query result is nullable, hence the assertion.
     */
    private fun ids(query: Map<String, Any?>) = QueryImpl.query(rows, query)!!.map { (it as Map<*, *>)["id"] }

    @Test
    fun comparisons() {
        assertEquals(listOf(2), ids(mapOf("age" to 20)))
        assertEquals(listOf(2, 3), ids(mapOf("age" to mapOf("\$gt" to 10))))
        assertEquals(listOf(2), ids(mapOf("age" to mapOf("\$gte" to 20, "\$lt" to 30))))
        assertEquals(listOf(1, 2), ids(mapOf("age" to mapOf("\$lte" to 20))))
        // Both bounds are excluded: 10.0 and 30.0 fail, and only 20.0 is kept.
        assertEquals(listOf(2), ids(mapOf("age" to mapOf("\$between" to listOf(10, 30)))))
        assertEquals(listOf(1, 3), ids(mapOf("age" to mapOf("\$ne" to 20))))
        // Keeps ages whose remainder by 20 is 10: 10 and 30 pass, while 20 gives 0.
        assertEquals(listOf(1, 3), ids(mapOf("age" to mapOf("\$mod" to listOf(20, 10)))))
        assertEquals(listOf(1, 2, 3), ids(mapOf("age" to mapOf("\$type" to "number"))))
    }

    @Test
    fun listsAndMembership() {
        assertEquals(listOf(1, 3), ids(mapOf("id" to mapOf("\$in" to listOf(1, 3)))))
        assertEquals(listOf(2), ids(mapOf("id" to mapOf("\$nin" to listOf(1, 3)))))
        // On a list field, $in matches when any element is in the given list.
        assertEquals(listOf(1, 2), ids(mapOf("tags" to mapOf("\$in" to listOf("kids", "hd")))))
        assertEquals(listOf(1), ids(mapOf("tags" to mapOf("\$contains" to "hd"))))
        assertEquals(listOf(3), ids(mapOf("tags" to mapOf("\$size" to 0))))
    }

    @Test
    fun strings() {
        // $like matches a substring case-sensitively ("ph" in "Alpha"), while $likeI ignores case
        // in both directions.
        assertEquals(listOf(1), ids(mapOf("name" to mapOf("\$like" to "ph"))))
        assertEquals(listOf(1), ids(mapOf("name" to mapOf("\$likeI" to "alp"))))
        assertEquals(listOf(1), ids(mapOf("name" to mapOf("\$likeI" to "ALP"))))
        assertEquals(listOf(3), ids(mapOf("name" to mapOf("\$startsWith" to "G"))))
        assertEquals(listOf(2), ids(mapOf("name" to mapOf("\$endsWith" to "ta"))))
        assertEquals(listOf(1), ids(mapOf("name" to mapOf("\$regex" to "^a", "\$options" to "i"))))
    }

    @Test
    fun logicalAndPresence() {
        assertEquals(listOf(1, 3), ids(mapOf("\$or" to listOf(mapOf("id" to 1), mapOf("id" to 3)))))
        assertEquals(listOf(2), ids(mapOf("\$and" to listOf(mapOf("age" to mapOf("\$gt" to 10)), mapOf("age" to mapOf("\$lt" to 30))))))
        assertEquals(listOf(3), ids(mapOf("\$nor" to listOf(mapOf("id" to 1), mapOf("id" to 2)))))
        assertEquals(listOf(2, 3), ids(mapOf("\$not" to mapOf("id" to 1))))
        assertEquals(listOf(2, 3), ids(mapOf("note" to mapOf("\$exists" to true))))
        // Both a missing field (row 1) and an empty string (row 2) count as null or empty.
        assertEquals(listOf(1, 2), ids(mapOf("note" to mapOf("\$nullOrEmpty" to true))))
        // For each row, $count counts how many $constraints hold and applies $constraint to that
        // number. Row 1 meets both (2), while rows 2 and 3 meet only age > 5 (1), so only row 1
        // reaches 2.
        val twoOfThem = mapOf("\$constraints" to listOf(mapOf("id" to 1), mapOf("age" to mapOf("\$gt" to 5))), "\$constraint" to mapOf("\$gte" to 2))
        assertEquals(listOf(1), ids(mapOf("\$count" to twoOfThem)))
    }

    @Test
    fun dates() {
        // The dates compare as instants: rows on 2 and 3 January are after midnight of the 2nd,
        // and only row 1 is before it.
        assertEquals(listOf(2, 3), ids(mapOf("start" to mapOf("\$after" to "2024-01-02T00:00:00.000Z"))))
        assertEquals(listOf(1), ids(mapOf("start" to mapOf("\$before" to "2024-01-02T00:00:00.000Z"))))
    }
}
