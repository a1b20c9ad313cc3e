/*
 * Joins two data sets by key paths as a join definition map describes, and works out expiration
 * timestamps. joinData checks that the definition has left and right sides, then dispatches on
 * "type" to a full outer, left outer or inner join. Each join reads its aliases and key paths,
 * pulls key values from every item with getKeys, compares them with matchKeys and emits maps of
 * alias to item. getExpiration runs the "at" or "after" expression through the Projector and turns
 * the number into epoch milliseconds.
 */
@file:JvmName("M11CollectionKt")

package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.Utils.asArray
import com.vallenex.m11.client.sdk.Utils.describeResult
import com.vallenex.m11.client.sdk.Utils.getByKey
import com.vallenex.m11.client.sdk.validate.DefinitionError
import io.ktor.util.date.getTimeMillis

private const val LOCAL_DEBUG = false
/**
 * The message lambda runs only when both flags are true, so with LOCAL_DEBUG false here it is
 * never built.
 */
private inline fun debug(crossinline message: () -> String) { if (Const.LOG_DEBUG && LOCAL_DEBUG) Logger.d { message.invoke() } }

/** The options map handed to the projector. */
typealias Options = Map<String, Any?>

/**
 * A missing entry renders as "null" through the string template, e.g. a definition with only name
 * "users" gives "null.users".
 */
internal fun getCollectionQualifiedName(
    definition: Map<String, Any?>
) = "${definition["namespace"]}.${definition["name"]}"

internal fun joinData(
    leftSide: Any?,
    rightSide: List<*>,
    definition: Map<String, Any?>
): Any? {
    // The join type defaults to "full" when the definition has none.
    val type = definition["type"] ?: "full"
    if (getLeft(definition) == null) {
        DefinitionError.throwDefinition("Invalid join. Missing left side", "collection")
    }
    if (getRight(definition) == null) {
        DefinitionError.throwDefinition("Invalid join. Missing right side", "collection")
    }
    // The full and inner joins cast leftSide to List, so only "outer" accepts a single non-list
    // left value.
    return when (type) {
        "full" -> joinFullOuter(leftSide as List<*>, rightSide, definition)
        "outer" -> joinLeftOuter(leftSide, rightSide, definition)
        "inner" -> joinInner(leftSide as List<*>, rightSide, definition)
        else -> DefinitionError.throwDefinition("Unknown join type \"$type\"", "collection")
    }
}

private fun getLeft(joinDefinition: Map<String, Any?>): Any? {
    return joinDefinition["left"]
}

private fun getRight(joinDefinition: Map<String, Any?>): Any? {
    return joinDefinition["right"]
}

private fun joinFullOuter(
    left: List<*>,
    right: List<*>,
    joinDefinition: Map<String, Any?>
): List<Any> {
    // The side entries must be maps, or the cast throws; missing "alias" falls back to
    // "left"/"right".
    val leftSide = joinDefinition["left"] as Map<String, Any?>
    val rightSide = joinDefinition["right"] as Map<String, Any?>

    val leftAlias = leftSide["alias"] ?: "left"
    val rightAlias = rightSide["alias"] ?: "right"

    val leftKeys = getKeysPaths(leftSide)
    val rightKeys = getKeysPaths(rightSide)

    return ArrayList<Any>().apply {
        // for each item in left list create full object
        left.forEach { leftItem ->
            val leftValues = getKeys(leftItem, leftKeys)
            // Tracks whether any right item matched, so an unmatched left item still yields a row
            // with a null right side.
            var rightFound = false
            for (rightItem in right) {
                val rightValues = getKeys(rightItem, rightKeys)
                if (matchKeys(leftValues, rightValues)) {
                    add(mapOf(leftAlias to leftItem, rightAlias to rightItem))
                    rightFound = true
                }
            }
            if (!rightFound) {
                add(mapOf(leftAlias to leftItem, rightAlias to null))
            }
        }
        // for every item in right list add object with right item if no corresponding left item was added
        right.forEach { rightItem ->
            val rightValues = getKeys(rightItem, rightKeys)
            // The second pass only checks whether a match exists and stops at the first one,
            // because matched right items were already emitted. E.g. left [{id:1},{id:2}], right
            // [{id:1},{id:3}], key "id" gives rows (1,1), (2,null), (null,3).
            var leftFound = false
            for (leftItem in left) {
                val leftValues = getKeys(leftItem, leftKeys)
                if (matchKeys(rightValues, leftValues)) {
                    leftFound = true
                    break
                }
            }
            if (!leftFound) {
                add(mapOf(leftAlias to null, rightAlias to rightItem))
            }
        }
    }
}

private fun joinLeftOuter(
    left: Any?,
    right: List<*>,
    joinDefinition: Map<String, Any?>
): Any? {
    val leftSide = joinDefinition["left"] as Map<String, Any?>
    val rightSide = joinDefinition["right"] as Map<String, Any?>

    val leftAlias = leftSide["alias"] ?: "left"
    val rightAlias = rightSide["alias"] ?: "right"

    val leftKeys = getKeysPaths(leftSide)
    val rightKeys = getKeysPaths(rightSide)

    return when (left) {
        is List<*> -> ArrayList<Any>().apply {
            // for each item in left list create full object
            left.forEach { leftItem ->
                val leftValues = getKeys(leftItem, leftKeys)
                var rightFound = false
                // As in the full join, every matching right item is added, so one left item can
                // yield several rows.
                right.forEach { rightItem ->
                    val rightValues = getKeys(rightItem, rightKeys)
                    if (matchKeys(leftValues, rightValues)) {
                        add(mapOf(leftAlias to leftItem, rightAlias to rightItem))
                        rightFound = true
                    }
                }
                if (!rightFound) {
                    add(mapOf(leftAlias to leftItem, rightAlias to null))
                }
            }
        }

        else -> {
            // a single left item is joined as a one-item list and unwrapped afterwards
            joinLeftOuter(listOf(left), right, joinDefinition).let { result ->
                (result as? List<*>)
                    .also {
                        // A one-item left join always yields at least one row. A size other than 1
                        // means several right items matched, or the result was not a list.
                        when (it?.size) {
                            null -> Logger.w {
                                "joinLeftOuter() result of joining non-array left side is not a list: ${describeResult(result)}!"
                            }
                            1 -> {}
                            else -> Logger.w {
                                "joinLeftOuter() result of joining non-array left side has more than one item: ${it.size}!"
                            }
                        }
                    }
                // Only index 0 is requested, so with right [{id:1},{id:1}] the warning reports 2
                // and just the first row is asked for.
                result.getByKey(0)
            }
        }
    }
}

private fun joinInner(
    left: List<*>,
    right: List<*>,
    joinDefinition: Map<String, Any?>
): List<Any> {
    val leftSide = joinDefinition["left"] as Map<String, Any?>
    val rightSide = joinDefinition["right"] as Map<String, Any?>

    val leftAlias = leftSide["alias"] ?: "left"
    val rightAlias = rightSide["alias"] ?: "right"

    val leftKeys = getKeysPaths(leftSide)
    val rightKeys = getKeysPaths(rightSide)

    return ArrayList<Any>().apply {
        // Rows are emitted only for matching pairs, ordered by left item then right item.
        // Unmatched items on either side are dropped.
        left.forEach { leftItem ->
            val leftValues = getKeys(leftItem, leftKeys)
            right.forEach { rightItem ->
                val rightValues = getKeys(rightItem, rightKeys)
                if (matchKeys(leftValues, rightValues)) {
                    add(mapOf(leftAlias to leftItem, rightAlias to rightItem))
                }
            }
        }
    }
}

/**
 * A blank string or an empty list counts as empty, and any other type is rejected.
 */
private fun isNotEmptyKeyPath(it: Any): Boolean {
    return when(it) {
        is String -> it.isNotBlank()
        is List<*> -> it.isNotEmpty()
        else -> false
    }
}

private fun getKeysPaths(definition: Map<String, Any?>): List<Any> {
    // "key" takes precedence and is wrapped as a single path. "keys" is used only when "key" is
    // absent or empty. When neither is usable, a DefinitionError is thrown.
    return definition["key"]
        ?.let { if (isNotEmptyKeyPath(it)) listOf(it) else null } ?:
        definition["keys"]?.let { if (it is List<*> && isNotEmptyKeyPath(it)) it as List<Any> else null } ?:
        DefinitionError.throwDefinition(
            "Invalid join definition. Must contain \"key\" or \"keys\"",
            "collection"
        )
}

internal fun getKeys(obj: Any?, keysPaths: List<Any?>): List<Any?> {
    return keysPaths.map {
        // Each path is split into parts by asArray and walked from obj with getByKey. A null at
        // any step makes that key's value null.
        it!!.asArray().fold(obj) { result, keyPathPart ->
            result?.getByKey(keyPathPart)
        }
    }
}

/**
 * A match needs every value in keysA to be non-null and equal to the value at the same index in
 * keysB. For example [1,"a"] matches [1,"a"], but [null] never matches [null]. keysB must be at
 * least as long as keysA.
 */
internal fun matchKeys(keysA: List<Any?>, keysB: List<Any?>) = keysA.indices.all { keysA[it] != null && keysA[it] == keysB[it] }

/*
Properties:
 - at: expression returning epoch timestamp or null
 - after: expression returning duration number or null, used when "at" is missing
 - seconds: true or false
 */
internal fun getExpiration(
    projector: Projector,
    definition: Any,
    data: Any?,
    options: Options?
): Long? {
    val expire = definition.getByKey("at")
    // When "at" is present, "after" is not consulted. With neither, the result is null.
    val expireAfter = expire ?: definition.getByKey("after")
    val useSeconds = definition.getByKey("seconds") == true
    return expireAfter?.let {
        // A failing projection becomes Unit, so it yields null just like a non-number result.
        runCatching { projector.project(data, it, options) }
            .getOrDefault(Unit)
            .let { duration ->
                if (duration is Number) {
                    // With seconds true, an "after" of 30 becomes 30000 ms.
                    val ms = duration.toLong().let { if (useSeconds) it * 1_000 else it }
                    // An "at" value is returned as an absolute epoch time. An "after" value is
                    // added to the current epoch milliseconds.
                    expire?.let { ms } ?: getTimeMillis() + ms
                } else null
            }
    }
}
