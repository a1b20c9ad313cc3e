/*
 * Runs a list of action maps before or after a collection request. For each action, handleActions
 * looks up the lowercased name in actionHandlers. If the action has a condition, it is checked
 * against a scope of request args, session state and response data. Handlers clear or re-request
 * session collections, write projected data into the session, launch an event emission, or throw a
 * ResponseError. Actions run in list order, and the value from the last handler that ran is
 * returned.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.ProjectorUtils.satisfies
import com.vallenex.m11.client.sdk.Utils.asArray
import com.vallenex.m11.client.sdk.Utils.getByKey
import com.vallenex.m11.client.sdk.Utils.isEmpty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When false, no message lambda in this file is ever evaluated.
 */
private const val LOCAL_DEBUG = false

private fun debug(message: () -> String) {
    if (LOCAL_DEBUG) Logger.d(message)
}

private suspend fun handleReject(
    context: M11Context,
    action: Map<String, Any?>,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean = false,
): Any? {
    val error = action["error"]

    val code = error.getByKey("code")
    // Falls back to "Request rejected" when the message is missing or is not a String.
    val message = error.getByKey("message") as? String ?: "Request rejected"
    val data = error.getByKey("data")
    val projectedData = data?.let {
        context.project(args, it as? ProjectorObject, options as? ProjectorObject)
    } as? ProjectorObject

    // Always throws. Before a request the default code is ERR_BAD_REQUEST and after it
    // ERR_BAD_RESPONSE. Projected data keys override "code", because the right-hand map wins in a
    // map plus.
    throw ResponseError(
        message,
        ErrorCode.parse(
            "${code.toString()}",
            defaultCode = if (isAfter) ErrorCode.ERR_BAD_RESPONSE else ErrorCode.ERR_BAD_REQUEST
        ),
        mapOf<String, Any?>("code" to code) + (projectedData ?: mapOf())
    )
}

private suspend fun handleReset(
    context: M11Context,
    action: Map<String, Any?>,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean = false,
): Any? = action["collections"]?.asArray()?.map {
    // Clears each listed collection; a null entry throws through the non-null assertion.
    context.session.clear(it!!)
}

private suspend fun handleReload(
    context: M11Context,
    action: Map<String, Any?>,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean = false,
): Any? = action["collections"]?.asArray()?.map {
    // Each listed collection is requested with the same args and options, and the returned list
    // holds the results in order.
    context.suspendRequest(it as String, args as? ProjectorObject, options as? ProjectorObject)
}

private suspend fun handleSessionSet(
    context: M11Context,
    action: Map<String, Any?>,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean = false,
) {
    val collection = action["collection"] as String
    val collectionData = context.session.get(collection)

    if (LOCAL_DEBUG) Logger.d{"handleSessionSet: $collection | ${action["path"]}"}
    // Nothing is written unless the collection already has session data.
    if (collectionData == null) return
    val path = (action["path"]?.asArray() ?: emptyList<String>())
    val data = action["data"]

    // After a request the projection source is the response data in options; before it, the
    // request args.
    val projectedData = context.project(
        if (isAfter) options.getByKey("data") else args,
        data as ProjectorObject?,
        options as ProjectorObject?
    )

    if (LOCAL_DEBUG) Logger.d{"handleSessionSet: $collection | $projectedData"}

    // The key path is the collection followed by the path items, so "cart" with path ["items", 0]
    // gives ["cart", "items", 0].
    val keyPath: MutableList<Any?> = mutableListOf(collection)
    keyPath.addAll(path)
    context.session.set(keyPath, projectedData)
}

private suspend fun handleEmit(
    context: M11Context,
    action: Map<String, Any?>,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean = false,
): Any? {
    val event = action["event"]
    val template = action["data"]

    val src = if (isAfter) options.getByKey("data") else args

    // An empty template emits an empty map without projecting.
    val data = if (isEmpty(template)) {
        mapOf<String, Any?>()
    } else {
        context.projector.project(src, template, options as? ProjectorObject)
    }

    if (LOCAL_DEBUG) Logger.d{"handleEmit: $event | $data"}
    // The emission is launched on the context scope, so the returned Job comes back before
    // listeners run.
    return context.scope.launch {
        context.events.emit("$event", data)
    }
}

val actionHandlers = mapOf(
    "reset" to ::handleReset,
    "reload" to ::handleReload,
    "reject" to ::handleReject,
    "sessionset" to ::handleSessionSet,
    "emit" to ::handleEmit,
)

suspend fun handleActions(
    context: M11Context,
    actions: List<Map<String, Any?>>?,
    args: Any? = null,
    options: Any? = null,
    isAfter: Boolean,
): Any? {
    var result: Any? = null

    if (actions == null) return result

    for (action in actions) {
        val name = action["name"] as String
        val condition = action["condition"]
        // Names match case-insensitively, and unknown names are skipped without error.
        val actionHandler = actionHandlers[name.lowercase()] ?: continue

        val message = {
            val collectionName = Utils.getCollectionName(options as? ProjectorObject)
            "running action $name" +
                (if (collectionName.isEmpty()) "" else "${if (isAfter) " after" else " before"} collection $collectionName") +
                "." +
                (action["collections"]?.let { " Collections: $it." } ?: "") +
                (condition?.let { " Condition - $it" } ?: "") +
                " "
        }
        if (LOCAL_DEBUG) debug(message)

        if (condition != null) {
            // Session state is read on the main dispatcher before the condition is evaluated.
            val session = withContext(Dispatchers.Main) {
                context.session.getState()
            }

            val scope = mapOf(
                "request" to args,
                "session" to session,
                "response" to options.getByKey("data")
            )

            // An action whose condition is not satisfied is skipped; options that are neither null
            // nor a ProjectorObject make this cast throw.
            if (!satisfies(context.projector, scope, condition, options as ProjectorObject?)) continue
        }

        // Each run overwrites result, so the last executed handler's value is returned, or null if
        // none ran.
        result = actionHandler(context, action, args, options, isAfter)
    }

    return result
}
