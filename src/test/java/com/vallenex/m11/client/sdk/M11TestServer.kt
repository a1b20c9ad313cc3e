/*
 * Runs a MockWebServer on the loopback address with this object as its dispatcher, which records
 * every request and then routes it by encoded path. The recorded list backs count and last and
 * also the /api/news answer. Each /api/token call makes its new token the only one the authorized
 * routes accept, so every earlier token then gets 401. WebSockets opened on /ws are kept so stop()
 * can close them before shutting down.
 */
package com.vallenex.m11.client.sdk

import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A small M11 backend on 127.0.0.1 for the SDK tests: /sdkConfig serves test-config.json, /api and
 * /pub answer its REST operations, /ws is the socket service (responses matched by id).
 */
class M11TestServer : Dispatcher() {
    private val server = MockWebServer()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val sockets = CopyOnWriteArrayList<WebSocket>()
    private val tokens = AtomicInteger()
    @Volatile var validToken = ""
    val config: String = M11TestServer::class.java.getResource("test-config.json")!!.readText()

    val host: String get() = "127.0.0.1:${server.port}"

    /**
     * The dispatcher must be set before start. Port 0 lets the system pick a free port, which host
     * reads back afterwards.
     */
    fun start() = apply {
        server.dispatcher = this
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun stop() {
        sockets.forEach { it.close(1000, null) }
        server.shutdown()
    }

    fun count(path: String) = requests.count { it.requestUrl!!.encodedPath == path }

    fun last(path: String) = requests.last { it.requestUrl!!.encodedPath == path }

    private fun json(body: String, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    private fun authorized(request: RecordedRequest, body: () -> String) =
        if (request.getHeader("Authorization") == validToken) json(body()) else json("""{"error": "expired"}""", 401)

    override fun dispatch(request: RecordedRequest): MockResponse {
        // Recorded before routing, so the /api/news answer counts the current call too: the first
        // call gets n 1.
        requests += request
        val url = request.requestUrl!!
        val query = { name: String -> url.queryParameter(name) }
        return when (url.encodedPath) {
            "/sdkConfig" -> json(config)
            "/api/login" -> json("""{"refreshToken": "r-1"}""")
            "/api/token" -> json("""{"token": "${"t-${tokens.incrementAndGet()}".also { validToken = it }}"}""")
            "/api/profile" -> authorized(request) { """{"name": "Ann"}""" }
            "/api/secret" -> authorized(request) { """{"secret": 42}""" }
            "/api/news" -> authorized(request) { """{"n": ${count("/api/news")}}""" }
            "/pub/items/7" -> {
                // Reads a clone of the body, so the recorded request's body stays readable for
                // later checks. A body without title fails here on !!.
                val title = Json.parseToJsonElement(request.body.clone().readUtf8()).jsonObject["title"]!!.jsonPrimitive.content
                json("""{"id": 7, "title": "$title", "tags": ["a", "hidden", "b"], "query": {"lang": "${query("lang")}"}}""")
            }
            "/pub/channels" -> {
                val page = query("page")!!.toInt()
                val size = query("pageSize")!!.toInt()
                // Items are numbered by absolute position: page 2 with pageSize 3 gives n 6, 7 and
                // 8.
                json("""{"items": [${(page * size until page * size + size).joinToString { """{"n": $it}""" }}]}""")
            }
            "/pub/byIds" -> {
                val ids = (Json.parseToJsonElement(query("ids")!!) as JsonArray).map { it.jsonPrimitive.long }
                // Answers every requested id plus an extra id 1, so ids [3,5] give 3, 5 and 1.
                json("[${(ids + 1L).joinToString { """{"id": $it}""" }}]")
            }
            "/pub/epg" -> {
                val from = query("from")!!.toLong()
                // With from 100000000, the first entry spans 100000000 to 103600000. The second,
                // id 0, spans 64000000 to 67600000 and ends before from.
                json("""[{"id": $from, "start": $from, "end": ${from + 3_600_000}}, {"id": 0, "start": ${from - 36_000_000}, "end": ${from - 32_400_000}}]""")
            }
            "/ws" -> MockResponse().withWebSocketUpgrade(socketListener)
            else -> json("""{"error": "not found"}""", 404)
        }
    }

    /** Answers each command with its own id and the command's fields as payload; "fail" answers with an error code. */
    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val message = Json.parseToJsonElement(text).jsonObject
            // Any fail key counts, even one whose value is JSON null, since the lookup then gives
            // JsonNull rather than null. The error fields join id, type and the echoed message; a
            // command without id fails on !!.
            val error = if (message["fail"] != null) mapOf("errorCode" to JsonPrimitive(500), "errorMessage" to JsonPrimitive("failed")) else emptyMap()
            webSocket.send(JsonObject(mapOf("id" to message["id"]!!, "type" to JsonPrimitive("response"), "payload" to message) + error).toString())
        }
    }
}
