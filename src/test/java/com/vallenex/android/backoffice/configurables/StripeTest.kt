/*
 * Checks how Stripe.parseStripe and M11StripeUtils.parseM11Stripe turn backoffice and M11 JSON
 * layouts into stripes, and how Stripe.checkEntitlement decides whether a campaign tile is shown.
 * setUp puts ItvEdgeManager.apiLevel at 4 before each test, and the M11 test raises it to 8 for
 * itself. The entitlement test starts a BackofficeStub, signs a SessionDataManager in against it
 * and puts that into the shared ItvSession by reflection. tearDown closes the stub afterwards.
 */
package com.vallenex.android.backoffice.configurables

import org.robolectric.RuntimeEnvironment
import com.vallenex.android.ItvSession
import com.vallenex.android.UserMigrationType
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.backoffice.stub.BackofficeStub
import com.vallenex.m11.client.sdk.runMain
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Stripe parsing (backoffice and M11 layouts) and the entitlement rule of campaign tiles.
 */
@RunWith(RobolectricTestRunner::class)
class StripeTest {

    /**
     * A getter, so each use reads the singleton; signedIn changes that same instance rather than a
     * copy.
     */
    private val session: ItvSession get() = ItvSession.getInstance()

    @Before
    fun setUp() {
        // Runs before every test, so each one starts at level 4 whatever level an earlier test
        // left.
        ItvEdgeManager.apiLevel = 4
    }

    /**
     * A fresh object on each call, so a test that changes it with put or remove affects no other
     * test; showAll "On" is expected as Visibility.SHOWN, and targetType "page" with pageId as
     * NAVIGATE_TO_PAGE to "page-favorites".
     */
    private fun m10Stripe(): JSONObject = JSONObject()
        .put("id", "s1")
        .put("titles", JSONArray().put(JSONObject().put("language", "en").put("title", "My list")))
        .put("contentType", "VOD")
        .put("stripeType", "superhero")
        .put("itemStyle", "16:9")
        .put("posterScaling", "Large")
        .put("maxItems", 12)
        .put("showAll", "On")
        .put("targetType", "page")
        .put("pageId", "page-favorites")
        .put("sourceInfo", JSONObject().put("sourceType", "favorites").put("uri", "/api/content/list/favorites"))

    @Test
    fun backofficeStripeIsParsedIntoStyleButtonAndCategory() {
        // parseStripe returns null for a stripe it rejects, so the !! turns a rejection into a
        // test failure here.
        val stripe = runMain { Stripe.parseStripe(m10Stripe(), session, null) }!!

        assertEquals("s1", stripe.id)
        assertEquals(Stripe.ContentType.VOD, stripe.contentType)
        assertEquals(12, stripe.maxItems)
        assertEquals("My list", stripe.titles["en"])
        // stripeType "superhero" gives the superhero style, itemStyle "16:9" widescreen, and
        // posterScaling "Large" StripeStyle.LARGE.
        assertTrue(stripe.style.isSuperhero())
        assertTrue(stripe.style.isWidescreen())
        assertEquals(StripeStyle.LARGE, stripe.style.posterScaling)
        assertEquals(StripeButton.Visibility.SHOWN, stripe.button.visibility)
        assertEquals(StripeButton.NAVIGATE_TO_PAGE, stripe.button.targetType)
        assertEquals("page-favorites", stripe.button.targetObjectId)
        // the favourites source pages the watch list and its category shows this stripe
        assertTrue(VodStorefrontManager.isFavoriteStripe(stripe.category))
        // The category is a Stripe.Holder that points back at this very Stripe instance, and its
        // uri is the sourceInfo uri.
        assertSame(stripe, (stripe.category as Stripe.Holder).stripe)
        assertEquals("/api/content/list/favorites", stripe.category.uri)
    }

    @Test
    fun stripesOfUnknownTypesOrWithoutTargetsAreThrownAway() {
        val unknownType = m10Stripe().put("stripeType", "carousel")
        // The same unsupported type gives null from parseStripe but a JSONException from
        // parseStripeExceptional; the empty catch accepts that exception, and fail runs only if
        // nothing is thrown.
        assertNull(runMain { Stripe.parseStripe(unknownType, session, null) })
        try {
            runMain { Stripe.parseStripeExceptional(unknownType, session, null) }
            fail("an unsupported stripe type must not parse")
        } catch (expected: JSONException) {
        }
        // a button that leads to a page must name the page
        val noPage = m10Stripe()
        // Only pageId goes; targetType stays "page", so the button names no page to lead to.
        noPage.remove("pageId")
        assertNull(runMain { Stripe.parseStripe(noPage, session, null) })
    }

    @Test
    fun m11SlotsMapToContentTypesAndDataSources() {
        // The M11 slot layouts are parsed at level 8.
        ItvEdgeManager.apiLevel = 8
        val vod = JSONObject().put("id", "slot-1").put("type", "default-stripe").put("fields", JSONObject()
            .put("name", JSONObject().put("en", "Drama"))
            .put("dataSourceType", "vod")
            .put("input", JSONObject().put("genre", "drama")))
        // The slot's type becomes slotType, fields.dataSourceType becomes dataSourceType, and
        // fields.input reaches the category's input map, so "genre" reads back as "drama".
        val stripe = runMain { M11StripeUtils.parseM11Stripe(vod, session) }!!
        assertEquals(Stripe.ContentType.VOD, stripe.contentType)
        assertEquals("vod", stripe.dataSourceType)
        assertEquals("default-stripe", stripe.slotType)
        val category = stripe.category as VodStorefrontManager.M11VodStorefrontCategoryStripe
        assertEquals("vod", category.dataSourceType)
        assertEquals("drama", category.input["genre"])

        // a grid without its own data source shows the stripe that leads to its page
        val grid = JSONObject().put("id", "slot-2").put("type", "grid-posters").put("fields", JSONObject())
        assertEquals(Stripe.ContentType.M11_CONTEXT, runMain { M11StripeUtils.parseM11Stripe(grid, session) }!!.contentType)

        // An epg slot parses even without a fields object.
        val epg = JSONObject().put("id", "slot-3").put("type", "epg")
        assertEquals(Stripe.ContentType.EPG, runMain { M11StripeUtils.parseM11Stripe(epg, session) }!!.contentType)

        // slot types the app does not know are left out of the page
        val unknown = JSONObject().put("id", "slot-4").put("type", "carousel")
        assertNull(runMain { M11StripeUtils.parseM11Stripe(unknown, session) })
    }

    @Test
    fun dynamicStripesExpandIntoOneStripePerSlot() {
        val dynamic = m10Stripe().put("stripeType", "default").put("maxStripes", 3)
            .put("sourceInfo", JSONObject().put("sourceType", "vod_dynamic_list").put("uri", "/api/content/list/dynamic/1"))
        // With sourceType vod_dynamic_list and maxStripes 3, expansion yields one stripe per slot,
        // named by the stripe id, an underscore and the slot index: s1 becomes s1_0, s1_1 and
        // s1_2.
        val stripe = runMain { Stripe.parseStripe(dynamic, session, null) }!!
        val expanded = Stripe.expandDynamic(stripe)
        assertEquals(listOf("s1_0", "s1_1", "s1_2"), expanded.map { it.id })
        // a plain stripe stands for itself
        val plain = runMain { Stripe.parseStripe(m10Stripe(), session, null) }!!
        // A non-dynamic stripe expands to a one-element list equal to itself.
        assertEquals(listOf(plain), Stripe.expandDynamic(plain))
    }

    // ------------------------------------------------------------------ campaign entitlement

    private var server: BackofficeStub? = null

    @After
    fun tearDown() {
        // server is null unless signedIn ran in this test.
        server?.close()
    }

    /** The session of the demo customer (owns SVOD package svod1, service package sp1, channel package cp1). */
    private fun signedIn(): ItvSession {
        // The stub is kept in server, so tearDown closes it.
        val stub = BackofficeStub.start(0, 4).also { server = it }
        val sessionData = SessionDataManager(RuntimeEnvironment.getApplication(), session)
        // Points the login at the stub's address with the demo account credentials.
        sessionData.edgeManager.loginData = ItvSession.LoginData(stub.address, "demo", "demo", "test device",
            SessionDataManager.UsernameType.ACCOUNT_ID, false, null, UserMigrationType.NONE, false)
        // runMain runs both suspending calls; the session is fetched first, then the customer
        // whose packages the entitlement checks read.
        runMain {
            sessionData.getSession("acc-1", true)
            sessionData.getCustomer(true)
        }
        // The field is set through reflection with access checks turned off, so every later use of
        // the singleton sees this signed-in session data.
        ItvSession::class.java.getDeclaredField("mSessionData").apply { isAccessible = true }.set(session, sessionData)
        return session
    }

    /**
     * One purchase item of the given type and id, which is what checkEntitlement compares with the
     * customer's packages.
     */
    private fun campaign(type: String, id: String) = JSONObject().put("id", "campaign-1").put("targetUri", "/promo")
        .put("purchaseItems", JSONArray().put(JSONObject().put("type", type).put("id", id)))

    @Test
    fun campaignsForPackagesTheCustomerOwnsAreNotShown() {
        val session = signedIn()
        // Expected results: the owned svod1 and cp1 hide their campaigns, the unowned svod-premium
        // shows, the unknown "Bundle" kind hides, and a campaign without purchaseItems shows.
        assertFalse(Stripe.checkEntitlement(session, campaign("SVOD", "svod1")))
        assertFalse(Stripe.checkEntitlement(session, campaign("Channel Package", "cp1")))
        assertTrue(Stripe.checkEntitlement(session, campaign("SVOD", "svod-premium")))
        // a campaign for a package of an unknown kind is not shown
        assertFalse(Stripe.checkEntitlement(session, campaign("Bundle", "b1")))
        // a campaign that sells nothing is shown to everyone
        assertTrue(Stripe.checkEntitlement(session, JSONObject().put("targetUri", "/promo")))
    }
}
