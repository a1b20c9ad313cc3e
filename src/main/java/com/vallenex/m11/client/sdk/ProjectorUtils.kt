/*
 * Turns field path definitions into lists of path segments and checks objects against queries. A
 * query is first rewritten by buildQuery: a resolver that calls the projector's resolve is tried
 * on each node, and its non-null results replace that node. The rewritten query and a getter from
 * createQueryGetter are then passed to QueryImpl.satisfies.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.query.QueryImpl
import com.vallenex.m11.client.sdk.validate.DefinitionError

@Suppress("unused")
object ProjectorUtils {
    @Suppress("UNCHECKED_CAST")
    internal fun resolvePath(definition: Any?): List<Any> =
        when {
            // A missing definition throws, but any other unrecognised shape gives an empty path.
            // For example, "a" gives ["a"], {"path": "a"} recurses to ["a"], and a map without
            // "path" gives an empty list.
            definition == null -> DefinitionError.throwDefinition("Missing field path definition", "response")
            definition is String -> listOf(definition)
            definition is List<*> -> definition as List<Any>
            definition is Map<*, *> ->
                if (definition.containsKey("path")) resolvePath(definition["path"]) else emptyList()
            else -> emptyList()
        }

    fun Projector.satisfies(obj: Any?, query: Any?, options: Map<String, Any?>? = null): Boolean {
        return buildQuery(query) { this.resolve(obj, it, options) }
            .let { QueryImpl.satisfies(obj, it, this.createQueryGetter(options)) }
    }

    @JvmName("satisfiesOf")
    fun satisfies(projector: Projector, obj: Any?, query: Any?, options: Map<String, Any?>? = null) = projector.satisfies(obj, query, options)

    @JvmName("buildQueryOf")
    internal fun buildQuery(projector: Projector, constraint: Any?, resolver: (Any?) -> Any?) = projector.buildQuery(constraint, resolver)

    // recursively apply a pass as deep as possible through a query/object structure
    internal fun Projector.buildQuery(constraint: Any?, resolver: (Any?) -> Any?): Any? {
        val value = resolver(constraint)
        return when {
            // A non-null resolver result replaces the whole node, so its children are never
            // visited. A null result means the code descends into list elements or map values and
            // leaves scalars unchanged.
            value != null -> value
            constraint is List<*> -> constraint.map {
                buildQuery(it, resolver)
            }
            constraint is Map<*, *> -> constraint.toMutableMap().also { it.forEach { (k, v) -> it[k] = buildQuery(v, resolver) } }
            else -> constraint
        }
    }
}
