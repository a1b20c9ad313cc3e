package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.DynamicPageFactory
import com.vallenex.android.ItvDynamicRoot
import com.vallenex.android.ItvSession
import com.vallenex.android.utils.async.Promise
import com.vallenex.m11.client.sdk.runMain
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

/**
 * Paging of mixed stripes (their items) and of the slots of a dynamic stripe.
 */
@RunWith(RobolectricTestRunner::class)
class PageFactoriesTest {

    /**
     * Read on every access, so each test uses whichever session is the instance at that moment.
     */
    private val session: ItvSession get() = ItvSession.getInstance()

    private fun item(id: String, target: Promise<Any>) = StripeItem.Builder().apply {
        this.id = id
        titles = ArrayMap<String, String>().apply { put("en", id) }
        targetPromise = target
        stripeItemTarget = StripeItem.StripeItemTarget.page
    }.build()

    @Test
    fun mixedStripePagesItsItemsAndSkipsThoseWhoseTargetFails() {
        val items = listOf(
            item("a", Promise.forValue("page-a")),
            item("b", Promise.forError(IllegalArgumentException("missing app"))),
            item("c", Promise.forValue("page-c")),
            item("d", Promise.forValue("page-d")))
        val parent = StripeItemParent(ArrayMap(), items, session)
        val factory = StripeItemPageFactory(parent, session)

        val skipped = AtomicInteger()
        // Page 0 of size 3 covers a, b and c. The failed target of b drops it from the page but
        // counts it in skipped.
        val first = runMain { factory.suspendGetPage(0, 3, null, skipped) }
        assertEquals(listOf("a", "c"), first.map { it.uri })
        // the skipped item still counts, so a page shortened by a failed target is not the last one
        assertEquals(1, skipped.get())

        // Page 1 covers only d. The counter is set back to 0 because nothing on this page failed.
        val second = runMain { factory.suspendGetPage(1, 3, first, skipped) }
        assertEquals(listOf("d"), second.map { it.uri })
        assertEquals(0, skipped.get())
        // The earlier page comes first in the accumulated list.
        assertEquals(listOf("a", "c", "d"), factory.accumulate(second, first).map { it.uri })
    }

    @Test
    fun dynamicSlotPastTheEndOfTheListStaysEmptyAndInvalid() {
        val root = ItvDynamicRoot(session, "/api/content/list/dynamic/1", "Dynamic", 60_000, 3)
        // the dynamic list has one entry: slot 0 has content, slots 1 and 2 none
        ItvDynamicRoot::class.java.getDeclaredField("mDynamicPromise").apply { isAccessible = true }
            .set(root, Promise.forValue(JSONArray().put(JSONObject().put("contentType", "CATEGORY").put("uri", "/c/1"))))
        // Slot 2 lies past the one entry in the list.
        val slot = root.childStripes[2].category as ItvDynamicRoot.ChildSlot

        // Returns an empty page for the slot rather than throwing.
        val page = runMain { DynamicPageFactory(slot, session).suspendGetPage(0, 10, null, AtomicInteger()) }

        assertTrue(page.isEmpty())
        assertTrue(slot.isInvalid)
        // an invalid slot never expires, so it is not asked again
        assertTrue(!slot.isExpired(0))
    }
}
