/*
 * Runs M11Client's jobs end to end against M11TestServer in Robolectric: each test starts a
 * server, builds a client for it and tears both down, clearing SharedPreferencesStorage's shared
 * preferences afterwards. Most tests call initialize first, which loads the SDK config the other
 * jobs depend on, then login where a token is needed. Suspending calls run through runMain, and
 * events are collected by EventLog or listeners and waited for with waitFor, since they arrive
 * asynchronously. Assertions read what the server recorded (last, count, requests) to check the
 * paths, methods, headers and bodies the client sent.
 */
package com.vallenex.m11.client.sdk

import com.vallenex.m11.client.sdk.storage.PermanentStore
import com.vallenex.m11.client.sdk.storage.SharedPreferencesStorage
import com.vallenex.m11.client.sdk.storage.StorageBase
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.delay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The jobs of the M11 SDK through M11Client, against [M11TestServer]. The SDK needs no app class:
 * a plain Application stands for the app's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class M11ClientJobsTest {
    private lateinit var server: M11TestServer
    private lateinit var client: M11Client

    @Before
    fun setUp() {
        // start returns the server itself, so it can be assigned straight away.
        server = M11TestServer().start()
        client = newClient(server)
    }

    @After
    fun tearDown() {
        // The client is destroyed before the server it talks to is stopped.
        client.destroy()
        server.stop()
        // PermanentStore is process-wide: the next test starts without it again
        SharedPreferencesStorage.sharedPreferences = null
    }

    /**
     * The credentials map is sent as the /api/login body exactly as given.
     */
    private fun login() = runMain { client.login(mapOf("username" to "ann", "password" to "secret")) }

    @Test
    fun initializeLoadsConfigAndBecomesReady() {
        val log = EventLog(client, "ready", "unauthorized")
        // Waits inside the same runMain for both events before the state is returned.
        val state = runMain { client.initialize(null).also { waitFor { log.events.size == 2 } } }

        assertEquals(AuthState.LOGIN, state)
        assertEquals(listOf("ready", "unauthorized"), log.names())
        assertEquals("1.0.0", client.config!!.build["version"])
        val url = server.last("/sdkConfig").requestUrl!!
        // The config request carries device type, app version and SDK API level as query
        // parameters.
        assertEquals("phone", url.queryParameter("deviceType"))
        assertEquals("5.1.0", url.queryParameter("appVersion"))
        assertEquals("1", url.queryParameter("sdkApiLevel"))
    }

    @Test
    fun loginAndLogoutThroughTheConfigApi() {
        runMain { client.initialize(null) }
        val log = EventLog(client, "authorized", "unauthorized")
        login()
        runMain { waitFor { "authorized" in log.names() } }

        assertTrue(client.isAuthorized)
        assertEquals(AuthState.READY, client.authState)
        // The token call sends refreshToken r-1 and receives t-1, which the profile request then
        // sends as its bare Authorization value.
        assertEquals(mapOf("username" to "ann", "password" to "secret"), Serializer.deserialize<Any?>(server.last("/api/login").body.readUtf8()))
        assertEquals(mapOf("refreshToken" to "r-1"), Serializer.deserialize<Any?>(server.last("/api/token").body.readUtf8()))
        assertEquals("t-1", server.last("/api/profile").getHeader("Authorization"))
        // The fetched profile is kept in the client state under auth.profile.
        assertEquals(mapOf("name" to "Ann"), client.state!!["auth.profile"])

        client.logout()
        // Logout emits unauthorized asynchronously, hence the wait.
        runMain { waitFor { log.names() == listOf("authorized", "unauthorized") } }
        assertFalse(client.isAuthorized)
    }

    @Test
    fun expiredTokenIsRefreshedAsTheConfigSays() {
        runMain { client.initialize(null) }
        login()
        // From now on the server refuses the client's t-1.
        server.validToken = "revoked"

        // the service's "401" response names the session phases to run again (a new token), then
        // the request is tried once more
        val secret = runMain { client.request("data", "secret").await() }

        // JSON numbers come back as doubles: 42 becomes 42.0.
        assertEquals(mapOf("secret" to 42.0), secret)
        // Two token calls, the login's and the refresh, and the retried request carries the new
        // t-2.
        assertEquals(2, server.count("/api/token"))
        assertEquals("t-2", server.last("/api/secret").getHeader("Authorization"))
        assertTrue(client.isAuthorized)
    }

    @Test
    fun requestProjectsRestResults() {
        runMain { client.initialize(null) }

        val item = runMain { client.request("data", "item", mapOf("id" to 7, "lang" to "en", "title" to "news")).await() }

        // id and lang go into the path and query, title into the body; the result comes back with
        // title upper-cased, tags added and numbers as doubles.
        assertEquals(mapOf("id" to 7.0, "title" to "NEWS", "tags" to listOf("a", "b"), "lang" to "en"), item)
        val put = server.last("/pub/items/7")
        assertEquals("PUT", put.method)
        assertEquals("en", put.requestUrl!!.queryParameter("lang"))
        assertEquals("""{"title":"news"}""", put.body.readUtf8())
    }

    @Test
    fun requestNormalizesIntoSeveralCalls() {
        runMain { client.initialize(null) }

        // Page 1 of size 3 starts at the fourth item, so n is 3, 4 and 5, served from two
        // /pub/channels calls.
        val page = runMain { client.request("data", "channels", mapOf("page" to 1, "pageSize" to 3)).await() }
        assertEquals(mapOf("items" to listOf(3.0, 4.0, 5.0).map { mapOf("n" to it) }), page)
        assertEquals(2, server.count("/pub/channels"))

        val byIds = runMain { client.request("data", "byIds", mapOf("ids" to listOf(1, 2, 3))).await() }
        assertEquals(listOf(1.0, 2.0, 3.0).map { mapOf("id" to it) }, byIds)
        // The ids [1,2,3] are split into batches [1,2] and [3]; they are sorted because the calls
        // may arrive in any order.
        assertEquals(listOf("[1,2]", "[3]"), server.requests.filter { it.path!!.startsWith("/pub/byIds") }.map { it.requestUrl!!.queryParameter("ids")!! }.sorted())

        val day = 1_700_006_400_000L
        val hour = 3_600_000L
        // From is half an hour after day and to is three hours after it, so the range touches the
        // hours starting at day, day + 1 h and day + 2 h, one /pub/epg call each, and each
        // result's id is its hour's start.
        val epg = runMain { client.request("data", "epg", mapOf("from" to day + hour / 2, "to" to day + 3 * hour)).await() }
        assertEquals(listOf(day, day + hour, day + 2 * hour).map { it.toDouble() }, (epg as List<*>).map { (it as Map<*, *>)["id"] })
        assertEquals(3, server.count("/pub/epg"))
    }

    @Test
    fun socketRequestsMatchResponsesAndReconnect() {
        val log = EventLog(client, "disconnect", "reconnect_attempt", "connect")
        runMain { client.initialize(null) }
        login()

        val echo = runMain { client.request("data", "echo", mapOf("message" to mapOf("text" to "hi"))).await() } as Map<*, *>
        assertEquals("hi", echo["text"])
        assertEquals("echo", echo["name"])
        // The socket URL carries the access token as its token query parameter.
        assertEquals("t-1", server.last("/ws").requestUrl!!.queryParameter("token"))
        val failed = runMain { runCatching { client.request("data", "echo", mapOf("message" to mapOf("fail" to true))).await() }.exceptionOrNull() }
        // A message with fail set comes back as a ResponseError with ERR_BAD_REQUEST.
        assertEquals(ErrorCode.ERR_BAD_REQUEST, (failed as ResponseError).code)

        // The server closes the first socket with code 4000, which makes the client reconnect.
        server.sockets.first().close(4000, "restart")
        // the client's second "connect": it takes requests only once its socket is open (the server sees it open first)
        runMain { waitFor { log.names().count { it == "connect" } == 2 } }
        val again = runMain { client.request("data", "echo", mapOf("message" to mapOf("text" to "again"))).await() } as Map<*, *>
        assertEquals("again", again["text"])
        assertTrue(log.names().containsAll(listOf("disconnect", "reconnect_attempt")))
    }

    @Test
    fun localProviderOperations() {
        runMain { client.initialize(null) }

        runMain {
            // The timeout key is taken out, so only a comes back.
            assertEquals(mapOf("a" to 1), client.request("local", "echo", mapOf("a" to 1, "timeout" to 5)).await())
            val counter = mapOf("key" to "counter", "initial" to mapOf("n" to 0))
            // State is kept under the key counter: the first patch adds m to the initial {n: 0},
            // the second replaces n and keeps m.
            assertEquals(mapOf("n" to 0.0, "m" to 1.0), client.request("local", "counter", counter + ("patch" to mapOf("m" to 1))).await())
            assertEquals(mapOf("n" to 2.0, "m" to 1.0), client.request("local", "counter", counter + ("patch" to mapOf("n" to 2))).await())
            assertEquals(mapOf("b" to 2), client.request("local", "alias", mapOf("b" to 2)).await())
            // The query of the collection URL is merged into the params as the string "1" beside
            // y.
            assertEquals(mapOf("y" to 2, "x" to "1"), client.request("local", "byUrl", mapOf("url" to "collection://local.echo?x=1", "y" to 2)).await())
        }
    }

    @Test
    fun eventsAndPollingOfSubscriptions() {
        runMain { client.initialize(null) }
        login()
        val all = CopyOnWriteArrayList<Any?>()
        val first = CopyOnWriteArrayList<Any?>()
        // on keeps its listener until off, once fires a single time.
        val listener = client.on("news") { _, payload, _ -> all += payload }
        client.once("news") { _, payload, _ -> first += payload }
        idleMain()

        runMain { waitFor { all.size >= 2 } }
        // The first two payloads are n 1 and n 2; the once listener got only the first.
        assertEquals(listOf(mapOf("n" to 1.0), mapOf("n" to 2.0)), all.take(2))
        assertEquals(listOf(mapOf("n" to 1.0)), first)

        client.off("news", listener)
        // After off, polling of /api/news stops: the count taken 1.5 s after off equals the count
        // 1.5 s later.
        val polls = runMain { delay(1500); server.count("/api/news") }
        runMain { delay(1500) }
        assertEquals(polls, server.count("/api/news"))
    }

    @Test
    fun sameEventTwiceReachesItsListenerTwice() {
        val log = EventLog(client, "tick")
        // Two emits of the same name with no payload, and neither is merged with the other.
        client.emit("tick")
        client.emit("tick")
        runMain { waitFor { log.events.size == 2 } }
    }

    @Test
    fun savedSessionIsRestoredAndDeleted() {
        // Must run before the store is read, so that sessionFileStore is available; tearDown
        // clears it again.
        PermanentStore.initialize(RuntimeEnvironment.getApplication())
        val store = StorageBase.sessionFileStore
        val key = Session.STORE_KEY_HIBERNATE_STATE
        runMain { client.initialize(null) }
        login()

        client.saveSession()
        // saveSession writes asynchronously, so this polls every 10 ms until both the session
        // state and the config are stored.
        runMain { while (!store.contains(key) || !store.contains(M11Client.STORE_KEY_HIBERNATE_CONFIG)) delay(10) }
        val restored = newClient(server)
        // The new client on the same server goes straight to READY from the saved state.
        assertEquals(AuthState.READY, runMain { restored.initialize(null) })
        // neither logged in again nor configured again: both came from the saved session
        assertEquals(1, server.count("/api/login"))
        assertEquals(1, server.count("/sdkConfig"))
        assertEquals(mapOf("name" to "Ann"), restored.state!!["auth.profile"])

        restored.saveSession()
        runMain { while (!store.contains(key)) delay(10) }
        // Deleting the saved state removes the session key, polled until it is gone.
        restored.deleteSavedState()
        runMain { while (store.contains(key)) delay(10) }
        restored.destroy()
    }
}
