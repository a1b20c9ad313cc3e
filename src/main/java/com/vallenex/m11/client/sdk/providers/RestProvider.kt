/*
 * Builds HTTP requests from map-shaped service and operation definitions plus call arguments,
 * sends them through a Ktor client and turns each response into a plain map. execute splits the
 * arguments with the operation's normalizeRequest, runs doExecute on each piece concurrently, then
 * merges the results with denormalizeResults. doExecute calls create, which picks the method, and
 * setParameters then fills in the URL, path, query, headers, body and timeout. Each parameter
 * descriptor is routed by its "in" value: "path", "query", "headers" or "body". The provider's
 * shared options.host is a host override: it is set after a remembered redirect, cleared on
 * non-client errors, and read whenever a later URL is built.
 */
package com.vallenex.m11.client.sdk.providers

import io.ktor.util.InternalAPI
import com.vallenex.m11.client.sdk.DateUtils
import com.vallenex.m11.client.sdk.Errors
import com.vallenex.m11.client.sdk.Logger
import com.vallenex.m11.client.sdk.M11Operation
import com.vallenex.m11.client.sdk.M11Service
import com.vallenex.m11.client.sdk.RequestOptions
import com.vallenex.m11.client.sdk.ResponseError
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.Utils
import com.vallenex.m11.client.sdk.connector.ktor.KtorRestConnector
import com.vallenex.m11.client.sdk.models.EventServiceEnd
import com.vallenex.m11.client.sdk.models.EventServiceStart
import com.vallenex.m11.client.sdk.getResponseErrorCode
import com.vallenex.m11.client.sdk.validate.RequestValidationError
import com.vallenex.m11.client.sdk.validate.ValidationError

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.authority
import io.ktor.http.content.NullBody
import io.ktor.http.content.OutgoingContent
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import io.ktor.http.withCharset
import io.ktor.util.reflect.typeInfo
import io.ktor.util.toMap

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

class RestProvider(service: M11Service, config: Map<String, Any?>) : BaseProvider(service, config) {

    companion object {
        /**
         * Keys read from the operation map: the path template, the HTTP method name, and the list
         * of parameter descriptors, each with "in", "name" and the optional flags "allowEmpty" and
         * "serialize".
         */
        const val KEY_API = "path"
        const val KEY_METHOD = "method"
        private const val KEY_PARAMS = "parameters"

    }

    /**
     * Its client sends every request from doExecute, and close() shuts it down.
     */
    private val restConnector = KtorRestConnector()

    suspend fun create(
        service: Map<String, Any?>,
        operation: Map<String, Any?>,
        args: Map<String, Any?>? = null,
        options: Map<String, Any?>,
    ): HttpRequestBuilder {
        return HttpRequestBuilder().apply {
            val method = operation[KEY_METHOD] as? String
            // A missing or non-string method falls back to GET, and uppercasing lets a lowercase
            // "post" parse as POST.
            this.method = HttpMethod.parse(method?.uppercase() ?: HttpMethod.Get.value)
            // The JSON content type is set only for POST and PUT, the same two methods for which
            // setParameters attaches a body.
            if (this.method == HttpMethod.Post || this.method == HttpMethod.Put) {
                headers.append(HttpHeaders.ContentType, ContentType.Application.Json.withCharset(Charsets.UTF_8).toString())
            }
            setParameters(this, service, operation, args, options)
        }
    }

    @OptIn(InternalAPI::class)
    private suspend fun setParameters(
        request: HttpRequestBuilder,
        service: Map<String, Any?>,
        operation: Map<String, Any?>,
        args: Map<String, Any?>? = null,
        options: Map<String, Any?>
    ) {
        // resolveUrl reports problems into this map, and any entry stops the build before a URL
        // exists.
        val requestError = mutableMapOf<String, ValidationError>()
        val serviceUrl = resolveUrl(service, requestError)

        if (requestError.isNotEmpty()) {
            throw RequestValidationError.create(requestError)
        }

        val uri = getPathWithParameters(operation, args)
        // Walks operation -> "options" -> "ignoreHostOverride"
        val ignoreHostOverride: Boolean? =
            Utils.asArray(listOf("options", "ignoreHostOverride"))
                .fold(operation as Any?) { value, key -> value?.let { Utils.getByKey(it, key) } } as Boolean?
        val host =
            if (ignoreHostOverride == true) null else this@RestProvider.options.host.value

        request.url {
            // An absolute path from the operation replaces the service URL entirely, though the
            // override host is still applied.
            if (uri.startsWith("http")) {
                takeFrom(overrideHost(uri, host))
            } else {
                takeFrom(overrideHost(serviceUrl, host))
                // fullPath already holds the service's base path, so resetting encodedPath to the
                // root first keeps that base from being applied twice.
                val fullPath = joinPath(encodedPath, uri)
                encodedPath = "/"
                takeFrom(fullPath)
            }
        }

        // Assigning by name replaces any value already present, so two query descriptors with the
        // same name leave only the last one.
        constructQuery(operation, args).forEach { param ->
            request.url.parameters[param.first] = param.second
        }

        val requestOptions = buildRequestOptions(operation, options)

        // Headers from requestOptions are put after parameter headers, so they win on a shared
        // name; they are appended to the request, so the Content-Type set in create stays.
        val headers = constructHeaders(operation, args, options, requestOptions)
        request.headers {
            headers.forEach {
                append(it.key, it.value)
            }
        }
        if (request.method == HttpMethod.Post || request.method == HttpMethod.Put) {
            // An operation with no body parameters still sends the serialization of an empty map.
            val body: Any? = getBodyWithParameters(operation, args)

            when (body) {
                null -> {
                    request.setBody(NullBody)
                    request.bodyType = typeInfo<String>()
                }

                is OutgoingContent -> {
                    request.setBody(body)
                    request.bodyType = null
                }

                else -> {
                    request.setBody(body)
                    request.bodyType = typeInfo<String>()
                }
            }
        }
        oneTimeout(request, getTimeout(operation, requestOptions))
        Logger.verbose("Creating request: ${request.url.buildString()} $uri")
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun getPathWithParameters(
        operation: Map<String, Any?>,
        request: Map<String, Any?>?,
    ): String {
        // Placeholders are written as ":name"; for example "/users/:id" with id = 42 becomes
        // "users/42". A placeholder whose argument is missing or not allowed stays in the path
        // unchanged.
        var path = operation[KEY_API] as String
        (operation[KEY_PARAMS] as? List<Map<String, Any?>>)?.filter {
            it["in"] == "path"
        }?.forEach {
            val argumentName = it["name"]
            val argValue = resolveParam(it, request)
            if (argValue != null && isAllowedParameterValue(it, argValue)) {
                path = path.replace(":$argumentName", argValue.toString())
            }
        }
        // The leading slash is dropped so the path is joined under the service's base path instead
        // of replacing it.
        if (path.startsWith("/")) {
            path = path.substring(1)
        }
        return path
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun getBodyWithParameters(
        operation: Map<String, Any?>,
        request: Map<String, Any?>?,
    ): String {
        val parameters = hashMapOf<String, Any?>()
        // Only descriptors marked "body" go into the map; the serialized map is the whole request
        // body.
        val bodyParams = (operation[KEY_PARAMS] as? List<Map<String, Any?>>)?.filter {
            it["in"] == "body"
        } ?: return Serializer.serialize(parameters)
        bodyParams.forEach {
            val argName = it["name"] as String
            val argValue = resolveParam(it, request)
            if (argValue != null && isAllowedParameterValue(it, argValue)) {
                parameters[argName] = argValue
            }
        }
        return Serializer.serialize(parameters)
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun resolveParam(
        parameter: Map<String, Any?>,
        request: Map<String, Any?>? = null
    ): Any? {
        // The argument key comes from Utils.getArgumentName, and a null argument map yields null
        // for every parameter.
        val argumentName = Utils.getArgumentName(parameter)
        return request?.let {
            it[argumentName]
        }
    }

    private fun isAllowedParameterValue(parameter: Map<String, Any?>, value: Any?): Boolean {
        // An empty string is rejected unless the descriptor sets allowEmpty to true, so a value of
        // "" with allowEmpty = true is kept.
        return (value != "" && value != null) || parameter["allowEmpty"] == true
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun constructHeaders(
        operation: Map<String, Any?>,
        request: Map<String, Any?>?,
        options: Map<String, Any?>,
        requestOptions: RequestOptions?
    ): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        (operation[KEY_PARAMS] as? List<Map<String, Any?>>)?.filter {
            it["in"] == "headers"
        }?.forEach {
            val value = resolveParam(it, request)
            if (value != null && isAllowedParameterValue(it, value)) {
                headers[it["name"] as String] = value.toString()
            }
        }
        requestOptions?.headers?.let {
            headers.putAll(it)
        }
        return headers
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun constructQuery(
        operation: Map<String, Any?>,
        request: Map<String, Any?>?
    ): List<Pair<String, String>> {
        val queryParams: MutableList<Pair<String, String>> = mutableListOf()
        (operation[KEY_PARAMS] as? List<Map<String, Any?>>)?.filter {
            it["in"] == "query"
        }?.forEach { queryParam ->
            val value = resolveParam(queryParam, request)
            if (value != null && isAllowedParameterValue(queryParam, value)) {
                // With "serialize" true the value is sent as serialized text, for example a list
                // as one encoded string; otherwise Serializer.asString renders it.
                val serialize = queryParam["serialize"] == true
                queryParams.add(
                    queryParam["name"] as String to if (serialize) Serializer.serialize(
                        value
                    ) else Serializer.asString(value)
                )
            }
        }
        return queryParams
    }

    override suspend fun execute(
        operation: M11Operation,
        args: Map<String, Any?>,
        options: Map<String, Any?>
    ): Any? {
        return coroutineScope {
            // awaitAll returns results in the same order as the normalized requests, which
            // denormalizeResults relies on to match pieces. If one call fails, coroutineScope
            // cancels the others and rethrows.
            operation.normalizeRequest(args).map {
                async { doExecute(operation, it as Map<String, Any?>, options) }
            }.awaitAll().run {
                operation.denormalizeResults(args, this)
            }
        }
    }

    suspend fun doExecute(
        operation: M11Operation,
        args: Map<String, Any?>,
        options: Map<String, Any?>
    ): Any? {
        val request = create(service.definition, operation.definition, args, options)
        val isEvent = operation.withEvents

        val colReqId = Utils.getColReqIdDebug(options)
        if (isEvent) emit("service_request", EventServiceStart(
            service.name, operation.name, colReqId, DateUtils.nowMillis
        ).toMap())
        // Stays null when the failure happens before any response, and the failure event then
        // carries no status.
        var status: Int? = null
        try {
            try {
                // Write methods ask for the connection to be closed after the call and state that
                // they accept JSON.
                if (request.method == HttpMethod.Delete || request.method == HttpMethod.Post || request.method == HttpMethod.Put) {
                    request.header("Connection", "close")
                    request.header("Accept", ContentType.Application.Json.withCharset(Charsets.UTF_8).toString())
                }
                val response = HttpStatement(request, restConnector.client).execute()
                val result = handleResponse(operation, response, request)
                // The status is read after handleResponse, so a failure while reading the body
                // still reports a null status.
                status = response.status.value
                if (isEvent) emit("service_request_end", EventServiceEnd(
                    service.name, operation.name, colReqId, DateUtils.nowMillis, status, true
                ).toMap())
                return result
            } catch (e: ResponseException) {
                status = e.response.status.value
                // The error body is embedded in the exception message after ". Text: \""
                val rawBody: Any? = e.message?.let { message ->
                    val text = message.substringAfter(". Text: \"").substringBeforeLast('"')
                    try {
                        Serializer.deserialize<Any?>(text)
                    } catch (_: Throwable) {
                        text
                    }
                }

                // This throw sits inside the outer try, so the outer catch still emits the failure
                // event and passes the error through handleOnError.
                throw ResponseError(
                    message = null,
                    code = getResponseErrorCode(e),
                    data = mapOf(
                        "body" to rawBody,
                        "headers" to e.response.headers.toMap(),
                        "status" to status,
                        "statusText" to e.response.status.description,
                        "url" to e.response.request.url.toString()
                    ),
                    cause = e, isClientError = e is ClientRequestException
                )
            }
        } catch (t: Throwable) {
            // Cancellation is rethrown as is, without an end event and without touching the host
            // override.
            if (Errors.isCancel(t)) throw t
            if (isEvent) emit("service_request_end", EventServiceEnd(
                service.name, operation.name, colReqId, DateUtils.nowMillis, status, false
            ).toMap())

            // handleOnError returns Nothing, so this path always ends in a thrown ResponseError.
            handleOnError(t, request.url.toString(), getTimeout(operation.definition, buildRequestOptions(operation.definition, options)))
        }
    }

    private suspend fun handleResponse(
        operation: M11Operation,
        response: HttpResponse,
        request: HttpRequestBuilder
    ): Map<String, Any?> {
        val status = response.status
        var headers = mutableMapOf<String, Any>()
        for (header in response.headers.toMap()) {
            // Header names are lowercased and single values unwrapped; for example "Content-Type":
            // ["application/json"] becomes "content-type": "application/json". Names that differ
            // only in case overwrite each other.
            headers[header.key.lowercase()] = if (header.value.size == 1) header.value[0] else header.value
        }

        //Body
        val text = response.bodyAsText()

        //Body parse (safe)
        val body: Any? = try {
            Serializer.deserialize<Any?>(text)
        } catch (e: Throwable) {
            if (Errors.isCancel(e)) throw e
            // A body that does not parse is returned as its raw text, while cancellation is still
            // rethrown.
            text
        }
        // A different authority (host and port) means the request was redirected
        val redirected = response.call.request.url.authority != request.url.build().authority
        // When redirects are remembered, the new protocol and authority become the host override,
        // so later requests go straight to the redirect target unless the operation sets
        // ignoreHostOverride.
        if (options.rememberRedirects && redirected) {
            val respUrl = response.request.url
            val hostOnly = "${respUrl.protocol.name}://${respUrl.authority}"
            options.host.value = hostOnly
        }

        return mapOf(
            "body" to body,
            "headers" to headers,
            "status" to status.value,
            "statusText" to status.description,
            "redirected" to redirected,
            "url" to response.request.url.toString(),
        )
    }

    private fun handleOnError(err: Throwable, url: String, requestTimeout: Long): Nothing {
        // Any error that is not a client error clears the override, so the next request is built
        // from the service URL again.
        if (!Errors.isClientError(err)) options.host.value = null
        throw ResponseError.wrap(err, url, requestTimeout)
    }

    override suspend fun close() {
        // The connector is closed before the base class, and the client is not used afterwards.
        Logger.info("$this -> closing...")
        restConnector.close()
        super.close()
    }
}
