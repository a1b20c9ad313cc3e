package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.connector.ktor.ottPlatformUtils
import com.vallenex.m11.client.sdk.query.QueryImpl
import com.vallenex.m11.client.sdk.transformations.Transformation
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidateImpl
import com.vallenex.m11.client.sdk.validate.ValidationError

/**
 * Core projection engine that transforms raw API response data into typed,
 * validated objects according to a JSON definition schema.
 *
 * The projector supports:
 * - **Path resolution**: extracting nested values via `path` arrays
 * - **Type validation**: projecting `object` and `array` types and validating all other types
 * - **Default values**: supplying fallbacks when values are missing or empty
 * - **Transforms**: pre/post-processing transformations
 * - **Filtering**: query-based array filtering
 * - **Custom resolvers**: extensible `$now`, `$current`, `$args`, `$data` resolvers
 *
 * ### Definition structure example:
 * ```json
 * {
 *   "path": ["response", "items"],
 *   "type": "object",
 *   "properties": {
 *     "name": { "path": ["name"], "type": "string", "default": "Unknown" },
 *     "age": { "path": ["profile", "age"], "type": "number" }
 *   }
 * }
 * ```
 *
 * @param resolverOptions Optional options; extra resolvers are read from its `resolvers` entry
 */
typealias ProjectorObject = Map<String, Any?>

class Projector(resolverOptions: Map<String, *>? = null) {

    internal val transformations = DependencyHelper.transformation
    internal val validator = DependencyHelper.validator
    internal val query = DependencyHelper.query

    // ── Default resolvers map ($now, $current, $args, $data) ──

    /**
     * Default built-in content resolvers for special values like `$current` and `$now`.
     */
    internal val defaultResolvers: HashMap<String, (data: Any?, path: Any, args: Map<String, *>?) -> Any?> = hashMapOf(
        "\$args" to { _, path, args ->
            val segments = listOf<Any>("args") + Utils.asArray(path)
            Utils.resolve(Utils.asArray(segments), args)
        },
        "\$data" to { _, path, args ->
            val segments = listOf<Any>("data") + Utils.asArray(path)
            Utils.resolve(Utils.asArray(segments), args)
        },
        "\$current" to { _, path, args ->
            val segments = listOf<Any>("\$current") + Utils.asArray(path)
            Utils.resolve(Utils.asArray(segments), args)
        },
        "\$now" to { _, _, _ ->
            DateUtils.getNowMillis()
        }
    )

    /**
     * Merged resolvers map combining default resolvers with any custom ones
     * passed in via [resolverOptions].
     */
    internal val resolvers: HashMap<String, (data: Any?, path: Any, args: Map<String, *>?) -> Any?> =
        HashMap(defaultResolvers).apply {
            val customResolvers = resolverOptions?.get("resolvers")
            if (customResolvers != null && customResolvers is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                putAll(customResolvers as Map<String, (Any?, Any, Map<String, *>?) -> Any?>)
            }
        }

    /**
     * Creates a query getter function for resolving constraints in filter queries.
     * Checks registered resolvers first, then falls back to [Utils.getByKey].
     */
    internal fun createQueryGetter(options: Map<String, *>?): (item: Any?, constraint: Any?) -> Any? {
        return { item, constraint ->
            if (resolvers[constraint] != null) {
                // A constraint naming a registered resolver is run as that resolver with an empty
                // path. With `$current` this resolves to the item itself, since `$current` is set
                // to the item in a copy of the options here.
                resolve(
                    item,
                    mapOf(constraint to emptyList<Any>()),
                    options?.toMutableMap()?.apply { put("\$current", item) } ?: mapOf("\$current" to item)
                )
            } else {
                Utils.getByKey(item, constraint)
            }
        }
    }

    // ── Main projection method ──

    /**
     * Projects raw data according to a JSON definition schema.
     *
     * Processing pipeline:
     * 1. Resolve path from the definition to get the raw value
     * 2. Resolve any custom content (e.g. `$current`, `$now`)
     * 3. Apply defaults if value is missing/empty
     * 4. Apply pre-transforms
     * 5. Validate against JSON schema (if provided)
     * 6. Type handling (object properties, array filtering, validation of other types)
     * 7. Apply post-transforms
     *
     * @param input The raw data to project
     * @param definition The JSON definition schema describing the expected structure
     * @param options Extra options including `args`, `data`, or custom context
     * @return The projected/transformed data
     */
    @Suppress("UNCHECKED_CAST")
    internal fun project(input: Any?, definition: Any?, options: Map<String, *>? = null): Any? {
        // Null or undefined definition, return data as-is
        if (definition == null) return input

        val defaultDefinition: Map<String, Any?> =
            if (definition is Map<*, *>) definition as Map<String, Any?>
            else emptyMap()

        val undefinedType = defaultDefinition["source"]

        // An object `source` yields null
        if (undefinedType is Map<*, *>) return null

        val defaultPath = ProjectorUtils.resolvePath(definition)

        // Resolve path in data from definition
        var value: Any? = Utils.resolve(Utils.asArray(defaultPath), input)
        val resolveOptions =
            if (input != null) {
                // The caller's options are copied before `$current` is added, so the caller's map
                // is never changed. Nested `project` calls overwrite `$current` with their own
                // input.
                options?.toMutableMap()?.apply { put("\$current", input) } ?: mapOf("\$current" to input)
            } else {
                options
            }

        // Resolve content (ex. $current value)
        val hasValue = defaultDefinition.containsKey("value")
        if (hasValue) {
            // A present `value` key wins over the resolved path, even when it maps to null. The
            // value is copied through `safeCopy` before it is used.
            value = Utils.safeCopy(defaultDefinition["value"])
        } else {
            val resolveValue = resolve(input, defaultDefinition, resolveOptions)
            // A resolver result of null keeps the value found at the definition's path rather than
            // clearing it.
            if (resolveValue != null) {
                value = Utils.safeCopy(resolveValue)
            }
        }

        // Check defaults
        if ((value == null || Utils.isEmpty(value)) && defaultDefinition.containsKey("default")) {
            val def = defaultDefinition["default"]
            val defObj: Any? = if (def is Map<*, *>) {
                val defMap = def as Map<String, Any?>
                // A map default with no `path` inherits the parent's path, so a default object
                // such as `{"type":"object"}` projects from the same location. Keys from the
                // default map override the inherited path.
                if (defMap["path"] == null) {
                    mutableMapOf<String, Any?>("path" to defaultPath).apply { putAll(defMap) }
                } else defMap
            } else {
                def
            }
            // A map default is projected against the original input, not the empty value. Any
            // other default is returned unchanged.
            value = resolveDefault(input, defObj, resolveOptions)
        }

        // Pre transformations
        val transformBefore = defaultDefinition["transform_before"]
        if (transformBefore != null) {
            value = transformations.applyTransformations(value, transformBefore, this, resolveOptions)
        }

        // JSON schema validation
        val schema = defaultDefinition["schema"]
        if (schema != null) {
            val argsName = Utils.getParameterPathName(definition)
            value = validator.validate(value, schema, argsName)
        }

        val type = defaultDefinition["type"]
        var returnObject: Any?

        if (type == null) {
            returnObject = value
        } else if (type == "object") {
            // type: object
            if (defaultDefinition["noFollowNull"] != true || value != null) {
                if (value == null) {
                    value = linkedMapOf<String, Any?>()
                }
                // `noFollowEmpty` is checked after a null has been replaced by an empty map. So
                // with only `noFollowEmpty`, a null value also yields null.
                if (defaultDefinition["noFollowEmpty"] != true || !Utils.isEmpty(value)) {
                    returnObject = projectObject(value, defaultDefinition, resolveOptions)
                } else {
                    returnObject = null
                }
            } else {
                returnObject = null
            }
        } else if (type == "array") {
            // type: array
            returnObject = value as? List<*>
            if (returnObject == null) {
                // This always throws, so the cast below only ever sees a List.
                throwDefinition("Data is not an array", "response", value, defaultDefinition)
            }
            @Suppress("UNCHECKED_CAST")
            returnObject = projectArray(returnObject, defaultDefinition, resolveOptions)
        } else {
            // All other types
            if (value != null) {
                // For non-null values, scalar types are only validated here, never projected. Null
                // skips validation entirely.
                returnObject = ValidateImpl.validateType(value, defaultDefinition, "project")
            } else {
                returnObject = value
            }
        }

        // Post transformations
        val transform = defaultDefinition["transform"]
        // Post-transforms receive the projected result, not the raw value. For arrays that means
        // after filtering.
        if (transform != null) {
            returnObject = transformations.applyTransformations(returnObject, transform, this, resolveOptions)
        }

        return returnObject
    }

    /**
     * Resolves custom content using registered resolvers (e.g. `$current`, `$now`, `$args`).
     */
    internal fun resolve(input: Any?, definition: Any?, options: Map<String, *>?): Any? {
        if (definition !is Map<*, *>) return null

        var resolveValue: Any? = null
        for (key in resolvers.keys) {
            // A key mapped to an explicit null counts as absent, so the loop moves on to the next
            // resolver.
            val value = definition[key] ?: continue
            val resolver = resolvers[key]
            if (resolver != null) {
                resolveValue = resolver(input, value, options)
            }
            // Only the first resolver key present in the definition is used, even when its
            // resolver yields null. The order follows HashMap iteration, so a definition carrying
            // several resolver keys has no defined winner.
            break
        }
        return resolveValue
    }

    /**
     * Resolves default values. If the default is an object definition, projects it
     * as a new sub-definition; otherwise returns it as a static value.
     */
    private fun resolveDefault(args: Any?, definition: Any?, options: Map<String, *>?): Any? {
        return if (Utils.isObject(definition)) {
            project(args, definition, options)
        } else {
            definition
        }
    }

    /**
     * Projects an object according to its `properties` definitions.
     * Applies whitelist/blacklist filtering, merging, and validation of each property.
     */
    @Suppress("UNCHECKED_CAST")
    private fun projectObject(
        source: Any?,
        definition: Map<String, Any?>,
        options: Map<String, *>?
    ): Any? {
        val objDef = normalizeObjectDefinition(definition)
        val props = objDef["properties"]
        val whitelist = objDef["whitelist"] as List<Any?>?
        val blacklist = (objDef["blacklist"] as List<Any?>?) ?: emptyList()
        val merge = objDef["merge"] as? Boolean ?: false
        var returnObj: Any? = source

        if (props is Map<*, *>) {
            val errors = linkedMapOf<String, ValidationError>()
            val obj: MutableMap<String, Any?> = linkedMapOf()

            if (merge) {
                val dataMap = source as? Map<String, Any>
                if (dataMap != null) {
                    // With `merge`, the source map's keys come first and projected properties
                    // overwrite them. Blacklisted source keys are not removed here.
                    obj.putAll(dataMap)
                }
            }

            props.keys.forEach { key ->
                val strKey = key as String
                // Blacklisted properties are never projected, so their defaults and transforms do
                // not run either.
                if (blacklist.indexOf(strKey) != -1) return@forEach

                try {
                    val propDef = props[strKey]
                    // Each property is projected against the whole parent source, not against
                    // `source[key]`. The property's own path selects the field.
                    val projection = project(source, propDef, options)

                    // Remove prop
                    if (
                        projection == null &&
                        (Utils.getByKey(propDef, "noFollowNull") == true ||
                         Utils.getByKey(propDef, "noFollowEmpty") == true)
                    ) {
                        obj.remove(strKey)
                    } else {
                        obj[strKey] = projection
                    }
                } catch (e: ValidationError) {
                    // Validation errors are collected for every property before anything is
                    // thrown, so one `RequestValidationError` reports all failing keys together.
                    errors[strKey] = e
                }
            }

            if (errors.isNotEmpty()) {
                throw RequestValidationError.create(errors)
            }

            returnObj = obj
        } else if (source is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            val filtered = filterObjectProps(source as Map<String, Any?>, whitelist, blacklist)
            // `filterObjectProps` returns null only for a null map, which cannot happen here, so
            // the source is kept otherwise.
            if (filtered != null) {
                returnObj = filtered
            }
        }

        return returnObj
    }

    /**
     * Normalizes an object definition by converting shorthand property definitions
     * (e.g. `{"name": "..."}` → `{"name": {"path": ["name"]}}`)
     * into full property definitions.
     */
    fun normalizeObjectDefinition(definition: Map<String, Any?>): Map<String, Any?> {
        // The `normalized` flag makes repeated calls on an already normalized definition return it
        // unchanged.
        if (definition["normalized"] != null) return definition

        val props = definition["properties"]
        if (props !is Map<*, *>) return definition

        val normalizedProps = linkedMapOf<String, Any?>()

        props.forEach { (key, value) ->
            val strKey = key as String

            // Check if value is an object with "path", or a string resolved to a path
            val hasPath = (value is Map<*, *> && value["path"] != null) ||
                    ProjectorUtils.resolvePath(value).isNotEmpty()

            if (hasPath) {
                // Leave it as it is
                normalizedProps[strKey] = value
            } else if (value is String) {
                // Text normalize (ex. "key" to {"path": ["key"]})
                normalizedProps[strKey] = mapOf("path" to listOf(strKey))
            } else if (value is Map<*, *>) {
                // If value is an object, add the key as its path
                val objDef = value.toMutableMap().apply {
                    put("path", listOf(strKey))
                }
                // A map without a `path` gets its own key as the path, in a copy, so the caller's
                // map is left unchanged.
                normalizedProps[strKey] = objDef
            }
        }

        // whitelist
        @Suppress("UNCHECKED_CAST")
        val whitelist = definition["whitelist"] as List<String?>?
        if (whitelist != null) {
            whitelist.forEach { key ->
                if (key != null && normalizedProps[key] == null) {
                    // Whitelisted keys without a definition are added as a one-element path list,
                    // e.g. `"id"` becomes `["id"]`. They project as plain path lookups of the same
                    // name.
                    normalizedProps[key] = listOf(key)
                }
            }
        }

        return definition.toMutableMap().apply {
            put("properties", normalizedProps)
            put("normalized", true)
        }
    }

    /**
     * Filters object properties by whitelist and blacklist.
     */
    private fun filterObjectProps(
        obj: Map<String, Any?>?,
        whitelist: List<Any?>?,
        blacklist: List<Any?>?
    ): Map<String, Any?>? {
        return if (whitelist == null) {
            if (blacklist != null && blacklist.isNotEmpty()) {
                obj?.let {
                    val filtered = linkedMapOf<String, Any?>()
                    it.forEach { (key, value) ->
                        if (!blacklist.contains(key)) {
                            filtered[key] = value
                        }
                    }
                    filtered
                }
            } else {
                obj
            }
        } else if (whitelist.isEmpty()) {
            // An empty whitelist removes every key, whatever the blacklist holds.
            emptyMap()
        } else {
            obj?.let {
                val filtered = linkedMapOf<String, Any?>()
                it.forEach { (key, value) ->
                    if (!(blacklist != null && blacklist.contains(key)) && whitelist.contains(key)) {
                        filtered[key] = value
                    }
                }
                filtered
            }
        }
    }

    // ── Filter / Find methods ──

    /**
     * Filters an array of data using a query.
     *
     * @param rows The array to filter
     * @param query The filter query
     * @param options Optional resolution context
     * @return Filtered list
     */
    internal fun filter(rows: Any?, query: Any?, options: Map<String, *>? = null): List<Any?>? {
        // Constraints in the query can use resolvers such as `$args`, resolved against the rows
        // and the given options.
        val parsedQuery = ProjectorUtils.buildQuery(this, query) { constraint ->
            resolve(rows, constraint, options)
        }
        @Suppress("UNCHECKED_CAST")
        return this.query.query(rows as List<Any?>?, parsedQuery, createQueryGetter(options))
    }

    /**
     * Finds the first item in an array that matches the given query.
     *
     * @param rows The array to search
     * @param query The filter query
     * @param options Optional resolution context
     * @return The first matching item, or null if none found
     */
    internal fun find(rows: Any?, query: Any?, options: Map<String, *>? = null): Any? {
        val parsedQuery = ProjectorUtils.buildQuery(this, query) { constraint ->
            resolve(rows, constraint, options)
        }
        @Suppress("UNCHECKED_CAST")
        return this.query.find(rows as List<Any?>?, parsedQuery, createQueryGetter(options))
    }

    /**
     * Projects an array of raw data according to a definition:
     * 1. Pre-filter (`filter_before` or `filter`)
     * 2. Map each item through `items` definition
     * 3. Post-filter (`filter_after`)
     */
    @Suppress("UNCHECKED_CAST")
    private fun projectArray(source: List<Any?>, definition: Map<String, Any?>, options: Map<String, *>? = null): List<Any?>? {
        var currentData: List<Any?>? = source

        // Filter array data before execution
        val preFilter = (definition["filter_before"] ?: definition["filter"]) as? Map<String, Any?>
        if (preFilter != null) {
            currentData = filter(currentData, preFilter, options)
        }

        // Project items in array
        val itemDefinition = definition["items"] as? Map<String, Any?>
        if (itemDefinition != null) {
            // Items are projected with the parent options. Each nested `project` call then sets
            // `$current` to its own item.
            currentData = currentData?.map { item ->
                project(item, itemDefinition, options)
            }
        }

        // Filter array data after execution
        val postFilter = definition["filter_after"] as? Map<String, Any?>
        if (postFilter != null) {
            // The post-filter sees projected items, so its constraints refer to output field
            // names.
            currentData = filter(currentData, postFilter, options)
        }

        return currentData
    }

    /**
     * Throws a [DefinitionError] with debug info in debug builds.
     */
    companion object {
        fun throwDefinition(message: String, definitionType: String, source: Any?, definition: Any?): Nothing {
            // Source and definition appear in the message only in debug builds, which keeps raw
            // data out of release error messages.
            val finalMessage = if (ottPlatformUtils.isDebugBuild()) {
                "$message - (source: $source) (definition: $definition)"
            } else {
                message
            }
            DefinitionError.throwDefinition(finalMessage, definitionType)
        }
    }
}
