/*
 * Holds one SDK client: it validates and merges SDK options, builds at most one M11Context at a
 * time, and routes requests, login, logout and event subscriptions through that context. Context
 * creation resolves a Config in a fixed order: a local config, then a hibernated config from
 * storage, then the server, then a fallback. After that it copies or restores session state and
 * emits "ready". Shared mutable state sits in state flows for the options, the current context,
 * the pending context creation and the running initialize call. `initialize` is meant to run
 * first: `request` waits on a running initialize and fails if no context exists afterwards. The
 * "authorized" and "unauthorized" events start server subscriptions or tear the context down.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.connector.ktor.KtorRestConnector
import com.vallenex.m11.client.sdk.models.ClientInfo
import com.vallenex.m11.client.sdk.models.Config
import com.vallenex.m11.client.sdk.models.ConfigBuildInfo
import com.vallenex.m11.client.sdk.models.ConfigCheckResult
import com.vallenex.m11.client.sdk.models.M11Result
import com.vallenex.m11.client.sdk.providers.oneTimeout
import com.vallenex.m11.client.sdk.storage.PermanentStore
import com.vallenex.m11.client.sdk.storage.StorageBase
import com.vallenex.m11.client.sdk.validate.DefinitionError
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

private const val LOCAL_DEBUG = true

// Only touches the logger; the message itself is discarded.
private fun debug(message: () -> String) {
    Logger
}

/**
 * Configurable M11 client instance
 */
public class M11Client(sdkOptions: SDKOptions) {
  public companion object {
    public const val CONFIG_BASE_PATH: String = "/sdkConfig"

    /**
     * The backslash escapes the dollar sign, so each key is the literal text "$baseUrl",
     * "$changes" and so on, not a string template.
     */
    public const val KEY_BASE_URL: String = "\$baseUrl"
    public const val KEY_CHANGES: String = "\$changes"
    public const val KEY_CONFIG: String = "\$config"
    public const val KEY_DEVICE: String = "\$device"
    public const val KEY_SESSION: String = "\$session"
    public const val KEY_TRANSFORM: String = "\$transform"

    /**
     * Sent as the `sdkApiLevel` query parameter on every config fetch in `loadClientConfig`.
     */
    public const val SDK_API_LEVEL: String = "1"

    /**
     * `getClientConfig` reads the hibernated Config under this key, and `deleteSavedStateSuspend`
     * removes it together with the session state key.
     */
    public const val STORE_KEY_HIBERNATE_CONFIG: String = "__hibernate_m11_sdk_config__"

    /**
     * Removes [Config] and [M11Context.state]s from the permanent storage.
     *
     * Call when user logged out or logged in to another user.
     *
     * See [saveSession]
     */
    public suspend fun deleteSavedStateSuspend() {
      // Without a permanent store, nothing is removed and nothing is logged.
      if (!PermanentStore.available) {
        return
      }
      // Both keys are removed together on the storage scope, so the config and the session state
      // cannot be left half-deleted by a cancelled caller.
      withContext(StorageBase.parallelScope.coroutineContext) {
        StorageBase.sessionFileStore.remove(STORE_KEY_HIBERNATE_CONFIG)
        StorageBase.sessionFileStore.remove(Session.STORE_KEY_HIBERNATE_STATE)
      }
      Logger.i("deleteSavedState")
    }

    /**
     * `createContext` forwards every name in this list from each new context to the client's own
     * emitter, including the service events that M11Context adds.
     */
    public val knownEvents: List<String> = listOf(
      "authorized",
      "unauthorized",
      "error",
      "message",
      "changes",
      "collection_request",
      "collection_request_end",
    ) + M11Context.knownServiceEvents

    /**
     * Registers the same consumer once per name, so one context event reaches the client once per
     * matching name.
     */
    private fun bubbleEvents(
      eventConsumer: EventConsumer,
      context: M11Context,
      eventNames: List<String>,
    ) {
      eventNames.forEach { eventName ->
        context.on(eventName, eventConsumer)
      }
    }

    /**
     * Converts string host/domain or url to url
     */
    public fun getRootUrl(server: String): String {
      // replace "://" for a while.
      var domain = server.replace("://", ":**")
      val slashIndex = domain.indexOf("/")
      // in case server is just a domain, leave as is
      domain = if (slashIndex >= 0) domain.substring(0, slashIndex) else domain
      // use replace instead of substring,
      // with a placeholder this is simpler and more bulletproof.
      domain = domain.replace(":**", "://")
      // Only an "http" prefix that is not "https" keeps http; a bare host with no scheme gets
      // https.
      val protocol = if (domain.startsWith("http") && !domain.startsWith("https")) "http" else "https"
      val slashCount = domain.indexOf("//")
      // A colon found before "//" is the scheme's own colon, so it does not count as a port
      // separator; for a bare "host:8080", slashCount is -1 and the port colon is kept.
      var colonIndex = domain.lastIndexOf(":")
      if (colonIndex < slashCount) {
        colonIndex = -1
      }
      val domainStart = if (slashCount > -1) slashCount + 2 else 0
      return if (colonIndex != -1) {
        val port = domain.substring(colonIndex)
        domain = domain.substring(domainStart, colonIndex)
        "$protocol://$domain$port"
      } else {
        domain = domain.substring(domainStart)
        "$protocol://$domain"
      }
    }

    /**
     * The new SupervisorJob is a child of the parent's Job, so one failed request does not cancel
     * its siblings, but cancelling the parent still cancels the request.
     */
    internal fun supervisedContext(parentScope: CoroutineScope): CoroutineContext {
      val supervisedJob = SupervisorJob(parentScope.coroutineContext[Job])
      return parentScope.coroutineContext + supervisedJob
    }

    /**
     * Each field of the new options wins unless it is null, in which case the old value is kept.
     * The merged result must still carry configOptions and a device with non-empty string
     * `deviceType` and `appVersion`; a value that is not a String counts as missing.
     */
    private fun buildOptions(options: SDKOptions, old: SDKOptions? = null): SDKOptions {
      val values: SDKOptions = if (old == null) {
        options
      } else {
        SDKOptions(
          device = options.device ?: old.device,
          state = options.state ?: old.state,
          configOptions = options.configOptions ?: old.configOptions,
          emitUnauthorized = options.emitUnauthorized ?: old.emitUnauthorized,
          extraConfigOptions = options.extraConfigOptions ?: old.extraConfigOptions,
          requestOptions = options.requestOptions ?: old.requestOptions,
          requestOptionsHandler = options.requestOptionsHandler ?: old.requestOptionsHandler,
        )
      }
      if (values.configOptions == null) {
        throw ValidationError.forType(
          data = values.configOptions,
          path = "configOptions",
          type = "SDKConfigOptions",
          message = "Must provide \"configOptions\" at least in initial options",
        )
      }
      if (values.device == null) {
        throw ValidationError.forType(
          data = values.device,
          path = "device",
          type = "object",
          message = "Must provide \"device\" at least in initial options",
        )
      }
      if ((values.device["deviceType"] as? String).isNullOrEmpty()) {
        throw ValidationError.forType(
          data = values.device["deviceType"],
          path = "[device, deviceType]",
          type = "string",
          message = "Missing required field \"device.deviceType",
        )
      }
      if ((values.device["appVersion"] as? String).isNullOrEmpty()) {
        throw ValidationError.forType(
          data = values.device["appVersion"],
          path = "[device, appVersion]",
          type = "string",
          message = "Missing required field \"device.appVersion",
        )
      }
      // The returned options differ from the input only in configOptions, whose `url` is resolved
      // once here, so later `getConfigUrl` calls return it directly.
      return SDKOptions(
        device = values.device,
        state = values.state,
        configOptions = buildSdkConfigOptions(values.configOptions),
        emitUnauthorized = values.emitUnauthorized,
        extraConfigOptions = values.extraConfigOptions,
        requestOptions = values.requestOptions,
        requestOptionsHandler = values.requestOptionsHandler,
      )
    }

    /**
     * An explicit non-blank url wins. Otherwise a non-blank host gives
     * "<http|https>://<host>/sdkConfig", with the scheme taken from `secure`. Without either, the
     * result is null.
     */
    private fun getConfigUrl(configOptions: SDKConfigOptions): String? {
      return if (configOptions.url.isNullOrBlank()) {
        if (configOptions.host.isNullOrBlank()) {
          null
        } else {
          val protocol = if (configOptions.secure) "https" else "http"
          val hostName = getHostName(configOptions.host)
          "$protocol://$hostName$CONFIG_BASE_PATH"
        }
      } else {
        configOptions.url
      }
    }

    private fun getHostName(urlPart: String): String {
      var result = urlPart
      if (urlPart.startsWith("https://") || urlPart.startsWith("http://")) {
        result = URLBuilder().takeFrom(urlPart).build().host
      }
      return result
    }

    private fun buildSdkConfigOptions(origConfig: SDKConfigOptions): SDKConfigOptions {
      return SDKConfigOptions(
        url = getConfigUrl(origConfig),
        host = origConfig.host,
        secure = origConfig.secure,
        config = origConfig.config,
        fallbackConfig = origConfig.fallbackConfig,
      )
    }
  }

  /**
   * Options are validated here, so building a client with invalid options throws. The value is
   * replaced only when `initialize` receives new options.
   */
  private val _options = MutableStateFlow(buildOptions(sdkOptions))

  /**
   * Children of this SupervisorJob can fail without cancelling the scope or each other.
   */
  private val job = SupervisorJob()
  private val coroutineContext: CoroutineContext
    get() = job + Dispatchers.Default
  /**
   * The scope is built once, so every coroutine launched on it shares the single `job`.
   */
  private val scope = CoroutineScope(coroutineContext)

  /**
   * This emitter is passed into each M11Context, so the context and the client emit on the same
   * emitter.
   */
  private val _events = EventEmitter(scope = scope)
  /**
   * Set only at the end of `createContext` and cleared by `destroyM11Context`, so while a context
   * is still being built this stays null.
   */
  private val _m11Context = MutableStateFlow<M11Context?>(null)
  /**
   * Holds the pending or finished context creation, so concurrent callers of `getContextDeferred`
   * share one creation instead of starting several.
   */
  private val _m11ContextDeferred = MutableStateFlow<Deferred<M11Context>?>(null)
  /**
   * Non-null only while `initialize` runs; `request` awaits it before giving up on a missing
   * context.
   */
  private val _m11InitializeJob = MutableStateFlow<Deferred<AuthState>?>(null)

  public inner class Debug {
    public suspend fun requestOperation(
      serviceName: String,
      operationName: String,
      args: Any? = null,
      operationBindings: List<Any?>? = null,
      options: Map<String, Any?>? = null,
    ): Any? {
      // Each Debug method returns null instead of throwing when no context is ready.
      val operationContext = this@M11Client.m11Context ?: return null
      val operationCall = M11OperationCall(
        service = serviceName,
        operation = operationName,
        args = args,
        bindings = operationBindings ?: emptyList(),
        options = options ?: emptyMap(),
      )
      return operationContext.invokeOperation(operationCall)
    }

    public fun getService(serviceDefinition: Map<String, Any?>): M11Service? {
      return this@M11Client.m11Context?.getService(serviceDefinition)
    }

    /**
     * Primarily for debug purposes
     */
    public fun getService(serviceName: String): M11Service? {
      return this@M11Client.m11Context?.getService(serviceName)
    }

    /**
     * Primarily for debug purposes
     */
    public fun getCollection(qualifiedName: String): M11Collection? {
      return this@M11Client.m11Context?.getCollection(qualifiedName)
    }

    /**
     * Primarily for debug purposes
     */
    public fun project(
      input: Any?,
      definition: Map<String, Any?>,
      options: Map<String, Any?>? = null,
    ): Any? {
      return this@M11Client.m11Context?.project(input, definition, options)
    }
  }

  public val debug: Debug = Debug()

  /**
   * These handlers start server subscriptions once the user is authorized and tear down a
   * logged-in context once authorization is lost.
   */
  init {
    _events.addListener("authorized", SuspendEE(false, scope, ::handleOnAuthorized))
    _events.addListener("unauthorized", SuspendEE(false, scope, ::handleOnUnauthorized))
  }

  private val m11Context: M11Context?
    get() = _m11Context.value

  /**
   * **All** the SDK functionality
   * is implemented at [M11Context]
   *
   * @see [request]
   */
  @Throws(DefinitionError::class, IllegalStateError::class)
  public fun request(
    namespace: String,
    collection: String,
    args: Map<String, Any?>? = null,
    requestOptions: RequestOptions? = null,
    callback: ((M11Result<Any?>) -> Unit)? = null,
  ): Deferred<Any?> {
    // For example, namespace "shop" and collection "orders" give the path "shop.orders".
    val path = "$namespace.$collection"
    val options = requestOptions?.asOptionsMap()
    val supervisor = supervisedContext(scope)
    // Fast path: with a ready context, its deferred is returned directly. A null deferred falls
    // through to the waiting path below.
    m11Context?.let { context ->
      val deferred = context.request(path, args, options, callback, isClientCall = true, context = supervisor)
      if (deferred != null) return deferred
    }
    // This coroutine runs on a Main-dispatcher scope of its own, not on the client scope, so
    // cancelling the client's job does not cancel it.
    return CoroutineScope(Dispatchers.Main).async {
      // A failed initialize is wrapped, passed to the callback and rethrown, so the caller sees
      // the same error either way.
      if (_m11InitializeJob.value != null) {
        try {
          // We have to wait for the initialize job to be either successful or failed
          _m11InitializeJob.value?.await()
        } catch (e: Throwable) {
          val error = ResponseError.wrap(e)
          Logger.e("Done waiting for initialize which failed. Skip request for collection $path" to error)
          M11Context.invokeCallback(callback, error, null)
          throw error
        }
      }
      // The context is read again because the initialize call that was awaited may have just set
      // it.
      val context = m11Context
      if (context != null) {
        val deferred = context.request(path, args, options, callback, isClientCall = true, context = supervisor)
        return@async deferred.await()
      }
      // With neither a ready context nor a running initialize, the request fails at once; the
      // callback gets the same error that is thrown.
      val error = IllegalStateError("SDK is not initialized")
      M11Context.invokeCallback(callback, error, null)
      throw error
    }
  }

  private val options: SDKOptions
    get() = _options.value

  /**
   * Starts a server subscription for each event name that currently has listeners on the client
   * emitter.
   */
  internal suspend fun handleOnAuthorized(event: String?, payload: Any?, opts: Any?) {
    val context = m11Context ?: return
    for (eventName in _events.eventNames) {
      context.subscriptions.start(eventName)
    }
  }

  /**
   * The context is destroyed, and its saved storage cleared, only when the session holds a value
   * under the login key. An "unauthorized" event with no such entry, such as the one `pmSession`
   * emits, leaves the context in place.
   */
  internal suspend fun handleOnUnauthorized(event: String?, payload: Any?, opts: Any?) {
    val context = m11Context
    if (context != null && context.session.get(context.config.api.login) != null) {
      destroyM11Context(true)
    }
  }

  /**
   * The **first** method you **must** call
   */
  @Throws(
    DefinitionError::class,
    IllegalArgumentError::class,
    IllegalStateError::class,
    RequestValidationError::class,
    ResponseError::class,
    SessionError::class,
    ValidationError::class,
    CancellationException::class,
  )
  public suspend fun initialize(sdkOptions: SDKOptions?): AuthState {
    val deferred = CompletableDeferred<AuthState>()
    // The compare-and-set lets only one initialize run at a time; a second caller waits for the
    // running one and gets its result.
    if (!_m11InitializeJob.compareAndSet(null, deferred)) {
      Logger.w("M11Client.initialize is already in progress. Request ignored! ")
      // Job is already running, simply return its result.
      return _m11InitializeJob.value?.await() ?: authState
    }

    // Clears the slot when this run finishes, whatever the outcome, so a later initialize can
    // start; the compare-and-set keeps it from clearing a newer run's deferred.
    deferred.invokeOnCompletion { _m11InitializeJob.compareAndSet(deferred, null) }

    // A merge or validation failure also fails `deferred`, so requests waiting on this initialize
    // fail with the same error.
    val options = try {
      if (sdkOptions != null) {
        buildOptions(sdkOptions, options).also {
          _options.value = it
        }
      } else {
        options
      }
    } catch (e: Throwable) {
      deferred.completeExceptionally(e)
      throw e
    }
    // Tears down the current context and forgets its creation deferred. If no context is set yet
    // but a creation is pending, that pending creation is reused below.
    destroyM11Context(false)
    // `options.state` takes effect only when a new creation starts here; a reused pending creation
    // keeps its own state.
    val contextDeferred = getContextDeferred(options.state)
    try {
      val context = contextDeferred.await()
      pmSession(context, options.requestOptions)
      deferred.complete(authState)
    } catch (e: Throwable) {
      // Session errors fail `deferred`, so waiting requests fail, but this call then returns
      // `authState` (LOGIN) instead of throwing; all other errors are rethrown.
      val error = ResponseError.wrap(e)
      deferred.completeExceptionally(error)
      if (!Errors.isSession(error)) {
        throw error
      }
    }
    return authState
  }

  public fun initializeAsync(
    sdkOptions: SDKOptions? = null,
    callback: ((M11Result<AuthState>) -> Unit)? = null,
  ): Deferred<M11Result<AuthState>> {
    return this.launchWithCallback(
      jobName = "initializeAsync",
      block = { initialize(sdkOptions) },
      callback = callback,
    )
  }

  /**
   * User **log in** request, nothing but [request()][request] method call with `.login` action.
   */
  @Throws(
    CancellationException::class,
    DefinitionError::class,
    IllegalArgumentError::class,
    IllegalStateError::class,
    RequestValidationError::class,
    ResponseError::class,
    SessionError::class,
    ValidationError::class,
  )
  public suspend fun login(
    credentials: Map<String, Any?>?,
    requestOptions: RequestOptions? = null,
  ) {
    // Reuses the pending or ready context, or creates one with no initial state.
    val context = getContextDeferred(null).await()
    val login = context.config.api.login
    val options = requestOptions?.asOptionsMap()
    // The login request goes to the path named by the loaded config's `api.login` entry.
    context.suspendRequest(login, credentials, options)
    pmSession(context, requestOptions)
  }

  public fun loginAsync(
    credentials: Map<String, Any?>,
    requestOptions: RequestOptions? = null,
    callback: ((M11Result<Any?>) -> Unit)? = null,
  ): Deferred<M11Result<Unit>> {
    // The username, when present, only labels the job name used in the failure log.
    val name = "loginAsync '${credentials["username"]}'"
    return this.launchWithCallback(
      jobName = name,
      block = { login(credentials, requestOptions) },
      callback = callback,
    )
  }

  /**
   * Instantly closes the current session
   *
   * > This will destroy the current [M11Context]
   * > and erase permanently stored [state][saveSession] for *current config*
   */
  public fun logout() {
    // The context is cleared first, so the `handleOnUnauthorized` run triggered by this emit finds
    // no context and does nothing more.
    destroyM11Context(clearStorage = true)
    emit("unauthorized")
  }

  /**
   * Emit **custom** events
   *
   * @see [on]
   */
  internal fun emit(message: String, payload: Any? = null, opts: Any? = null) {
    _events.emit(message, payload, opts)
  }

  private suspend fun suspendEmit(message: String, payload: Any? = null, opts: Any? = null) {
    _events.suspendEmit(message, payload, opts)
  }

  /**
   * Subscribe to events
   *
   * @see [emit]
   */
  public fun on(event: String, fn: EventConsumer): Job {
    // When already authorized, the server subscription starts at once. Otherwise
    // `handleOnAuthorized` starts it for all listened events later.
    val value = _events.on(event, fn)
    if (isAuthorized) {
      scope.launch {
        m11Context?.subscriptions?.start(event)
      }
    }
    return value
  }

  /**
   * Subscribe to event once
   * @see [on]
   */
  public fun once(event: String, fn: EventConsumer): Job {
    // Like `on`, but the listener fires at most once; the subscription starting is the same.
    val listenerJob = _events.once(event, fn)
    if (isAuthorized) {
      scope.launch {
        m11Context?.subscriptions?.start(event)
      }
    }
    return listenerJob
  }

  /**
   * Cancel specified job, the job provided in [on] or [once] method call.
   */
  public fun off(event: String, listenerJob: Job?) {
    // The server subscription stops only when the last listener for the event is removed, and it
    // runs on the context's own scope.
    _events.off(event, listenerJob)
    if (isAuthorized && _events.listenerCount(event) == 0) {
      m11Context?.let { context ->
        context.scope.launch {
          context.subscriptions.stop(event)
        }
      }
    }
  }

  /**
   * `true` if the current [M11Context] is authenticated
   *
   * @see [authState]
   * @see [config]
   */
  public val isAuthorized: Boolean
    get() = m11Context?.isAuthenticated ?: false

  /**
   * The build info as an instance of [ClientBuildInfo].
   */
  public val buildInfo: ClientBuildInfo
    get() {
      return ClientBuildInfo
    }

  /**
   * The current [M11Context]'s [Config], or `null`
   *
   * @see [info]
   */
  public val config: Config?
    get() = m11Context?.config

  /**
   * Equivalent of [m11Context].[config]`.collections`, or `null`
   *
   * @see [M11Client.config]
   */
  public val collections: List<Map<String, Any?>>?
    get() = config?.collections

  /**
   * Equivalent of [m11Context].[config]`.services`, or `null`
   *
   * @see [M11Client.config]
   */
  public val services: List<Map<String, Any?>>?
    get() = config?.services

  /**
   * Null when configOptions is null; otherwise its `origin` value.
   */
  public val baseUrl: String?
    get() = this.options.configOptions?.origin

  /**
   * A shortcut for [m11Context].[state] ?: `null`
   *
   * > **NB** While it is possible, modifying returned map is a bad practice!
   *
   * @see [M11Context.state]
   */
  public val state: Map<String, Any?>?
    get() = m11Context?.exposedState

  /**
   * Current authorization state
   */
  public val authState: AuthState
    get() = if (isAuthorized) AuthState.READY else AuthState.LOGIN

  /**
   * Launches a coroutine to perform the [block], then passes
   * the returned value or the exception to the [callback].
   */
  public fun <T> launchWithCallback(
    context: CoroutineContext = Dispatchers.Default,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    jobName: String? = null,
    block: suspend CoroutineScope.() -> T,
    callback: ((M11Result<T>) -> Unit)? = null,
  ): Deferred<M11Result<T>> {
    // The returned deferred never fails for errors from `block`: each one is wrapped into a
    // failure result, logged under `jobName` and passed to the callback. The callback runs on
    // `context`, which is Dispatchers.Default unless given.
    return scope.async(context = context, start = start) {
      try {
        val result: M11Result<T> = M11Result.success(block())
        callback?.invoke(result)
        result
      } catch (e: Throwable) {
        val throwable = ResponseError.wrap(e)
        Logger.e("${jobName ?: "launchWithCallback"} failed" to throwable)
        val result: M11Result<T> = M11Result.failure(throwable)
        callback?.invoke(result)
        result
      }
    }
  }

  /**
   * **Completely** destroys the current [M11Context]
   */
  public fun destroy() {
    // Saved storage is kept; only `logout` and `handleOnUnauthorized` clear it.
    destroyM11Context(false)
  }

  /**
   * Destroy the current context.
   * Erase [the saved session][saveSession] if [clearStorage] is `true`.
   */
  private fun destroyM11Context(clearStorage: Boolean = false) {
    // Only the caller whose compare-and-set clears the context also drops the creation deferred.
    // The actual destroy runs later on the client scope, and its errors are logged, not thrown.
    val context = m11Context ?: return
    if (_m11Context.compareAndSet(context, null)) {
      _m11ContextDeferred.value = null
    }
    scope.launch(Dispatchers.Default) {
      try {
        context.destroy()
        if (clearStorage) {
          deleteSavedStateSuspend()
        }
      } catch (e: Throwable) {
        Logger.e("M11Client.destroyM11Context failed" to e)
      }
    }
  }

  /**
   * A pending or finished creation is returned as is, so at most one context is built per slot.
   */
  private suspend fun getContextDeferred(state: Map<String, Any?>?): Deferred<M11Context> {
    val deferred = _m11ContextDeferred.value
    if (deferred != null) {
      return deferred
    }
    _m11ContextDeferred.value = scope.async {
      createContext(state)
    }

    return _m11ContextDeferred.value!!.apply {
      // A creation that fails for a reason other than cancellation clears the slot, so the next
      // call retries; a cancelled one stays cached.
      invokeOnCompletion { throwable ->
        if (throwable != null && !Errors.isCancel(throwable)) {
          _m11ContextDeferred.value = null
        }
      }
    }
  }

  /**
   * Initialize a session
   */
  private suspend fun pmSession(context: M11Context, requestOptions: RequestOptions? = null) {
    // Without session state, listeners get "unauthorized" and this call waits for them; with
    // state, the session is initialized using the request options as a map.
    if (!context.hasState()) {
      // Call login screen manually!
      suspendEmit("unauthorized")
    } else {
      val options = requestOptions?.asOptionsMap() ?: emptyMap()
      context.initSession(options = options)
    }
  }

  /**
   * Session, api and build come from `target` only. The lists are concatenated with target entries
   * first, and duplicates are kept.
   */
  private fun mergeConfig(target: Config, extra: Config): Config {
    return Config(
      session = target.session,
      api = target.api,
      build = target.build,
      collections = target.collections + extra.collections,
      services = target.services + extra.services,
      subscriptions = target.subscriptions + extra.subscriptions,
      transformations = target.transformations + extra.transformations,
    )
  }

  private suspend fun getClientConfig(
    deviceInfo: Map<String, Any?>,
    sdkConfigOptions: SDKConfigOptions,
    requestOptions: RequestOptions?,
  ): Config {
    // The local config may be a Config or a JSON string; any other type raises a ValidationError.
    val local = when (val localConfig = sdkConfigOptions.config) {
      is Config -> localConfig
      is String -> makeConfig(localConfig)
      null -> null
      else -> {
        throw ValidationError.forType(
          data = localConfig,
          path = "sdkConfigOptions.config",
          type = "string|com.vallenex.m11.client.sdk.models.Config",
        )
      }
    }
    // Is the config provided in the initialize method call?
    if (local != null) {
      Logger.i("M11Client.getClientConfig: using local config build version: ${local.buildVersion}")
      return local
    }

    // Is the hibernated config provided?
    if (Session.mayAwakeFromHibernate()) {
      // A stored map is parsed back into a Config. An Error thrown while parsing is logged and
      // treated as no saved config, so the server fetch is tried next.
      val data = StorageBase.sessionFileStore.get(STORE_KEY_HIBERNATE_CONFIG)
      val savedConfig = if (data != null) {
        try {
          Config.asConfig(data as Map<String, Any?>)
        } catch (e: Error) {
          Logger.e("M11Client.getClientConfig: can't parse saved SDK config!" to e)
          null
        }
      } else {
        null
      }
      if (savedConfig != null) {
        Logger.i("M11Client.loadClientConfig: using config from saveSession build version: ${savedConfig.buildVersion}")
        return savedConfig
      }
    }

    // The server error is held, not thrown yet, so a fallback config can still be used.
    val throwable = try {
      val serverConfig = loadClientConfig(deviceInfo, sdkConfigOptions, requestOptions)
      Logger.i("M11Client.getClientConfig: using server config: ${serverConfig.buildVersion}")
      return serverConfig
    } catch (e: Throwable) {
      e
    }

    // A fallback given as a Config or a JSON string replaces the failed server fetch; with no
    // fallback, the held server error is thrown.
    return when (val fallbackConfig = sdkConfigOptions.fallbackConfig) {
      is Config -> fallbackConfig
      is String -> makeConfig(fallbackConfig)
      else -> null
    }?.also { fallbackConfig ->
      Logger.w("M11Client.getClientConfig: using fallback config ${fallbackConfig.buildVersion}} because of error: $throwable")
    } ?: throw throwable
  }

  private suspend fun loadClientConfig(
    deviceInfo: Map<String, Any?>,
    sdkConfigOptions: SDKConfigOptions,
    requestOptions: RequestOptions?,
  ): Config {
    // The timeout defaults to 60 000 ms when no request options or timeout are given.
    val timeout = requestOptions?.timeout ?: 60_000L

    val connectorRequest = HttpRequestBuilder().also { request ->
      request.method = HttpMethod.Get
      // Relies on configOptions having a URL or host; `buildOptions` already stored the resolved
      // URL.
      request.url { takeFrom(getConfigUrl(sdkConfigOptions)!!) }
      request.url.parameters.set("deviceType", deviceInfo["deviceType"] as? String ?: "")
      // The version is cut at the first "-" and then at the first "_", for example "2.3.1_45-rc"
      // becomes "2.3.1_45" and then "2.3.1".
      val version = (deviceInfo["appVersion"] as? String)?.split("-")?.get(0)?.split("_")?.get(0) ?: ""
      request.url.parameters.set("appVersion", version)
      request.url.parameters.set("operator", deviceInfo["operator"] as? String ?: "")
      // `os` falls back to `deviceOs`, and any value that is not a String is sent as an empty
      // string.
      request.url.parameters.set("os", (deviceInfo["os"] ?: deviceInfo["deviceOs"]) as? String ?: "")
      request.url.parameters.set("sdkApiLevel", SDK_API_LEVEL)
      request.oneTimeout(timeout)
    }

    try {
      val connector = KtorRestConnector()
      when (connectorRequest.method) {
        HttpMethod.Delete,
        HttpMethod.Post,
        HttpMethod.Put,
        -> {
          // disable reuse of pipes.
          connectorRequest.header("Connection", "close")
          connectorRequest.header("Accept", "application/json; charset=UTF-8")
        }
      }
      // The response body is read as a String and parsed as JSON into a Config.
      return makeConfig(connector.client.request(connectorRequest).body())
    } catch (e: Throwable) {
      // Any failure, including a parse error, is wrapped with the request URL and timeout.
      throw ResponseError.wrap(e, connectorRequest.url.toString(), timeout)
    }
  }

  private fun makeConfig(configString: String): Config {
    return Config.fromJsonString(configString)
  }

  public fun infoAsync(
    checkForUpdate: Boolean,
    callback: ((M11Result<ClientInfo>) -> Unit)? = null,
  ): Deferred<M11Result<ClientInfo>> {
    return this.launchWithCallback(
      jobName = "infoAsync",
      block = { info(checkForUpdate).await() },
      callback = callback,
    )
  }

  /**
   * The local build is captured before the coroutine starts, so it reflects the context at call
   * time. A remote check runs only when `checkForUpdate` is set and device and URL exist; a failed
   * fetch just leaves the remote build null.
   */
  public fun info(checkForUpdate: Boolean): Deferred<ClientInfo> {
    val currentConfig = m11Context?.config
    val localBuild = currentConfig?.build
    return scope.async {
      val data = this@M11Client.options
      val device = data.device
      val configOptions = data.configOptions
      val url = configOptions?.url
      val configData = if (checkForUpdate && device != null && !url.isNullOrEmpty()) {
        try {
          this@M11Client.loadClientConfig(device, configOptions!!, null).build
        } catch (e: Throwable) {
          null
        }
      } else {
        null
      }
      val localConfigBuild = localBuild?.let { ConfigBuildInfo(it) }
      val configData1 = configData?.let { ConfigBuildInfo(it) }
      val checkResult = ConfigCheckResult(localConfigBuild, configData1)
      ClientInfo(checkResult)
    }
  }

  /**
   * If it makes sense, **saves** current context [state][M11Context.state].
   * See also [PermanentStore].
   *
   * @see [PermanentStore.available]
   */
  public fun saveSession(expireDuration: Duration = 24.hours) {
    // Without a permanent store, or with no context when the coroutine runs, nothing is saved.
    if (PermanentStore.available) {
      scope.launch {
        m11Context?.saveSession(expireDuration = expireDuration)
      }
    }
  }

  public fun deleteSavedState() {
    scope.launch {
      deleteSavedStateSuspend()
    }
  }

  private suspend fun createContext(state: Map<String, Any?>?): M11Context {
    val options = options
    val device = options.device!!
    val requestOptions = options.requestOptions
    // An explicit state removes the saved config and session first, so hibernated data cannot
    // override it.
    state?.let { deleteSavedStateSuspend() }
    val localConfigOptions = options.configOptions!!
    // The config used by the new context is resolved here.
    val fullConfig = getClientConfig(device, localConfigOptions, requestOptions)
    val extraConfigOptions = options.extraConfigOptions
    var config = fullConfig
    if (extraConfigOptions != null) {
      // The extra config goes through the same resolution order and is then appended to the main
      // config's lists.
      val extraConfig = getClientConfig(device, extraConfigOptions, requestOptions)
      config = mergeConfig(fullConfig, extraConfig)
    }
    // Collections receive the configured `origin` under the key "baseUrl".
    val collectionProperties = mapOf("baseUrl" to options.configOptions!!.origin)

    val context = M11Context(
      parentScope = scope,
      config = config,
      device = device,
      events = _events,
      options = collectionProperties,
      sdkOptions = options,
    )
    // The context is initialized before event bubbling is wired.
    context.initContext()

    // Each bubbled event is re-emitted on the client scope in its own coroutine, so the context
    // does not wait for client listeners.
    bubbleEvents(
      eventConsumer = { event, payload, opts ->
        scope.launch {
          suspendEmit(event, payload, opts)
        }
      },
      context = context,
      eventNames = knownEvents,
    )
    // An explicit state is copied key by key into the session, and the context is published
    // without trying to restore hibernated state.
    if (state != null) {
      Utils.objectKeys(state).forEach { key ->
        val value = Utils.getByKey(state, key)
        context.session.set(key!!, value)
      }
      _m11Context.value = context
      emit("ready")
      return context
    }

    // When no hibernated session can be restored, the context is published as is, with an empty
    // session.
    if (!Session.mayAwakeFromHibernate()) {
      _m11Context.value = context
      emit("ready")
      return context
    }

    // A failed restore deletes the saved state and rethrows. `getContextDeferred` then clears its
    // slot, so the next call builds a new context.
    try {
      context.session.awake()
    } catch (e: Throwable) {
      deleteSavedState()
      throw e
    }
    // The saved state is also deleted after a successful restore, so a hibernated session is
    // restored only once.
    deleteSavedState()
    _m11Context.value = context
    emit("ready")
    return context
  }

  /**
   * Collects options for the constructor, which is where they are merged and validated.
   */
  public class Builder {
    /**
     * Calling `build` without `setDevice` throws, because this lateinit field is never assigned.
     */
    private lateinit var deviceInfo: Map<String, Any?>
    private var _state: Map<String, Any?>? = null
    private var _configOptions: SDKConfigOptions? = null
    private var _emitUnauthorized: Boolean? = null
    private var _extraConfigOptions: SDKConfigOptions? = null
    private var _requestOptions: RequestOptions? = null
    private var _requestOptionsHandler: ((RequestContext) -> RequestOptions)? = null

    private var _compatConfigOptionsBuilder: SDKConfigOptions.Builder? = null

    /**
     * Created on first use by the deprecated setters; all of them write into this one builder.
     */
    private val compatConfigOptionsBuilder: SDKConfigOptions.Builder
      get() {
        return _compatConfigOptionsBuilder ?: SDKConfigOptions.Builder().also { builder ->
          _compatConfigOptionsBuilder = builder
        }
      }

    public fun setDevice(deviceInfo: Map<String, Any?>): Builder {
      this.deviceInfo = deviceInfo
      return this
    }

    public fun setState(state: Map<String, Any?>?): Builder {
      this._state = state
      return this
    }

    public fun setConfigOptions(configOptions: SDKConfigOptions): Builder {
      this._configOptions = configOptions
      return this
    }

    /**
     * Automatically clear the current session then emit the `unauthorized` event on expired session.
     */
    public fun setEmitUnauthorized(emitUnauthorized: Boolean?): Builder {
      this._emitUnauthorized = emitUnauthorized
      return this
    }

    /**
     * Specifies an [optional][SDKOptions.extraConfigOptions]
     * [SDKConfigOptions] instance with an [optional][SDKConfigOptions.config] alternative `M11Config`.
     */
    public fun setExtraConfigOptions(configOptions: SDKConfigOptions?): Builder {
      this._extraConfigOptions = configOptions
      return this
    }

    public fun setRequestOptions(requestOptions: RequestOptions?): Builder {
      this._requestOptions = requestOptions
      return this
    }

    public fun setRequestOptionsHandler(requestOptionsHandler: (RequestContext) -> RequestOptions): Builder {
      this._requestOptionsHandler = requestOptionsHandler
      return this
    }

    /**
     * @see [setHost]
     * @see [setUrl]
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.withHost(block).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun withHost(block: URLBuilder.(oldConfig: URLBuilder) -> Unit) {
      compatConfigOptionsBuilder.withHost(block)
    }

    /**
     * **Replaces** current [host][SDKConfigOptions.host] config
     *
     * @see [withHost]
     * @see [url][setUrl]
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setHost(address).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setHost(address: String): Builder {
      compatConfigOptionsBuilder.setHost(address)
      return this
    }

    /**
     * Replaces current config map
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setUrl(address).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setUrl(url: String): Builder {
      compatConfigOptionsBuilder.setUrl(url)
      return this
    }

    /**
     * Specifies (hard-codes) alternative [Config] to be used
     * if it's impossible to load one using `url` or `origin`
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setFallbackConfig(fallbackConfig).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setFallbackConfig(fallbackConfig: Config?): Builder {
      compatConfigOptionsBuilder.setFallbackConfig(fallbackConfig)
      return this
    }

    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setFallbackConfigJson(jsonString).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setFallbackConfigJson(jsonString: String?): Builder {
      compatConfigOptionsBuilder.setFallbackConfigJson(jsonString)
      return this
    }

    /**
     * Set a builtin custom config to be used.
     *
     * This `config` always overrides the fetched one!
     *
     * @see [setLocalConfigJson]
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setLocalConfig(config).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setLocalConfig(config: Config?): Builder {
      compatConfigOptionsBuilder.setLocalConfig(config)
      return this
    }

    /**
     * Set a *json string* custom [Config].
     *
     * @see [setLocalConfig]
     */
    @Deprecated(
      "Use setConfigOptions()",
      ReplaceWith(
        expression = "setConfigOptions(SDKConfigOptions.Builder.setLocalConfigJson(jsonString).build())",
        "com.vallenex.m11.client.sdk",
      ),
    )
    public fun setLocalConfigJson(jsonString: String?): Builder {
      compatConfigOptionsBuilder.setLocalConfigJson(jsonString)
      return this
    }

    public fun build(): M11Client {
      // An explicit `setConfigOptions` value wins over anything set through the deprecated
      // setters.
      val options = SDKOptions(
        device = deviceInfo,
        state = _state,
        configOptions = _configOptions ?: _compatConfigOptionsBuilder?.build(),
        emitUnauthorized = _emitUnauthorized,
        extraConfigOptions = _extraConfigOptions,
        requestOptions = _requestOptions,
        requestOptionsHandler = _requestOptionsHandler,
      )
      return M11Client(sdkOptions = options)
    }
  }
}
