/*
 * Wraps one named operation of a service with its definition, whose parameter list create()
 * rebuilds from operation, authorization and service parameters before construction. The key and
 * bindings are computed lazily on first access. Request normalizing and result denormalizing are
 * passed to Utils along with that same rebuilt definition.
 */
package com.vallenex.m11.client.sdk

data class M11Operation(private val m11Context: M11Context, val service: M11Service, val name: String, val definition: Map<String, Any?>) {
    val key by lazy { "${service.name}.$name" }
    val bindings by lazy { Binder.getBindings(definition) }

    // enabled when either the service or the operation definition says so
    val withEvents: Boolean
        get() =
            service.definition["withEvents"] as? Boolean == true || definition["withEvents"] as? Boolean == true

    override fun toString(): String {
        return "M11Operation(key=$key)"
    }

    fun normalizeRequest(args: Map<String, Any?>): List<Any?> {
        return Utils.normalize(args, definition)
    }

    fun denormalizeResults(args: Map<String, Any?>, results: List<Any?>): Any? {
        return Utils.denormalize(args, results, definition)
    }

    companion object {
        fun create(context: M11Context, service: M11Service, name: String, operationDefinition: Map<String, Any?>): M11Operation {
            return M11Operation(context, service, name, normalizeOperation(service.definition, operationDefinition))
        }

        @Suppress("UNCHECKED_CAST")
        private fun normalizeOperation(serviceDefinition: Map<String, Any?>, operationDefinition: Map<String, Any?>): Map<String, Any?> {
            val authorization = serviceDefinition["authorization"]
            // The result is ordered as follows: the operation's own parameters, then the
            // authorization entries unless the operation is public, then the service parameters.
            // For example, operation [a], authorization [t1, t2] and service [s] give [a, t1, t2,
            // s].
            val parameters = (operationDefinition["parameters"] as? List<Any?> ?: emptyList()).toMutableList()   // operation specific parameters
            // A missing or non-Boolean 'public' counts as not public, so authorization is still
            // added.
            if (operationDefinition["public"] as? Boolean != true && authorization != null)
                when (authorization) {
                    is List<*> -> parameters.addAll(authorization)
                    else -> parameters.add(authorization)
                }
            serviceDefinition["parameters"]?.let { parameters.addAll(it as List<Any?>) } // service parameters
            val normalized = operationDefinition.toMutableMap()
            normalized["parameters"] = parameters
            return normalized.toMap()
        }
    }
}
