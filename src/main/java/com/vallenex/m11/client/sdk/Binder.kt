/*
 * Collects the names of session values that field, request and data source definitions depend on,
 * by walking nested maps and lists. fromField and getBindings call each other: a field with a
 * source goes through getBindings, whose response part goes back through fromField. Results from
 * getBindings and fromFields are de-duplicated.
 */
package com.vallenex.m11.client.sdk

object Binder {
    internal fun fromField(definition: Any?): List<String> {
        if (definition !is Map<*, *>) return emptyList()

        val dependencies = mutableListOf<String>()

        definition as Map<String, Any?>

        definition["\$session"]?.let {
            // A list reference contributes only its first element, so ["user", "id"] yields
            // "user"; any other non-string value is stringified.
            when (it) {
                is List<*> -> dependencies.add(it[0] as String)
                is String -> dependencies.add(it)
                else -> dependencies.add(it.toString())
            }
        }

        definition["items"]?.let {
            dependencies.addAll(fromField(it))
        }

        definition["properties"]?.let {
            it as Map<*, *>
            dependencies.addAll(it.map { (_, v) ->
                fromField(v)
            }.flatten())
        }

        // A field with its own source also adds the bindings of that source's request, parameters
        // and response.
        if (definition["source"] != null) {
            dependencies.addAll(getBindings(definition))
        }

        return dependencies
    }

    /**
     * Accepts either a list of fields or a map whose values are fields; any other input yields an
     * empty list.
     */
    internal fun fromFields(fields: Any?): List<String> = when (fields) {
        is List<*> -> fields.map { fromField(it) }.flatten()
        is Map<*, *> -> fields.map { (_, v) -> fromField(v) }.flatten()
        else -> emptyList()
    }.distinct()

    private fun fromSource(source: Any?): List<String> {
        if (source is List<*>) {
            return source.flatMap { fromSource(it) }
        }
        return if (source is Map<*, *>) {
            source as Map<String, Any?>
            val deps = mutableListOf<String>()
            // Joins are followed down both sides, so the dependencies of every joined source are
            // gathered.
            source["join"]?.let { join ->
                join as Map<String, Any?>
                deps.apply {
                    addAll(fromSource(join["left"]))
                    addAll(fromSource(join["right"]))
                }
            }
            source["request"]?.let {
                deps.addAll(fromFields(it))
            }
            deps
        } else {
            emptyList()
        }
    }

    fun getBindings(definition: Map<String, Any?>): List<String> {
        val deps = mutableListOf<String>()
        definition["request"]?.let {
            deps.addAll(fromFields(it))
        }
        definition["parameters"]?.let {
            deps.addAll(fromFields(it))
        }
        definition["source"]?.let {
            deps.addAll(fromSource(it))
        }
        definition["response"]?.let {
            deps.addAll(fromField(it))
        }
        return deps
            .filter {
                it.isNotBlank()
            }.distinct()
    }
}
