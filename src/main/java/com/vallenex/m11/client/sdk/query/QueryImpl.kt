package com.vallenex.m11.client.sdk.query

import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Utils
import io.ktor.util.date.GMTDate

/**
 * An intermediate representation for filtering a dataset of arbitrary objects based on a config object.
 */
object QueryImpl {

    /**
     * Guards the debug helper so nothing is printed and the message lambda is never evaluated
     * unless this flag is switched on.
     */
    private const val LOCAL_DEBUG = false

    /**
     * Resolve a dot-delimited key name to its value in the object.
     * Eg, undot({ wispie: someTvshowId" }, "wispie") -> someTvshowId
     */
    fun undot(obj: Any, key: String): Any? {
        // Each segment walks one level deeper from the previous result, so "a.b" reads key b of
        // the value at key a; a missing level yields whatever Utils.getByKey returns for that
        // input.
        return key.split('.').fold(obj) { acc: Any?, k -> Utils.getByKey(acc, k) }
    }

    /**
     * Return an array of key:value JSON objects (eg {a: 1, b: 2} => [{a:1}, {b:2}]
     */
    internal fun objectify(obj: Any?): List<Map<Any?, Any?>> {
        // Produces one single-entry map per key, in the order Utils.objectKeys returns, so callers
        // can treat an object as a list of separate sub-constraints.
        val keys = Utils.objectKeys(obj)
        return keys.map { mapOf(it to Utils.getByKey(obj, it)) }
    }

    /**
     * Return true or false if a document satisfies a set of constraints
     */
    fun satisfies(row: Any?, constraints: Any?, getter: (Any?, Any?) -> Any?): Boolean {
        // All top-level keys of the constraint object must hold for the row, so an empty
        // constraint object matches every row.
        return lhs.rowSatisfies(row, constraints, getter)
    }

    /**
     * The getter arrives untyped and is cast unchecked; a null getter falls back to plain key
     * lookup on the row.
     */
    private fun getFilter(constraints: Any?, getter: Any?): Function1<Any?, Boolean> {
        return { row ->
            satisfies(
                    row,
                    constraints,
                    (getter as ((Any?, Any?) -> Any?)?) ?: ::identityGetter
            )
        }
    }

    internal fun identityGetter(row: Any?, key: Any?): Any? = Utils.getByKey(row, key)

    private inline fun debug(message: () -> String) {
        if (LOCAL_DEBUG) println(message())
    }

    /**
     * Return all rows in a dataset that match a constraint object
     */
    internal fun query(rows: List<Any?>?, constraints: Any?, getter: Any? = null): List<Any?>? {
        // A null row list gives null rather than an empty list.
        val filter = getFilter(constraints, getter)
        return rows?.filter(filter)
    }

    /**
     * Return the first row in a dataset that matches a constraint object (or null)
     */
    internal fun find(rows: List<Any?>?, constraints: Any?, getter: Any? = null): Any? {
        // Returns null both when rows is null and when no row matches.
        val filter = getFilter(constraints, getter)
        return rows?.firstOrNull(filter)
    }

    internal object lhs {

        /**
         * Keys here are operators that act on the whole row; any other key in a constraint object
         * is treated as a column name.
         */
        internal val lhsMethods: Map<String, (Any?, Any?, (Any?, Any?) -> Any?) -> Boolean> = mapOf(
                "\$count" to CountLhsMethod,
                "\$not" to NotLhsMethod,
                "\$or" to OrLhsMethod,
                "\$and" to AndLhsMethod,
                "\$nor" to NorLhsMethod,
                "\$nullOrEmpty" to NullOrEmptyLhsMethod
        )

        internal fun invokeLhsMethod(name: String, row: Any?, constraint: Any?, getter: (Any?, Any?) -> Any? = ::identityGetter): Boolean {
            // Throws if the name is not registered, so callers must check lhsMethods first.
            return lhsMethods[name]!!(row, constraint, getter)
        }

        fun rowSatisfies(row: Any?, constraints: Any?, getter: (Any?, Any?) -> Any? = ::identityGetter): Boolean {
            return Utils.objectKeys(constraints).all { key ->
                when {
                    // Operator keys receive the operand stored under that key, not a column value.
                    lhsMethods[key] != null -> invokeLhsMethod(key as String, row, Utils.getByKey(constraints, key), getter)
                    else -> {
                        // Scalar, eg {col: 1}
                        val value = getter(row, key)
                        // Column missing and the row itself is not an object: test the row against the constraints
                        if (value == null && !Utils.isObject(row)) {
                            // Here the whole constraint object is matched against the scalar row,
                            // which lets a list of plain values be queried with operator forms
                            // like {$gt: 1}.
                            rhs.satisfies(row, constraints)
                        } else {
                            // Normal column with value, eg {col: 1}
                            rhs.satisfies(value, Utils.getByKey(constraints, key))
                        }
                    }
                }
            }
        }

        internal object rhs {
            /**
             * Operators that test one column value against an operand; several keys in one
             * constraint map must all hold.
             */
            internal val rhsMethods: Map<String, (Any?, Any?) -> Boolean> = mapOf(
                    "\$eq" to ::eq,
                    "\$exists" to ExistsRhsMethod,
                    "\$nullOrEmpty" to NullOrEmptyRhsMethod,
                    "\$deepEquals" to DeepEqualsRhsMethod,
                    "\$not" to NotRhsMethod,
                    "\$ne" to NotEqualRhsMethod,
                    "\$nor" to NorRhsMethod,
                    "\$and" to ::and,
                    "\$or" to ::or,
                    "\$null" to NullRhsMethod,
                    "\$in" to InRhsMethod,
                    "\$likeI" to LikeIgnoreCaseRhsMethod,
                    "\$like" to LikeRhsMethod,
                    "\$startsWith" to StartsWithRhsMethod,
                    "\$endsWith" to EndsWithRhsMethod,
                    "\$elemMatch" to ElemMatchRhsMethod,
                    "\$contains" to ContainsRhsMethod,
                    "\$nin" to NotInRhsMethod,
                    "\$regex" to RegexRhsMethod,
                    "\$gte" to GteRhsMethod,
                    "\$gt" to GtRhsMethod,
                    "\$lt" to LtRhsMethod,
                    "\$lte" to LteRhsMethod,
                    "\$before" to BeforeRhsMethod,
                    "\$after" to AfterRhsMethod,
                    "\$type" to TypeRhsMethod,
                    "\$size" to SizeRhsMethod,
                    "\$mod" to ModRhsMethod,
                    "\$between" to BetweenRhsMethod,

                    // Aliases
                    "\$equal" to ::eq,
                    "\$any" to ::or,
                    "\$all" to ::and
            )

            internal fun invokeRhsMethod(name: String, row: Any?, constraint: Any?): Boolean {
                // Throws if the name is not registered.
                return rhsMethods[name]!!(row, constraint)
            }

            fun satisfies(value: Any?, constraint: Any?): Boolean {
                // Exact equality matches before any operator handling, so a constraint map equal
                // to the value also matches.
                if (constraint == value) return true

                return when {
                    /**
                     * RHS primitive forms:
                     *   { key: 'abc' } => ($eq)
                     *   { key: /\w[a-z]+[0-9];/ } => ($regex)
                     *   { key: {$eq: 3} } => ($eq)
                     *   { key: {$mod: 3} } => ($mod)
                     */

                    // Implicit RHS $regex
                    // eg: { key: /wispie/ }
                    constraint is Regex -> rhsMethods["\$regex"]!!(value, constraint)

                    // In
                    // eg: { key: ['wispie','rulez'] }
                    constraint is List<*> -> rhsMethods["\$in"]!!(value, constraint)

                    // Explicit RHS field
                    // eg: { key: { $in: [1, 2, 3], $nin: [ 'noway' ] } }
                    // eg: { key: { $regex: 'abc|xyz', $options: 'i' } }
                    // eg: { key: { $eq: 'abc' } })
                    constraint is Map<*, *> -> {
                        (constraint as Map<Any, Any?>).let { rawConstraints ->
                            when {
                                // eg: { key: { $regex: 'abc|123', $options: 'this' } }
                                rawConstraints["\$regex"] != null -> {
                                    // The $regex operand must be a String here; a Regex object in
                                    // this position fails the cast.
                                    val regexWithoutFlags = rawConstraints["\$regex"] as String
                                    // Reads $options through the same key lookup as columns;
                                    // missing options become an empty string and no flags.
                                    val rawOptions = Utils.asArray("\$options")
                                            .fold<Any?, Any?>(constraint) { acc, k -> acc?.let { Utils.getByKey(it, k) } } as String? ?: ""
                                    // Only the flags i (IgnoreCase) and m (Multiline) are supported
                                    val options = HashSet<RegexOption>()
                                            .apply {
                                                rawOptions.let {
                                                    apply {
                                                        // Any "i" anywhere in the options string turns on
                                                        // case-insensitive matching; other letters except
                                                        // "m" are ignored.
                                                        if (it.contains("i")) add(RegexOption.IGNORE_CASE)
                                                    }
                                                    apply {
                                                        if (it.contains("m")) add(RegexOption.MULTILINE)
                                                    }
                                                }
                                            }
                                    // The compiled pattern goes through the $regex operator, so a
                                    // list value matches when any element matches.
                                    invokeRhsMethod("\$regex", value, Regex(regexWithoutFlags, options))
                                }

                                // eg: { key: { $eq: 'abc' } }
                                // eg: { key: { $nin: [ 'noway' ] } }
                                // eg: { key: { $exists: true } }
                                // eg: { key: { $in: [1, 2, 3] } }
                                // eg: { key: { $type: 'number', $gte: 1, $lte: 3 } }
                                Utils.objectKeys(constraint).any { key -> rhsMethods.containsKey(key) } -> {
                                    // Keys that are not operators, including $options, are skipped
                                    // here rather than treated as columns.
                                    Utils.objectKeys(constraint)
                                            .filter { rhsMethods.containsKey(it) }
                                            .all {
                                                val method = rhsMethods[it as String]!!
                                                method(value, rawConstraints[it])
                                            }
                                }

                                // eg: { key: { title: 'abc', genre: 'mystery' } }
                                else -> {
                                    // A map with no operator keys is compared structurally through
                                    // eq, which applies it as a nested constraint object.
                                    eq(value, constraint)
                                }
                            }
                        }
                    }

                    // An empty string or null constraint means "value is null or empty" rather
                    // than exact equality.
                    constraint == "" || constraint == null -> { // special-casing null strings
                        invokeRhsMethod("\$null", value, constraint)
                    }

                    else -> eq(value, constraint)
                }
            }

            /**
             * A list value matches when any element equals the reference, e.g. [1, 2] eq 2 is
             * true.
             */
            fun eq(value: Any?, inRef: Any?): Boolean {
                if (value == inRef) return true

                if (value is List<*>) { // Value is nested array
                    // Once an earlier element has matched, the rest are not compared.
                    return value.fold(false) { acc, e -> if (acc) true else eq(e, inRef) }
                }

                // A {$date: "..."} reference is parsed to a GMTDate so it can compare with date
                // values.
                val ref = inRef.resolve()

                // special-casing null strings
                if (ref == "" || ref == null) return invokeRhsMethod("\$null", value, ref)

                // With a non-empty reference, a null or empty value never matches.
                if (value == null || value == "") return false

                /**
                 * Dates are compared against dates, timestamps or ISO 8601 strings
                 */
                if (value is GMTDate) {
                    // A numeric reference is compared with the date timestamp as a Long, so
                    // fractional parts are dropped.
                    when (ref) {
                        is GMTDate -> return value == ref
                        is Number -> return value.timestamp == ref.toLong()
                        is String -> return value == DateUtils.fromIso8601ToGmtDate(ref)
                    }
                }

                /**
                 * Both value and ref are strictly equal
                 *
                 * eg: { rated: 'PG', $eq: 'PG' }
                 */
                if (value == ref) return true
                /**
                 * Comparable scalars are equivalent
                 *
                 * positiveInfinity === positiveInfinity => true
                 * negativeInfinity === negativeInfinity => true
                 * Double.NaN === NaN => false
                 */
                if (value is Number && ref is Number) return value.toDouble() == ref.toDouble()

                /**
                 * If both value and ref are objects, value has to satisfy ref as a constraint object.
                 */
                return when {
                    // Object-to-object equality means the value must satisfy the reference as a
                    // constraint object, so extra fields in the value are allowed.
                    Utils.isObject(ref) && Utils.isObject(value) -> rowSatisfies(value, ref)
                    else -> false
                }
            }

            fun or(values: Any?, constraint: Any?): Boolean {
                return when {
                    // A scalar is wrapped in a one-element list so both shapes share the list
                    // path.
                    values !is List<*> -> rhsMethods["\$or"]!!(listOf(values), constraint)
                    else -> (if (constraint is List<*>) constraint else objectify(constraint as Map<String, Any?>)).let { subConstraints ->
                        values.any { v ->
                            subConstraints.any { s ->
                                satisfies(v, s)
                            }
                        }
                    }
                }
            }

            /**
             * A map operand is split into single-key constraints that must all hold; an empty list
             * or map yields true.
             */
            fun and(value: Any?, constraints: Any?): Boolean {
                return when {
                    // eg: { $and: [{title: 'habit'}, {rating: 'PG-13'}] }
                    // eg: { $and: [{ genres: { $elemMatch: { $eq: 'drama' } } }, { genres: 'comedy' }]
                    constraints is List<*> -> constraints
                    // eg: { $and: {title: 'habit', rating: 'PG-13'} }
                    else -> objectify(constraints as Map<String, Any?>) // turn into array
                }.all { sub ->
                    satisfies(value, sub)
                }
            }

            /**
             * Only maps with a non-null $date entry are converted; everything else is returned
             * unchanged.
             */
            fun Any?.resolve(): Any? = this.let { ref ->
                when (ref) {
                    is Map<*, *> -> ref["\$date"].let { date -> if (date != null) DateUtils.fromIso8601ToGmtDate(date as String) else ref }
                    else -> ref
                }
            }
        }
    }
}
