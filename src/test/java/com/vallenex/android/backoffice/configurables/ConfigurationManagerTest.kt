package com.vallenex.android.backoffice.configurables

import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.itvfusion.devices.shared.App
import com.vallenex.android.signIn
import com.vallenex.m11.client.sdk.runMain
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The configurable navigation as the login builds it from the backoffice. */
@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class ConfigurationManagerTest {

    /** Panel and pages come from the server's M11 slots; stripes page their collections, a tile loads the stripe it leads to. */
    @Test
    fun navigationPagesAndStripesComeFromTheServer() {
        signIn(9).use { signedIn ->
            val session = signedIn.session
            val config = signedIn.holder.configManager
            assertEquals("nav-1", config.activeNavPanelId)
            assertEquals(Stripe.ContentType.EPG, config.navigation.first { it.page?.id == "page-epg" }.contentType)
            val stripes = config.navigation.first { it.isHome }.page!!.stripes!!
            assertEquals(listOf("stripe-movies", "stripe-series", "stripe-channels", "stripe-picks", "stripe-watchlist"), stripes.map { it.id })

            val movies = runMain { PagerPromise.suspendGetPage(session, stripes[0].category, false, 0, 10) }
            assertTrue(movies.any { it.title == "The Long Road" })

            val tile = (stripes[3].category as StripeItemParent).items.single()
            val target = runMain { tile.promiseTarget().await() } as Stripe
            assertEquals("stripe-series", target.id)
            val series = runMain { PagerPromise.suspendGetPage(session, target.category, false, 0, 10) }
            assertEquals(listOf("Harbour Town"), series.map { it.title })
        }
    }

    /** An M11 page keeps the localized name it carries. */
    @Test
    fun m11PageTakesItsName() {
        val json = JSONObject().put("id", "page-x").put("name", JSONObject().put("en", "Sports")).put("slots", JSONArray())
        val page = runMain { M11NavigationPageUtils.parse(json, ItvSession.getInstance()) }
        assertEquals("Sports", page.title)
    }

    /** A backoffice page without a stripes array has no stripes, so it is no recordings page and invalidates nothing. */
    @Test
    fun pageWithoutStripesHasNone() {
        val json = JSONObject().put("id", "page-info").put("titles", JSONArray().put(JSONObject().put("language", "en").put("title", "Info")))
        val page = runMain { NavigationPage.parse(json, null, ItvSession.getInstance()) }
        assertFalse(page.isRecordingsPage)
        page.invalidateChildren()
        assertTrue(page.stripes.isEmpty())
    }
}
