package com.vallenex.m11.client.sdk

import android.util.Log
import com.vallenex.m11.client.sdk.connector.ktor.ottPlatformUtils
import com.vallenex.m11.client.sdk.connector.ktor.isFrozenNative
import com.vallenex.m11.client.sdk.providers.normalizations.Normalization
import com.vallenex.m11.client.sdk.validate.ValidationError
import kotlin.math.min

/*
 *  Get correlation id.
 */
private var cid = 0
/**
 * The counter is shared by all prefixes and is not synchronized, so ids are unique only on one
 * thread.
 */
internal fun getCorrelationId(prefix: String) = "$prefix:${++cid}"

object Utils {
    /**
     * Check if value is IObject
     */
    @JvmSynthetic
    internal fun isObject(value: Any?): Boolean = value is Map<*, *> || value is List<*>

    /**
     * Check for an empty object.
     * Often used as a condition to see if the object has any properties or not.
     */
    @JvmSynthetic
    fun isEmpty(value: Any?): Boolean = isObject(value) && !value.objectKeys().any()

    /**
     * Check for a null or empty value, like an empty string, list, or map.
     * Often used as a condition to see optional or required properties exist or not.
     */
    @JvmSynthetic
    fun isNullOrEmpty(value: Any?): Boolean {
        // Only strings, lists and maps count as empty. Zero and false are not empty.
        if (value == null) return true
        if (value is String && value.isEmpty()) return true
        if (value is List<*> && value.isEmpty()) return true
        if (value is Map<*, *> && value.isEmpty()) return true
        return false
    }

    /**
     * Check for if the object has any properties or not.
     * Often used as a condition to see optional properties exist or not.
     */
    @JvmSynthetic
    fun hasKeys(value: Any?): Boolean = !isEmpty(value)

    /**
     * Safe cloning of JSON data.
     */
    @JvmSynthetic
    fun safeCopy(value: Any?): Any? {
        // Only maps and lists are deep-copied, through a serialize and deserialize round trip. If
        // that throws, the original itself is returned, so the result may share structure with the
        // input.
        if (!isObject(value)) return value
        return try {
            Serializer.deserialize(Serializer.serialize(value))
        } catch (e: Throwable) {
            // deep clone failure
            value
        }
    }

    /**
     * Safely do a value assignment
     */
    @Suppress("UNCHECKED_CAST")
    private fun assignValue(obj: Any?, key: String, value: Any?) {
        when {
            obj is MutableMap<*, *> -> (obj as MutableMap<String, Any?>)[key] = value
            obj is MutableList<*> -> {
                val list = obj as MutableList<Any?>
                // The key is parsed as a double and then truncated, so "2.7" writes to index 2.
                val intKey = toInt(key) ?: throw ValidationError.forType(key, "", "integer", "Expected key to be integer but got '$key'")
                // Writing at index size appends. A larger index pads the gap with nulls, so index
                // 3 on a list of 1 gives [x, null, null, value]. A negative index reaches the set
                // call unpadded and throws IndexOutOfBoundsException.
                when (list.size) {
                    intKey -> list.add(value)
                    else -> {
                        while(list.size <= intKey) {
                            list.add(null)
                        }
                        list[intKey] = value
                    }
                }
            }
            else -> {
                // Any container that is neither a MutableMap nor a MutableList is skipped with a
                // warning and not written.
                Log.w("M11_SDK", "Don't know how to assign ${obj?.let{ it::class.simpleName}}[$key] = ${describeResult(value, true)}")
                if (Const.LOG_ALL_TO_FILE) {
                    val message = "Don't know how to assign ${obj?.let{ it::class.simpleName}}[$key] = ${describeResult(value, true)}"
                    Logger.logToFile { message }
                }
            }
        }
    }

    /**
     * Map a JSON array to a map
     * @param key - the property name to key by
     * @param rows - A JSON array or a JSON object
     */
    @JvmSynthetic
    fun keyBy(key: String?, rows: Any?): Map<Any?, Any?>? {
        // A null key gives an empty map, while null rows give null.
        if (key == null) return emptyMap()

        return if (rows == null) null else {
            // rows without a value for the key are skipped
            val map = LinkedHashMap<Any?, Any?>()
            for (row in asArray(rows)) {
                // Rows whose key value is null or missing are skipped. If two rows share a key
                // value, the later row replaces the earlier one but keeps the first row's
                // position.
                row.getByKey(key)?.let { map[it] = row }
            }
            map
        }
    }

    /**
     * Util for wrapping an array around anything
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun asArray(anyPath: Any?): List<Any?> = if (anyPath is List<*>) anyPath else listOf(anyPath)

    @JvmSynthetic @JvmName("asArrayExt")
    fun Any.asArray(): List<Any?> = asArray(this)

    /**
     * Possibly get key from container
     * e.g. getByKey({ "foo": "bar" }, "foo") -> "bar"
     */
    @JvmSynthetic
    fun Any?.getByKey(key: Any?): Any? = when (val container = this) {
        is Map<*, *> -> container[key]
        is List<*> -> {
            // Out-of-range or non-numeric keys give null instead of throwing. A key of "1.9" reads
            // index 1.
            toUInt(key, container.size)?.let { container[it] }
        }
        is String -> toUInt(key, container.length)?.let { container[it] }
        else -> null
    }

    /**
     * Get the keys of an object or the indexes of an array
     */
    @JvmName("getByKeyOf")
    fun getByKey(container: Any?, key: Any?): Any? = container.getByKey(key)

    @JvmSynthetic
    fun Any?.objectKeys(): Iterable<Any?> = when (val container = this) {
        is Map<*, *> -> container.keys
        is List<*> -> container.indices
        is String -> 0 until container.length
        else -> emptyList()
    }

    @JvmName("objectKeysOf")
    fun objectKeys(container: Any?): Iterable<Any?> = container.objectKeys()

    /**
     * Normalize a map or list of maps given certain normalizations
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun normalize(input: Any?, definition: Map<String, Any?>): List<Any?> {
        // Without a normalization or with an empty list, the input is returned as a single-item
        // list.
        val normalization = definition["normalization"] as Map<String, Any?>? ?: return listOf(input)

        var items = listOf(input)
        val list = normalization["list"]
        if (!(list is List<*> && list.isNotEmpty())) return listOf(input)

        for (item in list) {
            // The "name" entry selects the normalizer, and the remaining entries are passed to it
            // as its options.
            val (normalizer, options) = (item as Map<String, Any?>).toMutableMap().let { it.remove("name") to it }
            val normalizerItem = Normalization.get(normalizer)
            normalizerItem.normalize?.let { doNormalization ->
                items = items
                    .map { doNormalization(it as Map<String, Any?>, options) as List<Any?> }
                    .flatten()
            }
        }
        return items
    }

    /**
     * Apply the denormalizations of a definition to a list of results
     * and put the outcome back at the normalization path of the last result.
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun denormalize(args: Any?, results: Any?, definition: Map<String, Any?>): Any {
        // An empty or non-list results argument is rejected before any indexing, so results[0] and
        // results.last() below are safe.
        if (!(results is List<*> && results.isNotEmpty())) throw ValidationError.forType(
            results,
            "",
            "list",
            "Denormalization should be called over a list of results."
        )

        val normalization = definition["normalization"] as Map<String, Any?>?
        if (normalization == null) {
            // Without a normalization there is nothing to merge, so exactly one result is
            // expected.
            if (results.size > 1) throw ValidationError.forType(
                results,
                "normalization",
                "object",
                "That's unexpected..."
            )
            return results[0]!!
        }

        // The path is a list of keys. When it is empty, each whole row is treated as the item
        // list.
        val isArgumentArray = normalization["path"] as List<String>
        val list = normalization["list"] as List<Map<String, Any?>>

        if (list.isEmpty()) {
            if (results.size > 1) throw Error("That's unexpected...")
            return results[0]!!
        }

        val definitionName = definition["name"]

        // Each result's value at the path must be a list or null. Null counts as empty, and the
        // lists are concatenated in result order.
        var output: List<Any?> = results
            .map { row ->
                val paths = asArray(isArgumentArray)

                val result = if (paths.isEmpty()) row else {
                    var result = row
                    paths.forEach { path ->
                        result = result?.getByKey(path)
                    }
                    result
                }

                @Suppress("UNCHECKED_CAST")
                result as List<Any?>? ?: emptyList()
            }
            .flatten()

        // Operators run in list order, each on the output of the previous one. A denormalizer that
        // returns a non-list, or a normalizer with no denormalize, leaves the output unchanged.
        for (operator in list) {
            val (normalizer, options) = operator.toMutableMap().let { it.remove("name") to it }
            val normalizerItem = Normalization.get(normalizer)

            val result = normalizerItem.denormalize?.let { doDenormalization ->
                doDenormalization(output, options, args as Map<String, Any?>)
            }
            // keep the previous output unless a list was produced
            if (result !is List<*>) continue
            output = result as List<Any?>
        }

        // The final list is written back at the path of the last result only, or returned as it is
        // when the path is empty. The other results contribute their items but are not returned.
        return (if (isArgumentArray.isEmpty()) output else setValueAtPath(isArgumentArray, output, results.last()))!!
    }

    /**
     * Given the result from a query, return the ColReqId.
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun getColReqIdDebug(map: Any?): String? {
        val paths = asArray(listOf("debug", "colReqId"))
        var result = map
        if (paths.isEmpty()) return result as String?

        paths.forEach { path ->
            result = result?.getByKey(path)
        }
        return result as String?
    }

    /**
     * Given a path, get the value of a (nested) object.
     * e.g. getValueAtPath('foo.bar.baz', { foo: { bar: { baz: 'quux' } } }) -> 'quux'
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T> getValueAtPath(path: String, map: Any?): T? {
        val paths = asArray(path.split("."))
        var result = map
        if (paths.isEmpty()) return result as T?

        paths.forEach { path ->
            result = result?.getByKey(path)
        }
        return result as T?
    }

    /**
     * Given a path, get the value of a (nested) object.
     * e.g. getValueAtPath('foo.bar.baz', { foo: { bar: { baz: 'quux' } } }) -> 'quux'
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T> getValueAtPath(anyPath: Any, obj: Any?): T? {
        val paths = asArray(anyPath)
        var result = obj
        if (paths.isEmpty()) return result as T

        paths.forEach { path ->
            result = result?.getByKey(path)
        }
        return result as T?
    }

    /**
     * Walk the path into the object; an empty path gives the object itself.
     */
    @JvmSynthetic
    internal fun resolve(path: List<Any?>, obj: Any?): Any? = getValueAtPath<Any?>(path, obj)

    /**
     * Given a path, assign a value to a deep path within an object.
     * Read-only or frozen containers along that path are shallow cloned
     * before the assignment.
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    internal fun setValueAtPath(path: Any?, value: Any?, obj: Any?): Any? {
        // A non-container root is returned unchanged and the value is dropped.
        if (!isObject(obj)) {
            return obj
        }

        val paths = asArray(path)
        val lastPathOffset = paths.size
        val lastPathIndex = paths.size - 1

        var pathIdx = -1
        var lastKey = ""
        var lastResult: Any? = obj
        var lastValue = obj

        var srcValue = obj
        var newValue: Any?
        var nextSrcValue: Any?
        var nextKey: String

        // Each step copies a read-only or frozen container before writing into it, then walks into
        // the written child, so the caller's object is left alone when a copy is made. For
        // example, path ["a", "0"] on {} gives {a: [value]}: "0" is an index, so the missing child
        // under "a" becomes a list.
        while (srcValue != null && ++pathIdx < lastPathOffset) {
            nextKey = toKey(paths[pathIdx])

            if (pathIdx != lastPathIndex) {
                nextSrcValue = srcValue.getByKey(nextKey)
                if (!isObject(nextSrcValue)) {
                    //  assume value is a new object b/c it's not set
                    nextSrcValue = when {
                        isIndex(paths[pathIdx + 1]) -> ArrayList<Any?>()
                        else -> LinkedHashMap<Any?, Any?>()
                    }
                }
            } else {
                //  we're at the last pathIdx, assign the new value
                nextSrcValue = value
            }

            //  shallow clone the srcValue and set the nextSrcValue for the next loop
            srcValue = when {
                // A Map that is not a MutableMap, or that isFrozenNative reports as frozen, is
                // copied before it is written to.
                srcValue is Map<*, *> && (srcValue !is MutableMap<*, *> || isFrozenNative(srcValue)) -> {
                    (srcValue as Map<Any?, Any?>).toMutableMap()
                }
                srcValue is List<*> && (srcValue !is MutableList<*> || isFrozenNative(srcValue)) -> {
                    srcValue.toMutableList()
                }
                else -> srcValue
            }

            newValue = safeAssign(srcValue, nextKey, nextSrcValue)

            // Only the root container becomes the return value. Deeper levels are written into the
            // parent held in lastValue under lastKey.
            if (pathIdx == 0) {
                // we're at the root of depth, set the lastResult
                lastResult = newValue
            } else {
                // Assign new value to the last assignment
                assignValue(lastValue, lastKey, newValue)
            }

            // Read the child back from the container just written to, so the next step sees the
            // created or copied child rather than the source value.
            srcValue = newValue.getByKey(nextKey)

            lastKey = nextKey
            lastValue = newValue
        }

        return lastResult
    }


    /**
     * Automatically attempts to upcast and retry in the case that
     * properties on the object are frozen and cannot be assigned.
     */
    @Suppress("UNCHECKED_CAST")
    private fun safeAssign(obj: Any?, key: String, value: Any?, allowCopies: Boolean = true): Any? {
        // On UnsupportedOperationException the container is copied once and the write is retried.
        // A second failure is rethrown, so this can recurse only one level deep.
        return try {
            assignValue(obj, key, value)
            obj
        } catch (err: UnsupportedOperationException) {
            when {
                !allowCopies -> throw err
                obj is Map<*, *> -> safeAssign((obj as Map<Any?, Any?>).toMutableMap(), key, value, false)
                obj is List<*> -> safeAssign(obj.toMutableList(), key, value, false)
                else -> throw err
            }
        }
    }

    /**
     * Return the first element of a list,
     * or the key/value of a dictionary,
     * in addition to a copy of the object/list so the original is not mutated.
     */
    @JvmSynthetic
    internal fun <K, V> carAndCdr(obj: Map<K, V>, popKey: K): Pair<V?, Map<K, V>> {
        val nextObj = obj.toMutableMap()
        val car = nextObj.remove(popKey)
        return car to nextObj
    }

    @JvmSynthetic
    internal fun <T> carAndCdr(list: List<T>): Pair<T, List<T>> {
        // An empty list throws here, because there is no first element.
        val car = list[0]
        // The remainder is a subList view that shares storage with the input list.
        val cdr = if (list.size > 1) list.subList(1, list.size) else emptyList<T>()
        return car to cdr
    }

    /**
     * No-op
     */
    @JvmSynthetic
    private fun debug(message: () -> String) {}

    /**
     * Convert an object to a string
     */
    @JvmSynthetic
    internal fun toKey(value: Any?): String = value as? String ?: value.toString()

    /**
     * Return if the value is a non-negative number that is less than the length.
     * The length defaults to MAX_VALUE for use case where that information is not available.
     * @param value - the value to test
     * @param len - the maximum value to compare against
     * @returns - if the value is a non-negative number that is less than the length
     */
    @JvmSynthetic
    internal fun isIndex(value: Any?, len: Int = Int.MAX_VALUE): Boolean {
        return toUInt(value, len) != null
    }

    /**
     * Serialize a number to an int
     * @param value - the value to coerce into an int
     * @returns - a number, or null if no number can be parsed
     */
    @JvmSynthetic
    internal fun toInt(value: Any?): Int? {
        return when (value) {
            is Number -> value.toInt()
            else -> value.toString().toDoubleOrNull()?.toInt()
        }
    }

    /**
     * Serialize a number to a valid unsigned int
     * @param value - the value to coerce into an uint
     * @param len - the max size of the uint
     * @returns - a number, or null if a valid uint can not be parsed
     */
    @JvmSynthetic
    internal fun toUInt(value: Any?, len: Int = Int.MAX_VALUE): Int? {
        val int = toInt(value)
        // Only values from 0 to len - 1 pass. With len 3, "3" and "-1" give null.
        return if (int == null || int <= -1 || int >= len) null else int
    }

    @JvmSynthetic @JvmName("toUIntExt")
    internal fun Any?.toUInt(len: Int = Int.MAX_VALUE): Int? = toUInt(this, len)

    /**
     * Serialize a number to a long
     * @param value - the value to coerce into a long
     * @returns - a number, or null if no number can be parsed
     */
    @JvmSynthetic
    internal fun toLong(value: Any?): Long? {
        return when (value) {
            is Number -> value.toLong()
            is String -> value.toLongOrNull() ?: value.toDoubleOrNull()?.toLong()
            else -> null
        }
    }

    /**
     * Serialize a number to a valid unsigned long
     * @param value - the value to coerce into an ulong
     * @param len - the max size of the ulong
     * @returns - a number, or null if a valid ulong can not be parsed
     */
    @JvmSynthetic
    internal fun toULong(value: Any?, len: Long = Long.MAX_VALUE): Long? {
        val long = toLong(value)
        return if (long == null || long <= -1 || long >= len) null else long
    }

    @JvmSynthetic @JvmName("toULongExt")
    internal fun Any?.toULong(len: Long = Long.MAX_VALUE): Long? = toULong(this, len)

    /**
     * Serialize a number to a valid double
     * @param value - the value to coerce into a double
     * @param len - not used
     * @returns - a number, or null if a valid double can not be parsed
     */
    @JvmSynthetic
    internal fun toDoubleOrNull(value: Any?, len: Long = Long.MAX_VALUE): Double? {
        return when (value) {
            is Number -> value.toDouble()
            else -> value.toString().toDoubleOrNull()
        }
    }

    /**
     * Flatten a nested array.
     * @param depth The maximum recursion depth for nested arrays.
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun List<Any?>.flattenList(depth: Int = 1): List<Any?> {
        return this.map { data ->
            when (data) {
                is List<*> -> if (depth > 1) data.flattenList(depth - 1) else data
                else -> listOf(data)
            }
        }
        .flatten()
    }

    @JvmName("flattenListOf")
    fun flattenList(list: List<Any?>, depth: Int = 1): List<Any?> = list.flattenList(depth)

    /**
     * Shallow, non-recursive merge
     */
    @JvmSynthetic
    fun <K, V> mergeMaps(base: Map<K, V>?, ovrd: Map<K, V>?): Map<K, V>? {
        return when {
            base == null -> ovrd
            ovrd == null -> base
            else -> {
                val baseMutable = base.toMutableMap()
                // Keys in ovrd win. Both inputs are left unmodified.
                baseMutable.putAll(ovrd)
                baseMutable
            }
        }
    }

    /**
     * Get the parameter path name or name
     */
    @JvmSynthetic
    fun getParameterPathName(parameter: Any?): String {
        return parameter.getByKey("path")
            ?.let {
                asArray(it).joinToString(".") }
            ?: parameter.getByKey("name") as String?
            ?: ""
    }

    /**
     * Get the argument name
     */
    @JvmSynthetic
    fun getArgumentName(argument: Any?): String {
        return (argument.getByKey("name") as String?) ?: ""
    }

    /**
     * Get the collection name
     */
    @JvmSynthetic
    fun getCollectionName(options: Map<String, Any?>?): String {
        return (options?.get("debug")?.let { it.getByKey("collection") as? String } ?: "")
    }

    /**
     * Turn a number without a fractional part into a Long
     */
    @JvmSynthetic
    fun prettyNumber(value: Any?): Any? {
        return when (value) {
            is Number -> {
                // 3.0 becomes 3L, while 3.5 is returned unchanged. Values outside the Long range
                // saturate, fail the equality test and are returned as they are.
                val num = value.toLong()
                if (value.toDouble() == num.toDouble()) {
                    num
                } else {
                    value
                }
            }
            else -> value
        }
    }

    /**
     * Describe a result for logging
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    fun describeResult(result: Any?, verbose: Boolean = true): String {
        // Debug builds serialize every non-iterable in full. Otherwise lists show their size and
        // first item, and maps show their entries when verbose, or a single identifying field when
        // not.
        return if (ottPlatformUtils.isDebugBuild() && verbose && result !is Iterable<*>) {
            Serializer.serialize(result)
        } else if (result is List<*>) {
            "list(size: ${result.size} ${if (result.isNotEmpty()) ", item0: ${result[0]?.let { describeResult(it, verbose) }})" else ")"}"
        } else if (result is Map<*, *>){
            val mappedResult = (result as Map<Any?, Any?>)
            "M11Object(${
                if (verbose) {
                    mappedResult.entries.joinToString(" ") { entry ->
                        "(${entry.key}=${describeResult(entry.value, false)})"
                    }
                } else {
                    when {
                        mappedResult["title"] != null -> "title=${mappedResult["title"]}"
                        mappedResult.keys.isEmpty() -> "EMPTY"
                        else -> {
                            val key = if (mappedResult["content"] != null) "content"
                            else when (mappedResult["id"]) {
                                null -> mappedResult.keys.first()
                                else -> "id"
                            }
                            "$key=${describeResult(mappedResult[key], false)}"
                        }
                    }
                }
            })"
        } else if (
            result is Boolean ||
            result is Double ||
            result is Float ||
            result is Int ||
            result is Long ||
            result is Short ||
            result is String) {
            result.toString().ellipsize(30)
        } else {
            result?.let { it::class.simpleName }.toString()
        }
    }

    /**
     * Check a status code against a comma separated list of codes and ranges, e.g. "200..299,304"
     */
    @JvmSynthetic
    fun matchStatusCode(statusCodeString: String, codesPatternString: String): Boolean {
        // Non-numeric codes such as "2xx" never match.
        if (!statusCodeString.matches(regexDigits)) {
            return false
        }
        val statusCode = statusCodeString.toInt()
        // Unrecognised patterns are ignored. Ranges include both ends, so "200..299" matches 299,
        // and a reversed range like "299..200" matches nothing.
        val statusCodePatterns = codesPatternString.split(",").map { it.trim() }

        for (pattern in statusCodePatterns) {
            // The regexes accept any run of digits, so a code too large for Int makes toInt throw
            // NumberFormatException.
            if (pattern.matches(regexRange)) {
                val bounds = pattern.split("..")
                val lowerBound = bounds[0].toInt()
                val upperBound = bounds[1].toInt()
                if (statusCode in lowerBound..upperBound) {
                    return true
                }
            } else if (pattern.matches(regexDigits)) {
                if (pattern.toInt() == statusCode) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Get the value at a path, or the fallback when it is missing
     */
    @JvmSynthetic
    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T> getOr(o: T, path: Any, obj: Any?): T {
        val paths = asArray(path)
        var result = obj
        if (paths.isEmpty()) return result as T? ?: o

        paths.forEach { path ->
            result = result?.getByKey(path)
        }
        // A value that is present but null falls back to o, and so does a missing value.
        return result as T? ?: o
    }

    @JvmSynthetic
    fun String.ellipsize(limit: Int = ELLIPSE_STRING_LIMIT): String {
        // With the default limit of 100, a 120-character string keeps its first 100 characters and
        // gets an ellipsis appended.
        return "${this.substring(0, min(this.length, limit))}${if (limit < this.length) "…" else ""}"
    }

    private const val LOCAL_DEBUG = false
    const val ELLIPSE_STRING_LIMIT = 100
    private val regexDigits = Regex("\\d+")
    private val regexRange = Regex("\\d+\\.\\.\\d+")
}
