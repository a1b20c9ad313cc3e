/*
 * Tests ItvEdgeManager's static helpers directly and its network calls through a
 * SessionDataManager that signedIn logs in as demo to account acc-1, against a BackofficeStub
 * started at API level 4 before each test. setUp also sets apiLevel back to 4, since the API-level
 * test changes it and its value is shared; tearDown closes the server.
 */
package com.vallenex.android.backoffice

import com.vallenex.android.ItvSession
import com.vallenex.android.UserMigrationType
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.throwables.EdgeCommError
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.backoffice.stub.BackofficeStub
import com.vallenex.m11.client.sdk.runMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the backoffice jobs rest on: addresses, API-level guessing, URL and paging postfixes,
 * server error codes and the customer token refresh, against the stand-in backoffice on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class ItvEdgeManagerTest {

    private lateinit var server: BackofficeStub

    @Before
    fun setUp() {
        server = BackofficeStub.start(0, 4)
        ItvEdgeManager.apiLevel = 4
    }

    @After
    fun tearDown() {
        server.close()
    }

    private fun signedIn(password: String = "demo"): SessionDataManager {
        val sessionData = SessionDataManager(RuntimeEnvironment.getApplication(), ItvSession.getInstance())
        sessionData.edgeManager.loginData = ItvSession.LoginData(server.address, "demo", password, "test device",
            SessionDataManager.UsernameType.ACCOUNT_ID, false, null, UserMigrationType.NONE, false)
        // runMain waits for the login; a wrong password makes it throw EdgeCommException.
        runMain { sessionData.getSession("acc-1", true) }
        return sessionData
    }

    @Test
    fun addressesAreMadeAndSplitBackIntoTheirParts() {
        // makeAddress takes the scheme from the https flag and adds :port only when the port is
        // not empty.
        assertEquals("http://127.0.0.1:8080", ItvEdgeManager.makeAddress("127.0.0.1", "8080", false))
        assertEquals("https://tv.example.org", ItvEdgeManager.makeAddress("tv.example.org", "", true))

        // A scheme in the address wins over the default true and is read case-insensitively; the
        // path and query are dropped.
        val typed = ItvEdgeManager.splitAddress("HTTP://tv.example.org:4446/api?x=1", true)
        assertEquals(false, typed.first)
        assertEquals("tv.example.org", typed.second)
        assertEquals("4446", typed.third)

        // no scheme: the default decides; no port: empty
        val bare = ItvEdgeManager.splitAddress("tv.example.org", true)
        assertEquals(true, bare.first)
        assertEquals("", bare.third)
        // Putting the parts back together gives the host with the default scheme.
        assertEquals("https://tv.example.org", ItvEdgeManager.makeAddress(bare.second, bare.third, bare.first))
    }

    @Test
    fun apiLevelIsGuessedFromTheAddressThenLearnedFromTheServer() {
        // A second server at level 9 runs beside the level-4 one; use closes it. Before any
        // request the guess rests on the URLs alone: a second URL ending in /sdkConfig gives 8,
        // and the bare address gives 4.
        BackofficeStub.start(0, 9).use { m11 ->
            assertEquals(8, ItvEdgeManager.guessApiLevelByUrl(m11.address, m11.address + "/sdkConfig"))
            assertEquals(4, ItvEdgeManager.guessApiLevelByUrl(m11.address, m11.address))

            // requestApiLevel asks the server, which answers 9; after that a guess without a
            // second URL returns the level learned for that exact address.
            assertEquals(9, ItvEdgeManager.requestApiLevel(m11.address))
            assertEquals(9, ItvEdgeManager.guessApiLevelByUrl(m11.address, null))
            // another port of the same host is another server
            assertEquals(4, ItvEdgeManager.guessApiLevelByUrl(server.address, null))
        }
        // Level 8 already counts as M11, both as property and as function.
        ItvEdgeManager.apiLevel = 8
        assertTrue(ItvEdgeManager.isM11)
        assertTrue(ItvEdgeManager.isM11())
    }

    @Test
    fun urlAndPagingPostfixesCarryOnlyTheGivenValues() {
        // Null values are dropped and the space is encoded as +.
        assertEquals("http://h/lic?vuid=a+b", ItvEdgeManager.getURLString("http://h/lic", mapOf("vuid" to "a b", "x" to null)))
        // A URL that already has a query gets & instead of a second ?.
        assertEquals("http://h/lic?k=1&vuid=v", ItvEdgeManager.getURLString("http://h/lic?k=1", mapOf("vuid" to "v")))
        assertEquals("", ItvEdgeManager.joinUrlString(null, emptyMap<String, Any>()))

        val edge = signedIn().edgeManager
        assertEquals(mapOf("page" to 2, "size" to 20, "restricted" to true), edge.getPagingPostfixWithParams(2, true, 20))
        // The false flags and the null last argument are left out; details true and the query are
        // kept.
        val search = edge.getPagingPostfixWithParams(0, false, 10, true, false, false, "road", null)
        assertEquals(mapOf("page" to 0, "size" to 10, "details" to true, "query" to "road"), search)

        // The type is added from the object type unless the URL already carries one, as with
        // type=LIVE_TV, where the params come back unchanged.
        val typed = ItvEdgeManager.getParamsForType(ItvObjectType.VOD, "/api/content/list/vod", search)
        assertEquals("VOD", typed["type"])
        assertEquals(search, ItvEdgeManager.getParamsForType(ItvObjectType.VOD, "/x?type=LIVE_TV", search))

        // the second page of two items is the third item of the list
        val page = runMain { edge.suspendListByUrlContent("/api/content/list/vod", edge.getPagingPostfixWithParams(1, false, 2)) }
        // Pages count from 0, so page 1 of size 2 skips the first two items.
        assertEquals(2, page.length())
        assertEquals("m3", page.getJSONObject(0).getString("contentId"))
    }

    @Test
    fun serverErrorCodesBecomeTheAppsErrors() {
        // makeError reads both status and body: a bare 503 is a critical server error, while
        // errorCode 8 or code 0004-1118 picks a specific error.
        assertEquals(EdgeCommError.CRITICAL_SERVER_ERROR, ItvEdgeManager.makeError(503, "down").returnCode)
        assertEquals(EdgeCommError.MAX_DEVICES_REACHED, ItvEdgeManager.makeError(400, "{\"errorCode\": 8}").returnCode)
        assertEquals(EdgeCommError.APP_UPDATE_REQUIRED, ItvEdgeManager.makeError(403, "{\"code\": \"0004-1118\"}").returnCode)
        // an unknown code keeps the HTTP status
        assertEquals(EdgeCommError.FORBIDDEN, ItvEdgeManager.makeError(403, "{\"code\": \"9-9\"}").returnCode)

        try {
            // A wrong password fails the login with UNAUTHORIZED.
            signedIn(password = "wrong")
            fail("signed in with a wrong password")
        } catch (e: EdgeCommException) {
            assertEquals(EdgeCommError.UNAUTHORIZED, e.responseCode)
        }
        val edge = signedIn().edgeManager
        // Among the titles similar to m1, m2 is the one the server will not sell until it is paid.
        val rental = edge.getSimilarTitles(ItvObjectType.ASSET, "m1", false, false).first { it.uri.endsWith("/m2") }
        try {
            edge.sendPurchaseFromPurchasePage(rental)
            fail("an unpaid purchase went through")
        } catch (e: EdgeCommException) {
            assertEquals(EdgeCommError.BILLING_MODULE_NOT_ENABLED, e.responseCode)
        }
        server.setPaid("m2")
        // After setPaid the same purchase goes through without an exception.
        edge.sendPurchaseFromPurchasePage(rental)
    }

    @Test
    fun customerTokensAreFetchedAgainOnceTheirTimeIsUp() {
        val sessionData = signedIn()
        // getCustomer fetches the tokens that checkTokensValidity then finds valid.
        runMain { sessionData.getCustomer(false) }
        assertTrue(sessionData.checkTokensValidity())
        val first = runMain { sessionData.getCustomerTokens() }!!.customerToken
        // still valid: the same tokens, no new request
        assertEquals(first, runMain { sessionData.getCustomerTokens() }!!.customerToken)

        // After the reset the tokens count as invalid, so the next getCustomerTokens requests new
        // ones.
        sessionData.resetCustomerTokens()
        assertFalse(sessionData.checkTokensValidity())
        val renewed = runMain { sessionData.getCustomerTokens() }!!.customerToken
        assertTrue(renewed.isNotEmpty())
        // The renewed token differs from the first, so a second request was made.
        assertNotEquals(first, renewed)
        assertTrue(sessionData.checkTokensValidity())
    }
}
