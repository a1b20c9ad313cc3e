/*
 * Builds one service from its definition by splitting off the operations map and handing the rest
 * as configuration to a lazily created provider. An invocation looks up the operation and builds a
 * request map by projecting the input through the caller's bindings, the operation's request
 * schema and its parameters. It then either takes the provider's internal path or executes the
 * request, applies declared changes and projects the response. Failures go to handleRequestError,
 * which matches the response status against the operation's and then the service's responses and
 * rethrows, wraps, retries or resolves.
 */
package com.vallenex.m11.client.sdk

import android.util.Log
import com.vallenex.m11.client.sdk.providers.BaseProvider
import com.vallenex.m11.client.sdk.providers.providerFactory
import com.vallenex.m11.client.sdk.validate.DefinitionError
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

private const val LOCAL_DEBUG = false

@Suppress("SpellCheckingInspection", "UNUSED_PARAMETER")
private fun debug(message: ()->String) { if (LOCAL_DEBUG) { println(message()) }}

private const val DEFAULT_MAX_RETRY_ATTEMPTS = 3

data class M11Service(
	internal val m11Context: M11Context,
	val name: String,
	val definition: Map<String, Any?>,
) : EventEmitter(m11Context.scope) {
	/**
	 * Changes per entity name
	 */
	private val changes = MutableStateFlow<Map<String, List<*>>>(emptyMap())
	val operations: Map<String, Any>

	/** Service configuration, not including operations */
	private val config: Map<String, Any>

	internal val normalizedOperations: Map<String, M11Operation>
	/**
	 * Created on first use by initialize, an invocation or close, from the definition entries
	 * other than 'operations'.
	 */
	private val provider: BaseProvider by lazy { providerFactory(this, config) }

	init {
		/** New map that doesn't have `operations` */
		val definitionWithoutOperations = definition.toMutableMap()
		val operationKeys = definitionWithoutOperations.remove("operations")
		// The definition must hold an 'operations' map of maps; without one the cast fails and
		// construction throws.
		operations = (operationKeys as Map<String, Map<String, Any>>)
		config = (definitionWithoutOperations as Map<String, Any>)
		// Each operation is normalized once here and indexed by its name for getOperation.
		normalizedOperations = operations.entries.map {
			M11Operation.create(m11Context, this, it.key, it.value)
		}.associateBy {
			it.name
		}
	}

	val operationNames: Collection<String> get() = operations.keys

	fun getOperation(name: String): M11Operation? {
		// A name starting with '#' gets a fresh operation on every call, built from just its name,
		// so create still adds the service's authorization and parameters. Any other name not in
		// normalizedOperations yields null.
		return when {
			/**
			 * Operations defined by protocol
			 */
			name.startsWith('#') -> M11Operation.create(m11Context, this, name, mapOf("name" to name))
			/**
			 * Non-standard operations defined in service
			 */
			else -> normalizedOperations[name]
		}
	}

	internal suspend fun invokeOperation(
		/** Current context */
		context: M11Context,
		/** Operation invocation request */
		operationRequest: M11OperationCall,
	): Any? {
		val operation = operationRequest.operation
		val operationDefinition = getOperation(operation)
			?: DefinitionError.throwDefinition("Unknown operation: '$operation' in service '$name'", "service")
		return try {
			doInvoke(context, operationRequest.args, operationRequest.bindings, operationDefinition, operationRequest.options)
		} catch (e: Throwable) {
			handleRequestError(e, operationRequest)
		}
	}

	internal suspend fun doInvoke(
		context: M11Context,
		input: Any?,
		operationBindings: List<Any?>,
		operation: M11Operation,
		options: Map<String, Any?>,
	): Any? {
		var response: Any? = null
		// Order matters: the caller's bindings come first, then the 'request' schema, then
		// parameters keyed by name, so in buildRequest later ones can overwrite earlier keys.
		val inputBindings = mutableListOf<Any?>()
		inputBindings.addAll(operationBindings)
		val op = operation.definition["request"]
		if (op != null) {
			inputBindings.add(op)
		}
		val params = Utils.keyBy("name", operation.definition["parameters"])
		if (params != null) {
			inputBindings.add(params)
		}
		val requestMap: Map<String, Any?> = buildRequest(context, input, inputBindings, options)

		// Protocol operations take the internal path only when the provider supports it; otherwise
		// they are executed and projected like any other operation.
		if (operation.name.startsWith('#')
			&& provider.supportCallInternal
		) {
			/** Bypass protocol (internal) requests */
			return provider.callInternal(requestMap, operation.name, options)
		}
		else {
			response = provider.execute(operation, requestMap, options)
			val changeSchema = operation.definition["changes"]
			// When the operation declares 'changes', they are applied to the response for the
			// schema's entity; a null result keeps the provider's response.
			if (changeSchema != null) {
				val modified = m11Context.applyChanges(Utils.getByKey(changeSchema, "entity"), response, changeSchema)
				if (modified !== null) {
					response = modified
				}
			}
			// The projection sees the options plus 'args' and 'data', which replace any option
			// entries of the same name.
			val data: Map<String, Any?> = mutableMapOf<String, Any?>().apply {
				putAll(options)
				put("args", input)
				put("data", response)
			}
			return context.project(response, operation.definition["response"] as Map<String, Any?>?, data)
		}
	}

	private suspend fun buildRequest(
		context: M11Context,
		input: Any?,
		bindings: List<Any?>,
		options: Map<String, Any?>,
	): Map<String, Any?> {
		// Only bindings for which Utils.hasKeys is true are used, each wrapped as an object
		// schema; e.g. {id: ...} becomes {type: object, properties: {id: ...}}.
		val items = bindings.filter {
			/**
			 * List of input may have primitive or array ??? values
			 * we need to apply only objects
			 */
			Utils.hasKeys(it)
		}.map {
			/**
			 * e.g { properties: ... }
			 */
			mapOf("type" to "object", "properties" to it)
		}
		// Non-map input starts from an empty request, so a primitive input contributes nothing
		// here.
		val request = (input as? Map<String, Any?>)?.toMutableMap() ?: mutableMapOf()
		/** Request raw data */
		for (item in items) {
			// Each projection runs against the request as merged so far, and its keys overwrite
			// earlier ones.
			val bind = context.project(request, item, options)
			@Suppress("UNCHECKED_CAST")
			request.putAll(bind as Map<String, Any?>)
		}
		return request
	}

	suspend fun close() {
		// Only NotImplementedError is swallowed, so a provider without close support doesn't fail
		// shutdown; other errors propagate.
		try {
			provider.close()
		} catch (e: NotImplementedError) {
			/** Catch NotImplementedError */
		}
	}

	override fun toString(): String {
		return "M11Service(name=$name, m11Context=$m11Context)"
	}

	private fun getBackoffOptions(definition: Any?): Backoff {
		val options = Utils.getByKey(definition, "backoff")
		// Values come from the matched entry's 'backoff' map, falling back to min 1000, max 30000
		// and jitter 0.5 when a key is missing or not a number.
		return Backoff(
			min = optionNumber(options, "min", 1000).toLong(),
			max = optionNumber(options, "max", 30000).toLong(),
			jitter = optionNumber(options, "jitter", 0.5).toDouble(),
		)
	}

	private fun optionNumber(options: Any?, key: String, default: Number): Number {
		return Utils.getByKey(options, key) as? Number ?: default
	}

	/**
	 * Maps a provider error to the matching response definition and
	 * rethrows, wraps, retries or resolves it.
	 * @param currentErr error received from provider
	 */
	private suspend fun handleRequestError(
		currentErr: Throwable,
		operationRequest: M11OperationCall,
	): Any? {
		val isRetry = operationRequest.isRetry
		val operation = operationRequest.operation

		val currentResponse = Errors.response(currentErr)
		/** Failure to connect to service */
		val isClientError = Errors.isClientError(currentErr)
		// Cancellations and errors carrying no response are rethrown before any definition lookup.
		if (Errors.isCancel(currentErr)) {
			/** Pass error, so that invoking context can handle */
			throw currentErr
		}
		if (currentResponse == null) {
			throw currentErr
		}

		val defaultResponse = mutableMapOf<String, Any?>()
		// The first source is always empty, so the operation's responses are searched before the
		// service's; within a map the first key matching the status wins.
		val errorSources: MutableList<MutableMap<String, Any?>> = mutableListOf(defaultResponse)
		val operationDefinition = getOperation(operation)!!
		val operationResponseErrors = operationDefinition.definition["responses"]
		if (operationResponseErrors != null) {
			@Suppress("UNCHECKED_CAST")
			errorSources.add((operationResponseErrors as Map<String, Any?>).toMutableMap())
		}
		val serviceResponseErrors = config["responses"]
		if (serviceResponseErrors != null) {
			@Suppress("UNCHECKED_CAST")
			errorSources.add((serviceResponseErrors as Map<String, Any?>).toMutableMap())
		}
		// A response without 'status' is matched as an empty string.
		val statusCode = Utils.getByKey(currentResponse, "status")?.toString() ?: ""
		val matchedResponseError = errorSources.flatMap {
			it.entries
		}.firstOrNull {
			Utils.matchStatusCode(statusCode, it.key)
		}?.value
		/**
		 * M11 error is not described in service responses definitions
		 */
		if (matchedResponseError == null) {
			throw currentErr
		}

		// This stays the original error unless the entry has a 'response' schema and projecting it
		// succeeds; a non-cancel projection failure is only logged.
		var errorResponse = currentErr
		Utils.getByKey(matchedResponseError, "response")?.let {
			val responseSchema = it as Map<String, Any?>
			try {
				errorResponse = ResponseError(
					message = errorResponse.message,
					code = getResponseErrorCode(currentErr),
					data = m11Context.project(currentResponse, responseSchema, mapOf()) as? Map<String, Any?>,
					cause = currentErr,
					isClientError = isClientError,
				)
			}
			catch (e: Throwable) {
				if (Errors.isCancel(e)) {
					/** Pass internal cancel error, so that invoking context can handle */
					throw e
				}
				"M11Service.handleRequestError can't project error response".also { message ->
					Log.e("M11_SDK", message, e)
					if (Const.LOG_ALL_TO_FILE) {
						Logger.logToFile { "$message\n${Log.getStackTraceString(e)}" }
					}
				}
			}
		}

		/**
		 * Unauthorized recovery
		 */
		val sessionErrorOptions = Utils.getByKey(matchedResponseError, "session")
		if (sessionErrorOptions != null) {
			/** Whether to raise a session error */
			val emitUnauthorized =
				Utils.getByKey(matchedResponseError, "emitUnauthorized") as? Boolean
					?: if (m11Context.sdkOptions.emitUnauthorized != false) true else false
			// A SessionError is raised on a first attempt, and on a retry only when
			// emitUnauthorized holds; the entry's flag wins, else the SDK option, on unless false.
			val sessionError = if (emitUnauthorized || !isRetry) {
				SessionError(
					message = errorResponse.message,
					data = Errors.response(errorResponse),
					cause = errorResponse.cause ?: errorResponse,
				)
			} else {
				errorResponse
			}
			// Restore starts only on a first attempt, and the error is thrown either way, so
			// session entries never reach retry or resolve.
			if (!isRetry) {
				m11Context.session.restore(sessionErrorOptions, operationRequest.options)
			}
			throw sessionError
		}

		/** Retry */
		if (Utils.getByKey(matchedResponseError, "retry") == true) {
			// The previous attempt's backoff is passed on, so its attempt state carries across
			// retries; only the first retry reads options from the entry.
			val backoffOptions = operationRequest.backoff
				?: getBackoffOptions(matchedResponseError)
			val maxAttempts = (Utils.getByKey(matchedResponseError, "maxAttempts") as? Number)?.toInt() ?: DEFAULT_MAX_RETRY_ATTEMPTS
			// Once attempts reach maxAttempts (3 by default), control falls through to resolve or
			// rethrow.
			if (backoffOptions.attempts < maxAttempts) {
				val retryDelay = backoffOptions.duration()
				delay(retryDelay)
				return invokeOperation(
					m11Context,
					M11OperationCall(
						service = operationRequest.service,
						operation = operationRequest.operation,
						args = operationRequest.args,
						bindings = operationRequest.bindings,
						options = operationRequest.options,
						isRetry = true,
						backoff = backoffOptions,
					)
				)
			}
		}
		/**
		 * Return default response for resolver
		 */
		if (Utils.getByKey(matchedResponseError, "resolve") == true) {
			// Resolving returns the error's response, or an empty map when it has none.
			return Errors.response(errorResponse) ?: mapOf<String, Any?>()
		}
		else {
			throw errorResponse
		}
	}

	suspend fun initialize(options: Map<String, Any?>) {
		provider.initialize(options)
	}
}
