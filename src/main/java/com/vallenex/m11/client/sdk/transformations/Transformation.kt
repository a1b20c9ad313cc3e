/*
 * Maps transformation names, many with both kebab-case and camelCase spellings, to Transform
 * singletons, and runs chains of them. applyTransformations folds a definition or a list of
 * definitions over a value, so each step's output becomes the next step's input. transform skips a
 * step whose "when" condition fails and dispatches built-in names through the registry. Any other
 * name is resolved by the projector into further definitions, which are then applied recursively.
 */
package com.vallenex.m11.client.sdk.transformations

import com.vallenex.m11.client.sdk.Projector
import com.vallenex.m11.client.sdk.ProjectorUtils
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.ValidationError

internal object Transformation {
    private const val LOCAL_DEBUG = false

    private val transformations: Map<String, Transform> = mapOf(
        "array.flat" to ArrayFlat,
        "arrayFlat" to ArrayFlat,
        "array-join" to ArrayJoin,
        "array.join" to ArrayJoin,
        "arrayJoin" to ArrayJoin,
        "base64encode" to Base64Encode,
        "calculate" to Calculate,
        "coerce" to Coerce,
        "contains" to Contains,
        "date-from-timestamp" to DateFromTimestamp,
        "dateFromTimestamp" to DateFromTimestamp,
        "filter" to Filter,
        "get" to Get,
        "get-next-element" to GetNextElement,
        "getNextElement" to GetNextElement,
        "image-url" to ImageUrl,
        "imageUrl" to ImageUrl,
        "indexOf" to IndexOf,
        "index-of" to IndexOf,
        "interpolate" to Interpolate,
        "join" to Join,
        "json-stringify" to JsonStringify,
        "jsonStringify" to JsonStringify,
        "json-parse" to JsonParse,
        "jsonParse" to JsonParse,
        "key-by" to KeyBy,
        "keyBy" to KeyBy,
        "match-query" to MatchQuery,
        "matchQuery" to MatchQuery,
        "localize" to Localize,
        "match" to Match,
        "not" to Not,
        "objectEntries" to ObjectEntries,
        "object-entries" to ObjectEntries,
        "order-by" to Sort,
        "orderBy" to Sort,
        "padString" to Pad,
        "pad-string" to Pad,
        "paginate" to Paginate,
        "projection" to Projection,
        "replace" to Replace,
        "set" to Set,
        "size" to Size,
        "split" to Split,
        "strip-trailing-slash" to StripTrailingSlash,
        "stripTrailingSlash" to StripTrailingSlash,
        "sort" to Sort,
        "timedelta" to Timedelta,
        "timestamp-from-date" to TimestampFromDate,
        "timestampFromDate" to TimestampFromDate,
        "to-upper-case" to UpperCase,
        "toUpperCase" to UpperCase,
        "to-lower-case" to LowerCase,
        "toLowerCase" to LowerCase,
        "urldecode" to UrlDecode,
        "urlencode" to UrlEncode
    )

    /**
     * Messages are built by a lambda, so nothing is formatted while LOCAL_DEBUG is false.
     */
    private fun debug(msg: () -> String) {
        if (LOCAL_DEBUG) {
            println(msg())
        }
    }

    /**
     * Key under which Set and TimestampFromDate read a definition to project against the input.
     */
    const val KEY_ENV = "\$env"

    internal fun applyTransformations(
        value: Any?,
        definitions: Any,
        projector: Projector,
        projectOptions: Map<String, Any?>? = null
    ): Any? {
        // A definition can take one of three forms: a bare name string, a map with a "name" key,
        // or a single-key map such as {"size": {}} whose key is the name and whose value is its
        // definition.
        return Utils.asArray(definitions).fold(value) { item: Any?, definition ->
            val definitionIsString: Boolean = definition is String
            var transformName: String? = when (definitionIsString) {
                true -> definition
                else -> Utils.getByKey(definition, "name") as? String
            }
            // A bare name carries no settings, so the transform receives an empty map rather than
            // the string.
            var transformDefinition: Any? = if (definitionIsString) emptyMap<String, Any?>() else definition

            // Without a usable name the definition must be a single-key map: { name: definition }
            if (transformName.isNullOrBlank()) {
                // A blank string has no fallback form and is rejected at once.
                if (definitionIsString) throw ValidationError.forType(
                    definition,
                    "name",
                    "string",
                    "Invalid transformation. Expected name"
                )
                val keys: Collection<Any?> = when (definition) {
                    is Map<*, *> -> definition.keys
                    else -> setOf()
                }
                // Maps with zero keys or several keys, and any value that is neither a string nor
                // a map, cannot name a transformation and are rejected.
                if (keys.size != 1) throw ValidationError.forType(
                    definition,
                    "name",
                    "string",
                    "Invalid transformation. Missing transformation name in definition: $definition"
                )
                transformName = keys.iterator().next() as String
                transformDefinition = Utils.getByKey(definition, transformName) as Any
            }

            transform(transformName, item, transformDefinition, projector, projectOptions)
        }
    }


    internal fun transform(transformName: Any?, input: Any?, definition: Any?, projector: Projector, projectOptions: Map<String, Any?>?): Any? {

        // If transformation has condition
        if (Utils.getByKey(definition, "when").let { whenCondition ->
                whenCondition != null &&
                        !(ProjectorUtils.satisfies(projector, input, whenCondition, projectOptions))
            }) return input

        val transform: Transform? = transformations[transformName]
        if (transform != null) {
            return transform.transform(input, definition, projector, projectOptions)
        }
        // A name not found in the registry is passed to the projector as a {"$transform": name}
        // reference; if nothing resolves, DefinitionError.throwDefinition is called with an
        // invalid-transformation message.
        val resolved: Any = projector.resolve(
            null, mapOf("\$transform" to transformName), null
        ) ?: DefinitionError.throwDefinition("Invalid transformation: \"$transformName\"", "transformation")
        // The resolved definitions run through applyTransformations on the same input, so a custom
        // name can expand to a chain of built-ins, each with its own when condition.
        return applyTransformations(input, resolved, projector, projectOptions)
    }
}
