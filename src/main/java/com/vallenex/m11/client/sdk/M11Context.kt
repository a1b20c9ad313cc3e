/*
 * Holds the state of one SDK context and runs named collection requests and service operations
 * against its config, session and services. A collection request checks session bindings, runs
 * `actions_before`, calls the collection, stores system data in the session, runs `actions_after`,
 * and can emit start and end events. `status` moves to SESSION_INIT and then READY or
 * SESSION_FAILED during `initSession`, back to INITIAL on a session error and to DESTROYED in
 * `destroy`. Call `initContext` before `initSession`: it wires each service's change events into
 * `onChanges`, which records them and expires session keys tied to the changed entity. Work runs
 * under a supervisor job that is a child of the parent scope's job, and `destroy` cancels it.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.models.Config
import com.vallenex.m11.client.sdk.models.ConfigHelper
import com.vallenex.m11.client.sdk.models.EventCollectionEnd
import com.vallenex.m11.client.sdk.models.EventCollectionStart
import com.vallenex.m11.client.sdk.models.M11Result
import com.vallenex.m11.client.sdk.storage.StorageBase
import com.vallenex.m11.client.sdk.validate.DefinitionError
import io.ktor.util.date.getTimeMillis
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The supervisor job is a child of the parent's Job, so cancelling the parent cancels this
 * context. Because it is a supervisor, one failed child coroutine does not cancel the others;
 * `destroy` cancels them all at once.
 */
class M11Context(
    private val parentScope: CoroutineScope,
    internal val config:Config,
    private val device:Map<String, Any?>,
    internal val events:EventEmitter,
    private val options:Map<String, Any?> ,
    internal val sdkOptions:SDKOptions,
    private val supervisorJob: CompletableJob = SupervisorJob(parentScope.coroutineContext[Job]),
    private val coroutineContext: CoroutineContext = parentScope.coroutineContext + supervisorJob
    ) : EventEmitter(CoroutineScope(coroutineContext)) {

    private val configHelper = ConfigHelper(this, config)
    /**
     * This is assigned in `init`: the handler from `sdkOptions`, or `defaultOptionsHandler` when
     * that is null.
     */
    internal val requestOptionsHandler: (RequestContext) -> RequestOptions
    /**
     * `isAuthenticated` is true only for READY, and `sessionAssert` treats SESSION_INIT as an
     * exemption.
     */
    private val status = MutableStateFlow(Status.INITIAL)
    /**
     * This is the source walked by `getApiCollection`.
     */
    val contextConfig = mapOf("session" to config.session, "api" to config.api, "subscriptions" to config.subscriptions)
    private val _changes = DataChanges()
    internal val session = Session(this)
    /**
     * Each resolver takes `(any, path, options)` and uses only the path. The session resolver
     * delegates to `session.get`, the base URL resolver ignores the path, and the others walk
     * their own source map key by key.
     */
    internal val projector = Projector(mapOf("resolvers" to mapOf(
        "\$session" to ::getSessionState,
        "\$device" to ::getDeviceEntry,
        "\$transform" to ::getTransformEntry,
        "\$changes" to ::getChanges,
        "\$config" to ::getConfigBuildInfo,
        "\$baseUrl" to ::getBaseUrl
            )
        ))
    /**
     * Subscriptions get the constructor's `events` emitter, not this context.
     */
    internal val subscriptions = Subscriptions(this, config.subscriptions, events)

    init {
        requestOptionsHandler = sdkOptions.requestOptionsHandler ?: defaultOptionsHandler
    }

    internal fun getService(name: String) : M11Service? {
        return configHelper.getService(name)
    }

    internal fun getService(serviceDefinition:Map<String, Any?>): M11Service? {
        return configHelper.getService(serviceDefinition)
    }
    val exposedState: Map<String, Any?>
        get() = session.getExposedState()

    internal fun project(input:Any?, definition: Map<String, Any?>?, options: Map<String, Any?>? = null):Any? {
        return projector.project(input, definition, options)
    }


    internal fun getCollection(qualifiedName: String):M11Collection? {
        return configHelper.getCollection(qualifiedName)
    }


    /**
     * Walks `contextConfig` along `["api", method]` through `Utils.getByKey`, stopping at null.
     * For example, method "list" returns the value under "list" in `config.api`, or null if any
     * step is missing.
     */
    fun getApiCollection(method: String): Any? {
        return Utils.asArray(listOf("api", method)).fold(contextConfig as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } }
    }

    fun getSessionState(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        return session.get(path)
    }

    fun getDeviceEntry(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        // `path` is turned into a segment list by `Utils.asArray`, and each segment is looked up
        // in the previous result. Once a step yields null, the rest of the fold stays null.
        return Utils.asArray(path).fold(device as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } }
    }

    fun getTransformEntry(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        return Utils.asArray(path).fold(config.transformations as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } }
    }

    fun getChanges(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        return Utils.asArray(path).fold(_changes.getState() as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } }
    }

    fun getConfigBuildInfo(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        return Utils.asArray(path).fold(config.build as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } }
    }

    private fun getBaseUrl(_any:Any? = null, path: Any, _options: Map<String, Any?>? = null): Any? {
        return options["baseUrl"]
    }


    val isAuthenticated:Boolean
        get() = status.value == Status.READY


    /**
     * The check is skipped while status is SESSION_INIT or when `options["system"]` is true, so
     * session-init requests can run before READY. Otherwise any status but READY throws
     * SessionError. Binding checks then go to `session.assert`.
     */
    private suspend fun sessionAssert(keys: List<String>, options: Map<String, Any?>) {
        var checkSession = status.value != Status.SESSION_INIT  && options["system"] != true
        if (!isAuthenticated && checkSession) {
            throw SessionError("Authentication required", null, null)
        }
        session.assert(keys, options)
    }


    /**
     * An unknown collection throws here, synchronously, before any Deferred exists. With no
     * callback the coroutine starts lazily, so nothing runs until the caller awaits or starts it;
     * with a callback it starts at once so the callback fires. Failures other than cancellation
     * are logged and passed to the callback, and every failure is rethrown so the Deferred
     * completes exceptionally.
     */
    fun request(name: String, args: Map<String, Any?>? = null, options: Map<String, Any?>? = null, callback: ((M11Result<Any>) -> Unit)? = null, isClientCall:Boolean = false, context:CoroutineContext = coroutineContext):Deferred<Any?> {
        val collection = getCollection(name) ?:
            throw IllegalArgumentError(name + " is not a registered collection")

        return scope.async(context, if (callback == null) CoroutineStart.LAZY else CoroutineStart.DEFAULT) {
            try {
                suspendRequest(
                    name = name,
                    args = args,
                    options = options,
                    isClientCall = isClientCall).also {
                        invokeCallback(callback, null, it)
                    }

            } catch (ex:Throwable) {
                if (!Errors.isCancel(ex)) {
                    val errorMessage =
                        "M11Context.request ERROR ${name}: ${ex.message}. (args: $args)"
                    Logger.e { errorMessage to ex }
                    invokeCallback(callback, ex, null)
                }
                throw ex
            }
        }
    }

    /**
     * Unlike `request`, this runs in the caller's coroutine and reports only by return value or
     * exception.
     */
    suspend fun suspendRequest(
        name: String,
        args: Map<String, Any?>? = null,
        options: Map<String, Any?>? = null,
        isClientCall:Boolean = false): Any?
    {
        val collection = getCollection(name) ?:
        throw IllegalArgumentError(name + " is not a registered collection")

        val colReqTime = DateUtils.nowMillis
        val colReqId = getCorrelationId("c")

        // Splitting "withEvents" on "." yields one key, so this reads `definition["withEvents"]`,
        // and only a value equal to true enables events.
        val withEvents =
            Utils.asArray("withEvents".split("."))
                .fold(collection.definition as Any?) { p, c -> p?.let { Utils.getByKey(it, c) } } == true

        try {
            if (withEvents) {
                emit("collection_request", EventCollectionStart(name, colReqId, colReqTime).toMap())
            }
            // This throws inside the try, so a failed end event is still emitted when events are
            // on.
            if (collection.isSystem && isClientCall)
                DefinitionError.throwDefinition("Cannot execute system collections", "collection")

            // Caller options are copied, and then `args` and `system` overwrite any caller values
            // under those keys.
            val requestOptions = mutableMapOf<String, Any?>()
            options?.let { requestOptions.putAll(it) }
            requestOptions["args"] = args
            requestOptions["system"] = collection.isSystem

            // A `debug` option that is not a map is dropped. The request id, timestamp and
            // collection name then override any same-named keys.
            val requestDebug = mutableMapOf<String, Any?>()
            options?.let { option ->
                option["debug"]?.let { debug ->
                    requestDebug.putAll(debug as? Map<String, Any?> ?: emptyMap())
                }
            }
            requestDebug["colReqId"] = colReqId
            requestDebug["timestamp"] = colReqTime
            requestDebug["collection"] = name
            requestOptions["debug"] = requestDebug


            // Bindings are checked again after `actions_before`, because those actions run between
            // the two checks and may change the session.
            if (collection.bindings.isNotEmpty()) {
                sessionAssert(collection.bindings, requestOptions)
            }

            collection.definition["actions_before"]?.let {
                    actions ->
                handleActions(this, actions as? List<Map<String, Any?>>, args, requestOptions, false)
                // check the bindings again once the actions have run
                if (collection.bindings.isNotEmpty()) {
                    sessionAssert(collection.bindings, requestOptions)
                }
            }

            @Suppress("UNCHECKED_CAST")
            val response = collection.request(args, requestOptions)
            val data = response["data"]
            // System collection data is cached in the session under the collection name. An `exp`
            // that is not a Long is passed as null.
            if (collection.isSystem) {
                session.set(name, data, response["exp"] as? Long)
            }
            // `actions_after` receive the response data through the options map, and their final
            // flag is true, unlike the before actions.
            requestOptions["data"] = data

            collection.definition["actions_after"]?.let { actions -> handleActions(this, actions as? List<Map<String, Any?>>, args, requestOptions, true) }

            if (withEvents) {
                emit("collection_request_end", EventCollectionEnd(name, colReqId, DateUtils.nowMillis, true).toMap())
            }
            return data
        } catch (se:Throwable) {
            if (Errors.isCancel(se))
                throw se
            if (withEvents) {
                emit("collection_request_end", EventCollectionEnd(name, colReqId, DateUtils.nowMillis, false).toMap())
            }
            if (Errors.isSession(se)) {
                status.value = Status.INITIAL
                emit("unauthorized", se)
            }
            throw ResponseError.wrap(se)
        }
    }

    suspend fun hasState():Boolean {
        // Reads the session state on the Main dispatcher.
        return withContext(Dispatchers.Main) {
            this@M11Context.session.getState().isNotEmpty()
        }
    }

    internal suspend fun initContext() {
        // `configHelper` must be initialised before services are looked up below.
        configHelper.initHelper()
        this.config.services.forEach {
            val service = configHelper.getService(it)
            service?.let {
                service.addListener("changes", SuspendEE(false, this.scope, ::onChanges))
                emitServiceEvents(this, service)
            }

        }
    }

    suspend fun initSession(options: Map<String, Any?>) {
        val sessions = listOfNotNull(configHelper.sessionInit, configHelper.sessionPostInit)
        // SESSION_INIT lets the init collections pass `sessionAssert` without being READY. Null
        // init steps are dropped by `listOfNotNull`.
        status.value = Status.SESSION_INIT
        try {
            session.run(sessions, options = options)
            configHelper.config.services.map { svc ->
                getService(svc)!!.initialize(options)
            }
            // READY is set only after the session steps and every service initialisation succeed.
            // Any failure sets SESSION_FAILED and skips "authorized".
            status.value = Status.READY
        } catch (ex:Throwable) {
            status.value = Status.SESSION_FAILED
            throw ex
        }
        emit("authorized")
    }

    fun applyChanges(entity: Any?, target: Any?, options: Any?):Any? {
        return _changes.apply(entity, target, options)
    }

    internal suspend fun suspendSupervisedContext():CoroutineContext {
        // Adds a new supervisor job, a child of the scope's Job, to the caller's context.
        return currentCoroutineContext() + SupervisorJob(scope.coroutineContext[Job])
    }

    fun launchWith(context: CoroutineContext? = null, start: CoroutineStart = CoroutineStart.DEFAULT, block: (suspend CoroutineScope.()->Unit)) {
        scope.launch(context ?: coroutineContext, start, block)
    }

    internal suspend fun destroy(clearStorage:Boolean = false) {
        // DESTROYED is set first, so `isAuthenticated` is false while teardown runs.
        status.value = Status.DESTROYED
        subscriptions.stopAll()
        session.clearAll(clearStorage)
        this.config.services.forEach {
            getService(it)?.close()
        }
        // Teardown waits one second before cancelling the supervisor job, which cancels every
        // coroutine started under it.
        delay(1.seconds)
        if (clearStorage) {
            supervisorJob.cancel("Clearing session persistent state")
        }
        else
            supervisorJob.cancel()
    }

    internal suspend fun saveSession(expireDuration: Duration) {
        if (!isAuthenticated)
            return
        val now = getTimeMillis()
        // For example, now = 1_000_000 ms and a 30-minute duration give exp = 2_800_000.
        val exp = now + expireDuration.toLong(DurationUnit.MILLISECONDS)
        val sessionKeys = session.saveSession(exp)
        // The config is stored with the same expiry only when `session.saveSession` returns true.
        if (sessionKeys) {
            val sessionStore = StorageBase.sessionFileStore
            sessionStore.set("__hibernate_m11_sdk_config__", Config.asMap(config), exp)
        }

    }

    private suspend fun resetSessionStateOnDataChange(entity: String) {
        // `changesIndex` maps an entity name to the session keys derived from it. An entity with
        // no keys leaves the session untouched.
        val keys = configHelper.changesIndex[entity] ?: emptyList<String>()
        if (keys.isEmpty())
            return
        session.expire(keys)
    }

    internal suspend fun invokeOperation(operation:M11OperationCall):Any? {
        val serviceName = operation.service
        val operationName = operation.operation
        val optSystem = operation.options["system"] as? Boolean == true
        val isRetry = operation.isRetry
        val service = getService(serviceName) ?:
            DefinitionError.throwDefinition("Service \"$serviceName\" not found", "service")

        val operationDef  = service.getOperation(operationName) ?:
            DefinitionError.throwDefinition("Unknown operation: '$operationName' in service '${service.name}'", "service")
        // Calls that are not system calls wait for any session lock before running.
        val lock = session.lock
        if (!optSystem && lock != null)
            lock.await()

        if (operationDef.bindings.isNotEmpty()) {
            sessionAssert(operationDef.bindings, operation.options)
        }

        try {
            return service.invokeOperation(this, operation)
        } catch(se: Throwable) {
            if (Errors.isCancel(se))
                throw se
            if (isRetry)
                throw se
            else {
                // The lock is read again because the failed call may have set it. A session error
                // on a service other than "local" with an active lock waits for that lock and then
                // falls through to the retry.
                val sessionLock = session.lock
                if (!Errors.isSession(se) || serviceName == "local" || sessionLock == null)
                    throw se

                sessionLock.await()
            }
        }
        // The retry is flagged with `isRetry` true, so a second failure is rethrown and the
        // operation runs at most twice.
        val op = M11OperationCall(serviceName, operationName, operation.args, operation.bindings, operation.options, true)
        return invokeOperation(op)
    }

    private suspend fun onChanges(event:String, payload:Any?, opt:Any?) {
        // Every payload is recorded. Session keys are expired only when the payload has a string
        // "entity".
        _changes.add(payload)
        val entity = Utils.getByKey(payload, "entity") as? String
        entity?.let {
            resetSessionStateOnDataChange(entity)
        }
    }

    companion object {
        /**
         * Each of these events from a service is re-emitted unchanged on the context's emitter by
         * `emitServiceEvents`.
         */
        val knownServiceEvents = listOf("service_request",
            "service_request_end",
            "changes",
            "message",
            "connect",
            "disconnect",
            "reconnect_attempt",
            "reconnect_failure")
        /**
         * Uses the context's own request options, or a new default `RequestOptions` when they are
         * null.
         */
        internal val defaultOptionsHandler:((RequestContext) -> RequestOptions) = { requestContext -> requestContext.requestOptions ?: RequestOptions() }

        private fun emitServiceEvents(events:EventEmitter, svc: M11Service) {
            knownServiceEvents.forEach { event ->
                svc.on(event) { _, data, _ -> events.emit(event, data) }
            }
        }

        suspend fun invokeCallback(callback: ((M11Result<Any>) -> Unit)? = null, error: Throwable?, data:Any?) {
            if (callback != null) {
                // A null `data` becomes `Unit`, so a success result always carries a non-null
                // value. The callback runs on the Main dispatcher.
                val result = if (error != null) M11Result.failure(error)
                    else M11Result.success(data ?: Unit)
                withContext(currentCoroutineContext() + Dispatchers.Main) {
                    callback.invoke(result)
                }
            }
        }

        enum class Status {
            INITIAL,
            SESSION_INIT,
            SESSION_FAILED,
            READY,
            DESTROYED
         }


    }
}
