/*
 * Keeps one WebSocket connection for a service and runs its operations as request and response
 * messages over it. connect resolves a token and host, opens the session with Ktor and stays
 * inside it for the whole session. While it runs, handleOnOpen marks the provider ready and
 * releases the initialize waiter, outputMessages passes text frames to handleOnMessage, and
 * handleOnClose chooses between following a host switch, failing the waiter, or scheduling a
 * backoff reconnect. execute sends a message with a fresh id and waits on a deferred kept in
 * pending, which handleOnMessage completes when a response carries the same id. The state flows
 * ws, _readyState and _deferInit are shared by all these paths, and execute works only after a
 * connection has reached the connected state.
 */
package com.vallenex.m11.client.sdk.providers

import com.vallenex.m11.client.sdk.Backoff
import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.ErrorCode
import com.vallenex.m11.client.sdk.Errors
import com.vallenex.m11.client.sdk.IllegalStateError
import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.M11Operation
import com.vallenex.m11.client.sdk.M11OperationCall
import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.ResponseError
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.getCorrelationId
import com.vallenex.m11.client.sdk.handleActions
import com.vallenex.m11.client.sdk.connector.ktor.KtorRestConnector
import com.vallenex.m11.client.sdk.connector.ktor.ottPlatformUtils
import com.vallenex.m11.client.sdk.models.EventServiceEnd
import com.vallenex.m11.client.sdk.models.EventServiceStart
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError

import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.http.HttpHeaders
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.fullPath
import io.ktor.http.protocolWithAuthority
import io.ktor.http.takeFrom
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.send

import java.util.concurrent.CancellationException

import kotlin.NotImplementedError
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * Reads three parts of config: "token", projected to get the connection token; "events", mapping
 * socket events to actions; and "messages", mapping server event names to projections and actions.
 */
class SocketProvider(service: M11Service, config: Map<String, Any?>) :
    BaseProvider(service, config) {

    companion object {
        /**
         * Close codes compared against the incoming closeReason in handleOnClose, where each one
         * has its own branch.
         */
        const val CODE_SWITCH_HOST: Short = 4307
        const val CODE_SESSION_EXPIRED: Short = 4401
        const val CODE_NOT_INITIALIZED: Short = 4400
        const val CODE_NO_COLLOCATION: Short = 4405

        /**
         * Operation names accepted by callInternal; any other name raises a definition error.
         */
        const val COMMAND_STATUS = "#service"
        const val COMMAND_CONNECT = "#connect"
        const val COMMAND_DISCONNECT = "#disconnect"
        const val COMMAND_INIT = "#initialize"

        /**
         * The numbers double as indexes into READY_STATES, so state 1 reports as "connected" in
         * the status command.
         */
        const val READY_STATE_CONNECTING = 0
        const val READY_STATE_CONNECTED = 1
        const val READY_STATE_CLOSING = 2
        const val READY_STATE_CLOSED = 3
        val READY_STATES = listOf("connecting", "connected", "closing", "closed")


        private const val LOCAL_DEBUG = true

        /**
         * The message is built only when LOCAL_DEBUG is true, so callers pay nothing for the
         * string otherwise.
         */
        private fun debug(message: () -> String) {
            if (LOCAL_DEBUG) {
                Logger.v1 { message() }
            }
        }


        /**
         * Each byte is read unsigned and padded to two lowercase hex digits, so bytes 10 and 255
         * give "0aff".
         */
        fun ByteArray.toHexString(): String =
            asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }

    }


    /**
     * The same pingInterval value, in milliseconds, is used for the connector's Duration and for
     * the WebSockets plugin.
     */
    private val socketConnector: KtorRestConnector = KtorRestConnector(
        options.pingInterval.toDuration(DurationUnit.MILLISECONDS),
        false
    ) {
        install(WebSockets) {
            pingInterval = this@SocketProvider.options.pingInterval.toLong()
        }
    }

    /**
     * Each backoff setting is read as any Number and falls back to its default when it is missing
     * or not numeric, for example min 20 and factor 2.0.
     */
    internal val backoff = Backoff(min = (options.backoff["min"] as? Number)?.toLong() ?: 20L,
        max = (options.backoff["max"] as? Number)?.toLong() ?: 60000L,
        factor = (options.backoff["factor"] as? Number)?.toDouble() ?: 2.0,
        jitter = (options.backoff["jitter"] as? Number)?.toDouble() ?: 0.5)


    /**
     * Holds the live session while the webSocket block runs and null otherwise; send writes to it,
     * and internalClose closes it.
     */
    internal val ws = MutableStateFlow<DefaultClientWebSocketSession?>(null)
    private val _readyState = MutableStateFlow(READY_STATE_CONNECTING)
    /**
     * Non-null only while an initialize call is waiting; concurrent initialize calls await this
     * same deferred.
     */
    internal val _deferInit = MutableStateFlow<CompletableDeferred<Boolean>?>(null)

    private val deferInit
        get() = _deferInit.value


    /**
     * Set by connect before the handshake, so handleOnOpen and handleOnClose can report which URL
     * was used and handleOnClose can compare it with a redirect.
     */
    private var connectUrl: String? = null

    private fun resolveToken(): Any? {
        return m11Context.project(null, config["token"] as Map<String, Any?>?)
    }

    /**
     * Validation problems from resolveUrl are collected into context and thrown together as one
     * RequestValidationError. When a host override is set after a redirect, the result keeps the
     * override's scheme and authority and takes the full path and query of the resolved URL. The
     * http and https schemes are then rewritten to ws and wss.
     */
    @Throws(Throwable::class)
    private suspend fun resolveHost(): String {
        val host = options.host.value
        val baseUrl = options.baseUrl.value

        val context = mutableMapOf<String, ValidationError>()

        val hostName = resolveUrl(
            config,
            context,
            baseUrl,
        )

        if (context.isNotEmpty()) {
            throw RequestValidationError.create(context)
        }
        return if (host != null) {
            val url = URLBuilder(host)
            url.takeFrom(Url(hostName).fullPath)
            url.build().toString()
        } else {
            hostName
        }.replace("https://", "wss://")
            .replace("http://", "ws://")
    }

    override val supportCallInternal: Boolean = true

    /**
     * COMMAND_INIT and COMMAND_DISCONNECT return an empty map once they finish; only
     * COMMAND_STATUS returns data.
     */
    override suspend fun callInternal(args: Any?, operation: String, options: Map<String, Any?>): Any? {
        when (operation) {
            COMMAND_INIT -> initialize(options)
            COMMAND_STATUS -> return mapOf("status" to READY_STATES[_readyState.value])
            // Drops any host or baseUrl override from an earlier redirect, so the next connection
            // resolves the configured address again.
            COMMAND_CONNECT -> {
                this@SocketProvider.options.host.value = null
                this@SocketProvider.options.baseUrl.value = null
                cancelReconnect()
                // After repeated failures the connect goes through the backoff delay; otherwise it
                // connects at once.
                if (backoff.attempts > 1) {
                    scheduleReconnect()
                } else {
                    connect()
                }
            }

            COMMAND_DISCONNECT -> internalClose()
            else -> DefinitionError.throwDefinition("Unknown operation: $operation", "operation")
        }
        return mapOf<String, Any?>()
    }

    internal fun handleOnError(err: Throwable) {
        Logger.e1(err) { "SocketProvider: Socket error: ${err.message}" }
    }

    /**
     * The action comes from config["events"][event]; when nothing is configured, the event is
     * ignored.
     */
    internal suspend fun doOnEvent(
        event: String,
        args: Map<String, Any?> = emptyMap(),
        options: Map<String, Any?>?
    ) {
        // the configured action is either an operation name or a collection request
        val action = Utils.asArray(listOf("events", event))
            .fold(config as Any?) { node, key -> node?.let { Utils.getByKey(it, key) } }
            ?: return

        // A plain string is taken as the name of an operation on this service.
        if (action is String) {
            invokeOperation(action, args, options)
            return
        }

        // Any other action must carry a "collection" string, which is requested through the
        // context with the event map as arguments.
        val collection = Utils.getByKey(action, "collection")
        if (collection !is String) {
            DefinitionError.throwDefinition("Invalid action configured for socket event: $event", "collection")
        }
        m11Context.suspendRequest(collection, args, options)
    }

    private suspend fun invokeOperation(
        operation: String,
        args: Map<String, Any?>,
        options: Map<String, Any?>?
    ) {
        service.invokeOperation(
            m11Context,
            M11OperationCall(
                service.name,
                operation,
                args,
                emptyList(),
                (options?.toMutableMap() ?: mutableMapOf()).apply {
                    // Any "debug" entry in the caller's options is replaced, so each call made
                    // from a socket event gets its own correlation id.
                    put("debug", mapOf("colReqId" to getCorrelationId("ws")))
                }
            )
        )
    }

    /**
     * Runs inside the webSocket block right after the handshake, before any frame is read.
     */
    internal suspend fun handleOnOpen(options: Map<String, Any?>?) {
        Logger.i { "SocketProvider: Socket connected." }
        // Set before the connect action runs, so an action that executes operations sees the
        // socket as ready.
        _readyState.value = READY_STATE_CONNECTED
        // attempts is read before the backoff reset below, so a first successful connect reports
        // 1.
        val ev = mapOf(
            "attempts" to backoff.attempts + 1,
            "url" to connectUrl!!
        )
        try {
            doOnEvent("connect", ev, options)
            emit("connect", ev)
            withContext(Dispatchers.Main) {
                backoff.reset()
            }
            // Wakes every initialize caller waiting on the shared deferred with true.
            deferInit?.complete(true)
        } catch (e: Throwable) {
            // Errors are logged rather than rethrown, so the session still goes on to read
            // messages; cancellations are dropped silently.
            if (!Errors.isCancel(e)) {
                Logger.e1(e) { "SocketProvider: Error in handleOnOpen()" }
            }
        }
    }


    @Throws(Throwable::class)
    private suspend fun cancelPendingRequests() {
        withContext(Dispatchers.Main) {
            for (deferred in pending.values) {
                deferred.completeExceptionally(CancellationException("socket closed"))
            }
            pending.clear()
        }
    }

    @Throws(Throwable::class)
    private suspend fun clearTimers() {
        withContext(Dispatchers.Main) {
            for (job in timers.values) {
                job.cancel()
            }
            timers.clear()
        }
    }


    @Throws(Throwable::class)
    private suspend fun internalClose(isReconnecting: Boolean = false) {
        if (!isReconnecting) {
            if (deferInit != null) {
                deferInit?.completeExceptionally(Error("closing"))
                _deferInit.value = null
            }
        }
        _readyState.value = READY_STATE_CLOSING
        // handleOnClose returns without reconnecting when it sees the NORMAL code used here.
        ws.value?.let {
            val reason = CloseReason(code = CloseReason.Codes.NORMAL, message = "closed by client")
            it.close(reason)
            ws.value = null
        }
    }

    /**
     * Pending requests are failed first, then the session is closed, and only then is the HTTP
     * client released.
     */
    override suspend fun close() {
        cancelPendingRequests()
        internalClose(false)
        socketConnector.close()
        super.close()
    }

    @Throws(Throwable::class)
    internal suspend fun handleOnClose(
        closeReason: CloseReason?,
        options: Map<String, Any?>?,
        error: Throwable? = null,
    ) {
        // A local copy is used, because connect(true) below overwrites the field.
        val connectUrl = connectUrl
        val ev = mapOf(
            "attempts" to backoff.attempts + 1,
            "host" to connectUrl
        )
        _readyState.value = READY_STATE_CLOSED

        ws.value = null

        // A missing reason maps to -1, which matches no branch below, so it goes on to the
        // disconnect handling and the reconnect.
        val closeReasonCode = closeReason?.code?.toInt() ?: -1
        val closeReasonMessage = closeReason?.message

        cancelPendingRequests()

        when (closeReasonCode) {
            // The close message is read as the URL to move to. If the message or the current URL
            // is missing, handling falls through to the generic disconnect path.
            CODE_SWITCH_HOST.toInt() -> {
                // probably redirect
                if (closeReasonMessage != null && connectUrl != null) {
                    val url = Url(connectUrl)
                    val redirectUrl = Url(closeReasonMessage)

                    // A redirect to the same scheme and authority whose path is a prefix of the
                    // current path would point back to this server, so it fails the waiter, or
                    // emits "unauthorized" with the error, and does not reconnect.
                    if (url.protocolWithAuthority == redirectUrl.protocolWithAuthority) {
                        if (url.fullPath.startsWith(redirectUrl.fullPath)) {
                            // FIXME: shoud we disconnect here?
                            val notAllowedError =
                                Error("Ooops. Server wants to switch host, but host is the same !!!")
                            deferInit?.completeExceptionally(notAllowedError)
                                ?: emit("unauthorized", notAllowedError)
                            return
                        }
                    }

                    // The new host keeps the current path and query but takes the redirect's
                    // scheme and authority; resolveHost combines it with the path resolved from
                    // the new baseUrl.
                    val newUrl = URLBuilder(url).apply {
                        takeFrom(redirectUrl.protocolWithAuthority)
                    }.build()

                    this.options.host.value = newUrl.toString()
                    this.options.baseUrl.value = closeReasonMessage
                    // A host switch reconnects at once, without the backoff delay.
                    connect(true)
                    return
                }
            }

            // This code has no handling of its own and goes through the disconnect and reconnect
            // path below.
            CODE_NOT_INITIALIZED.toInt() -> {
                // client wasn't init;
            }

            // Both this branch and the next one end the connection for good: they fail the init
            // waiter if there is one, or else emit "unauthorized", and schedule no reconnect.
            CODE_SESSION_EXPIRED.toInt() -> {
                // fireevent session expired
                deferInit?.completeExceptionally(Error("Unauthorized"))
                    ?: emit("unauthorized")
                return
            }

            CODE_NO_COLLOCATION.toInt() -> {
                // no_collocation - reconnect ?
                deferInit?.completeExceptionally(Error("Operator not configured"))
                    ?: emit("unauthorized")
                return
            }
        }

        // A NORMAL close is treated as intended and emits no disconnect event.
        if (closeReasonCode == CloseReason.Codes.NORMAL.code.toInt()) {
            return
        }

        // Overrides from a redirect are dropped, so the reconnect uses the configured host.
        this.options.host.value = null
        this.options.baseUrl.value = null
        emit("disconnect", ev)

        try {
            // The configured disconnect action runs in the context's scope, and its failure is
            // logged without stopping the reconnect decision in finally.
            withContext(m11Context.scope.coroutineContext) {
                doOnEvent(
                    "disconnect",
                    ev,
                    options
                )
            }
        } catch (e: Throwable) {
            Logger.e1(e) { "Exception executing action on socket 'disconnect'" }
        } finally {
            // For example, when the engine lacks WebSocket support, connect throws
            // NotImplementedError, this method gets a null reason and that error, and no reconnect
            // is scheduled.
            if (error !is NotImplementedError && error !is CancellationException) {
                // no reconnect after NotImplementedError or cancellation
                scheduleReconnect()
            } else if (isReady()) {
                // reconnect anyway if the socket was connected
                scheduleReconnect()
            }
        }
    }

    internal fun cancelReconnect() {
        timers.remove("reconnect")?.cancel()
    }
    /**
     * Runs on the Main dispatcher and first cancels any timer already stored, so only one
     * "reconnect" job exists at a time.
     */
    private suspend fun scheduleReconnect() {
        withContext(Dispatchers.Main) {
            cancelReconnect()

            // The delay is taken from backoff before attempts is read, and that attempts value is
            // what the reconnect_attempt event reports.
            val duration = backoff.duration()
            val attempts = backoff.attempts

            emit("reconnect_attempt", mapOf(
                "attempts" to attempts
            ))

            // The job lives in the context's scope, waits the backoff delay and then runs a full
            // reconnect session inside itself.
            timers["reconnect"] = m11Context.scope.async {
                delay(duration)
                connect(true)
            }
        }
    }

    /**
     * Suspends for the whole life of the session, because the webSocket block only returns after
     * the close is handled. Any failure, from setup or from inside the block, is logged and passed
     * to handleOnClose with a null reason.
     */
    internal suspend fun connect(isReconnecting: Boolean = false, options: Map<String, Any?>? = null) {
        try {
            if (!ottPlatformUtils.supportWebSockets) {
                throw NotImplementedError("FIXME: the engine doesn't support WebSocketCapability")
            }

            val token = resolveToken()

            // A missing token still ends in handleOnClose through the catch below, which schedules
            // a backoff reconnect.
            if (token == null) {
                DefinitionError.throwDefinition("missing or invalid token", "collection")
            }

            val protocol = this.options.protocol


            connectUrl = resolveHost()

            val connectUrl = connectUrl!!
            val url = Url(connectUrl)

            // An existing session is closed first; isReconnecting is passed on so a reconnect does
            // not fail the init waiter.
            if (ws.value != null) {
                // FIXME: not sure if this is correct
                internalClose(isReconnecting)
            }

            // The token goes in as a query parameter and the protocol in the
            // Sec-WebSocket-Protocol header. Inside the block the steps must keep their order:
            // publish the session, announce the open, read until incoming ends, then await the
            // close reason.
            socketConnector.client.webSocket(
                request = {
                    this.url.takeFrom(url)
                    parameter("token", token)
                    header(HttpHeaders.SecWebSocketProtocol, protocol)
                },
                block = {
                    ws.value = this
                    handleOnOpen(options)
                    outputMessages()
                    handleOnClose(closeReason.await(), options)
                }
            )
        } catch (e: Throwable) {
            handleOnError(e)
            handleOnClose(null, options, e)
        }
    }


    /**
     * Runs until the incoming channel ends, which is when the block moves on to handleOnClose.
     */
    internal suspend fun DefaultClientWebSocketSession.outputMessages() {
        try {
            for (frame in incoming) {
                // Only text frames carry messages; all other frame types are skipped.
                if (frame !is Frame.Text) {
                    continue
                }
                try {
                    // A failure while handling one message is logged and the loop goes on, so one
                    // bad message does not drop the connection.
                    withContext(m11Context.scope.coroutineContext) {
                        handleOnMessage(frame)
                    }
                } catch (t: Throwable) {
                    handleOnError(t)
                }
            }
        } catch (t: Throwable) {
            // A failure of the channel itself ends reading; it is logged, and the close is then
            // handled by the webSocket block.
            handleOnError(t)
        }
    }


    /**
     * Returns once a connection is open, sharing one pending attempt among concurrent callers; it
     * throws if that attempt fails, is closed or times out.
     */
    override suspend fun initialize(options: Map<String, Any?>) {
        if (deferInit != null) {
            deferInit!!.await()
            return
        }

        // An already connected socket needs no new handshake.
        if (isReady()) {
            return
        }

        withContext(Dispatchers.Main) {
            backoff.reset()
        }
        // Clears state left from an earlier connection: the backoff count, in-flight requests and
        // every timer.
        cancelPendingRequests()
        clearTimers()

        val requestOptions = buildRequestOptions(mapOf(), options)
        val timeout = getTimeout(mapOf(), requestOptions)

        // The deferred is created without an id, so it is not placed in pending and is settled by
        // handleOnOpen, by a close or by its timeout.
        @Suppress("UNCHECKED_CAST")
        val deferred = createDeferred(timeout = timeout) as CompletableDeferred<Boolean>
        _deferInit.value = deferred

        // The connect is launched rather than awaited, since it suspends for the whole session;
        // this call waits on the deferred instead.
        m11Context.launchWith {
            connect(false, options)
        }

        // Clearing _deferInit on any outcome lets a later initialize start a new attempt.
        deferInit?.invokeOnCompletion { _deferInit.value = null }

        deferred.await()
    }

    private fun isReady() = _readyState.value == READY_STATE_CONNECTED

    /**
     * Sends one message and waits for the response map built by handleOnMessage, or throws the
     * error that settles the deferred.
     */
    override suspend fun execute(operation: M11Operation, args: Map<String, Any?>, options: Map<String, Any?>): Any? {
        if (!isReady()) {
            throw IllegalStateError("socket not ready")
        }

        val operationName = operation.name
        // Operations with no "type" in their definition are sent as "command".
        val type = operation.definition["type"] as String? ?: "command"
        val id = socketConnector.randomUUID()

        // The id, name and type are set after args["message"] is copied, so they replace any keys
        // of the same name. For example, {"name":"x","a":1} for operation getX is sent as
        // {"a":1,"name":"getX","id":<uuid>,"type":"command"}.
        val message = mutableMapOf<String, Any?>()
        (args["message"] as Map<String, Any?>?)?.let(message::putAll)
        message["id"] = id
        message["name"] = operationName
        message["type"] = type

        // The matching service_request_end is emitted by handleOnMessage when the response
        // arrives.
        if (operation.withEvents) {
            emit("service_request", EventServiceStart(
                    service = service.name,
                    operation = operation.name,
                    colReqId = Utils.getColReqIdDebug(options),
                    timestap = DateUtils.nowMillis,
                )
                .toMap())
        }
        val requestOptions = buildRequestOptions(operation.definition, options)
        val timeout = getTimeout(operation.definition, requestOptions)

        // The deferred is settled by a matching response, or by the timeout task, or it is failed
        // when the socket closes. It is registered before the message goes out, so that a quick
        // response finds it.
        val deferred = createDeferred(
            id,
            timeout,
            mapOf("debug" to Utils.getByKey(options, "debug"), "operation" to operationName)
        )
        send(message)
        return deferred.await()
    }

    /**
     * Returns the same DeferredTask that is stored under the id, so completing the pending entry
     * completes what the caller awaits. With no id, only the timeout task or the caller can settle
     * it.
     */
    private suspend fun createDeferred(
        id: String? = null,
        timeout: Long,
        options: Map<String, Any?>? = null
    ): CompletableDeferred<Any?> {
        val deferred = CompletableDeferred<Any?>()
        val deferredTask = DeferredTask(deferred, options)

        id?.let {
            // pending is always accessed on the Main dispatcher, so registration, lookup
            // and clearing do not interleave.
            withContext(Dispatchers.Main) {
                pending[it] = deferredTask
            }
        }

        // The timeout task is given the id, so it can settle this request when no response arrives
        // in time.
        m11Context.launchWith { runDeferredWithTimeout(timeout, deferredTask, id) }

        return deferredTask
    }

    @Throws(Throwable::class)
    private suspend fun send(message: Any?) {
        val textParsed = Serializer.serialize(message)
        if (!isReady()) {
            throw IllegalStateError("socket not ready")
        }
        ws.value?.send(textParsed)
    }


    /**
     * Frames whose text is not valid serialized data, or that do not decode to a map, are logged
     * and dropped.
     */
    internal suspend fun handleOnMessage(frame: Frame) {
        val msg = try {
            Serializer.deserialize(frame.data.decodeToString()) as Map<String, Any?>
        } catch (e: Throwable) {
            Logger.e1(e) { "SocketProvider: Could not deserialize frame: $frame" }
            return
        }

        // A message with no type is treated as an event, and one with no payload gets an empty
        // map.
        val messageId = msg["id"] as String?
        val messageType = msg["type"] ?: "event"
        val messageName = msg["name"]
        val messagePayload = msg["payload"] ?: mapOf<Any, Any?>()
        val errorCode = msg["errorCode"]
        val errorMessage = msg["errorMessage"]

        // A "changes" event is always emitted as "changes", and it may also match a configured
        // message below.
        if (messageType == "event") {
            // temporary hack ...
            if (messageName == "changes") {
                emit("changes", messagePayload)
            }
        }
        when (messageType) {
            "event" -> {
                // The handling for an event comes from config["messages"][name]; names with
                // nothing configured get no "message" event.
                Utils.asArray(listOf("messages", messageName))
                    .fold(config as Any?) { node, key -> node?.let { Utils.getByKey(it, key) } }
                    ?.let { opConfig ->
                        try {
                            // The payload is projected through the configured "response" mapping,
                            // and the result is given to the actions as "data" and then emitted.
                            val result = withContext(Dispatchers.Main) {
                                m11Context.project(
                                    messagePayload,
                                    Utils.getByKey(opConfig, "response") as Map<String, Any?>? ?: mapOf()
                                )
                            }
                            (Utils.getByKey(opConfig, "actions") as? List<Map<String, Any?>>)?.let { actions ->
                                handleActions(m11Context, actions, null, mapOf("data" to result), true)
                            }
                            emit("message", mapOf(
                                "name" to messageName,
                                "payload" to result
                            ))
                        } catch (e: Throwable) {
                            Logger.e1(e) { "SocketProvider: Error creating event projection." }
                        }
                    }
            }

            "response" -> {
                // An id with no pending entry, such as a request already settled by its timeout,
                // is ignored.
                val deferred = withContext(Dispatchers.Main) {
                    pending[messageId]
                }
                if (deferred != null) {
                    // The error code is read as a Double, so 404.0 becomes status 404; a response
                    // with no code gets status 200.
                    val status = (errorCode as Double?)?.toInt() ?: 200
                    val statusText = if (errorCode != null) errorMessage ?: "Error" else "Success"
                    val response = mapOf(
                        "body" to messagePayload,
                        "headers" to mapOf<String, Any?>(),
                        "status" to status,
                        "statusText" to statusText,
                        "redirected" to false,
                        "url" to this.options.host.value,
                    )

                    // The operation name was stored in the task options by createDeferred, so the
                    // end event can find the operation's withEvents flag.
                    val operationName = deferred.options?.get("operation") as? String ?: ""
                    val operation = service.getOperation(operationName)

                    if (operation?.withEvents == true) {
                        emit(
                            "service_request_end",
                            EventServiceEnd(
                                service = service.name,
                                operation = operationName,
                                colReqId = Utils.getColReqIdDebug(deferred.options),
                                timestap = DateUtils.nowMillis,
                                status = status,
                                success = errorCode == null && errorMessage == null
                            ).toMap()
                        )
                    }
                    // A response fails if either errorCode or errorMessage is present. The message
                    // falls back to the code, so an errorCode of 500.0 with no message gives
                    // "500.0".
                    if (errorCode != null || errorMessage != null) {
                        val error = ResponseError("${errorMessage ?: errorCode}", ErrorCode.ERR_BAD_REQUEST, response, null, true)
                        Logger.e1(error) { "SocketProvider.handleOnMessage resolve deferred $messageId with error: ${error.message}" }
                        deferred.completeExceptionally(error)
                    } else {
                        deferred.complete(response)
                    }
                }
            }
        }
    }

}
