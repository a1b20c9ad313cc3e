/*
 * Implements $between as an exclusive range: operand [1, 5] becomes {$gt: 1, $lt: 5}, so 3 matches
 * while 1 and 5 do not.
 */
package com.vallenex.m11.client.sdk.query

internal object BetweenRhsMethod : Function2<Any?, Any?, Boolean> {
    override fun invoke(value: Any?, constraint: Any?): Boolean =
            (constraint as List<*>).let { bounds ->
                QueryImpl.lhs.rhs.satisfies(value, mapOf(
                        "\$gt" to bounds[0],
                        "\$lt" to bounds[1]
                ))
            }
}
