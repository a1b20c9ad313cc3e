package com.vallenex.m11.client.sdk.providers

import com.vallenex.m11.client.sdk.M11Context
import com.vallenex.m11.client.sdk.M11Operation
import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.Session
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.validate.DefinitionError
import io.ktor.http.decodeURLPart
import kotlinx.coroutines.delay

/**
 *  Local provider
 */
internal class LocalProvider(service: M11Service, config: Map<String, Any?>) :
    BaseProvider(service, config) {

    private val session = m11Context.session

    companion object {
        const val COMMAND_REQUEST_COLLECTION: String = "#requestCollection_"
        private val collectionUrlRegex = """^collection://([^.]+)\.([^.?/]+)[/?]*([^?]*)$""".toRegex()

        /**
         * These round-trip: "users" becomes "#requestCollection_users" and back.
         */
        fun operationForCollection(collectionName: String): String = "$COMMAND_REQUEST_COLLECTION$collectionName"
        fun collectionForOperation(operation: String): String = operation.substring(COMMAND_REQUEST_COLLECTION.length)
        fun isCollectionOperation(operation: String): Boolean = operation.startsWith(COMMAND_REQUEST_COLLECTION)
    }

    override val supportCallInternal = true

    @Suppress("UNCHECKED_CAST")
    override suspend fun execute(
        operation: M11Operation,
        args: Map<String, Any?>,
        options: Map<String, Any?>
    ): Any? {
        val method = operation.definition["method"]
        return when (method) {
            "echo" -> echo(args)
            "modifySession" -> modifySession(args, operation)
            "requestCollection" -> callInternal(args, "#requestCollection", options)
            else -> throw NotImplementedError("An operation is not implemented: LocalProvider.method: '$method'")
        }
    }

    override suspend fun callInternal(args: Any?, operation: String, options: Map<String, Any?>): Any? {
        return when {
            // The bare "#requestCollection" lacks the underscore, so it skips this branch and
            // reaches the URL branch.
            isCollectionOperation(operation) -> {
                m11Context.suspendRequest(
                    collectionForOperation(operation),
                    args as Map<String, Any?>,
                    options,
                )
            }

            operation == "#requestCollection" -> {
                // A missing or non-string url fails with a definition error.
                val url = Utils.getByKey(args, "url") as? String
                    ?: DefinitionError.throwDefinition("Missing required parameter 'url'!", "operation")
                val groups = collectionUrlRegex.find(url)?.groups
                // With no match, groups is null and counts as 0, so the URL is rejected; any match
                // has four groups, the whole match plus three.
                if ((groups?.size ?: 0) < 3) {
                    DefinitionError.throwDefinition("Invalid value for parameter 'url'!: $url", "operation")
                }

                val m11Context = this.m11Context
                val path = "${groups!![1]!!.value}.${groups[2]!!.value}"
                val mergedArgs =
                    if (groups.size == 4) {
                        mutableMapOf<String, Any?>().apply {
                            putAll(args as Map<String, Any?>)
                            // The url is not forwarded, and query pairs overwrite caller args with
                            // the same key.
                            remove("url")

                            (groups[3]?.value?.split("&"))?.forEach { part ->
                                val kv = part.split("=")
                                // Only exact key=value parts count, so an empty query, bare keys
                                // and a=b=c are skipped; values are URL-decoded and stay strings,
                                // keys are not, e.g. q=a%20b gives q → "a b".
                                if (kv.size == 2) {
                                    this[kv[0]] = kv[1].decodeURLPart()
                                }
                            }
                        }
                    } else {
                        emptyMap<String, Any>()
                    }
                m11Context.suspendRequest(path, mergedArgs, options)
            }

            else -> {
                DefinitionError.throwDefinition("Unknown operation '$operation'!", "operation")
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun modifySession(args: Map<String, Any?>, operation: M11Operation): Any {
        // Without a string key, nothing is read or stored.
        val key = args["key"] as? String ?: return emptyMap<String, Any?>()
        val initial = args["initial"]
        val patch = args["patch"]

        val modifiedSession = mutableMapOf<Any?, Any?>().apply {
            // The stored value wins over initial; a non-map value fails the cast below.
            val value = service.m11Context.session.get(key) ?: initial
            (value as Map<Any?, Any?>?)?.let {
                putAll(it)
            }
            if (patch != null) {
                // Null patch values are dropped so they cannot erase stored entries: stored
                // {a:1,b:2} with patch {b:null,c:3} becomes {a:1,b:2,c:3}. A non-map patch adds
                // nothing.
                putAll(filterUndefined(patch))
            }
        }

        session.set(key, modifiedSession)
        // The caller gets Utils.safeCopy of the merged map, not the instance now held by the
        // session.
        return Utils.safeCopy(modifiedSession)!!
    }

    private fun filterUndefined(obj: Any? = emptyMap<Any?, Any?>()): Map<Any?, Any?> {
        return if (obj is Map<*, *>) {
            obj.filterValues { it != null }
        } else {
            emptyMap()
        }
    }

    private suspend fun echo(args: Map<String, Any?>): Any? {
        val mutableArgs = args.toMutableMap()
        val timeout = mutableArgs.remove("timeout")
        if (timeout != null) {
            // An unconvertible timeout fails; {timeout: 100, x: 1} waits 100 ms, then returns {x:
            // 1}.
            val delayMillis = Utils.toULong(timeout)
                ?: DefinitionError.throwDefinition("Invalid 'timeout' on operation 'echo'", "operation")
            delay(delayMillis)
        }
        return mutableArgs
    }
}
