package com.vallenex.android.ppv

import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvSession
import com.vallenex.android.SignedIn
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.tv.ItvChannelObject
import com.vallenex.android.backoffice.tv.ItvProgramObject
import com.vallenex.android.ppv.Ppv.PpvItemStatus
import com.vallenex.android.ppv.Ppv.PpvPurchaseTxnStatus
import com.vallenex.android.signIn
import com.vallenex.m11.client.sdk.runMain
import com.vallenex.m11.client.sdk.waitFor
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The status and purchase window of a pay-per-view event, by the customer's PPV controller (the stand-in's
 * ASQ channel records give ppv1 a five-minute free preview and no impulse-buy time; its bought list starts empty).
 */
@RunWith(RobolectricTestRunner::class)
class PpvTest {

    private lateinit var signedIn: SignedIn
    private lateinit var ppv: Ppv

    @Before
    fun setUp() {
        signedIn = signIn()
        ppv = signedIn.holder.ppvController
    }

    @After
    fun tearDown() {
        signedIn.session.shutdown()
        signedIn.close()
    }

    private fun event(channelType: String, fromNowMinutes: Long, minutes: Long, price: Double): ItvProgramObject {
        val start = System.currentTimeMillis() + fromNowMinutes * 60_000
        val program = ItvJSONParser.parse(ItvProgramObject::class.java, JSONObject().put("contentId", "ppv1-$start").put("programId", "ppv1-$start")
            .put("channelId", "ppv1").put("startDateTime", start).put("endDateTime", start + minutes * 60_000).put("price", price))
        program.channel = ItvJSONParser.parse(ItvChannelObject::class.java, JSONObject().put("contentId", "ppv1").put("number", 5)
            .put("channelType", channelType))
        return program
    }

    @Test
    fun statusFollowsTheEventsTimePriceAndPurchase() {
        assertTrue(ppv.isPpvEnabled())
        assertEquals(PpvItemStatus.PPV_ITEM_NO_PURCHASE_ALLOWED, ppv.getPpvItemStatus(event("PPV", -120, 60, 4.99)))
        assertEquals(PpvItemStatus.PPV_ITEM_NEED_PURCHASE, ppv.getPpvItemStatus(event("PPV", -10, 60, 4.99)))
        assertEquals(PpvItemStatus.PPV_ITEM_NEED_PURCHASE, ppv.getPpvItemStatus(event("PPV", 60, 60, 4.99)))
        assertEquals(PpvItemStatus.PPV_ITEM_FREE_TO_WATCH, ppv.getPpvItemStatus(event("PPV", -10, 60, 0.0)))
        assertEquals(PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM, ppv.getPpvItemStatus(event("LIVE", -10, 60, 4.99)))

        // inside the free preview until bought; a purchase counts only once the backoffice took the payment
        runMain { waitFor { ppv.getFreePreviewDuration("ppv1") > 0 } }
        val justStarted = event("PPV", -2, 60, 4.99)
        assertEquals(PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW, ppv.getPpvItemStatus(justStarted))
        assertEquals(PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR, runMain { ppv.purchaseSinglePpv(justStarted).await() })
        assertEquals(PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW, ppv.getPpvItemStatus(justStarted))
        signedIn.server.setPaid(justStarted.programId)
        assertEquals(PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_SUCCESS, runMain { ppv.purchaseSinglePpv(justStarted).await() })
        assertEquals(PpvItemStatus.PPV_ITEM_PURCHASED, ppv.getPpvItemStatus(justStarted))
        // the next login's controller reads the purchase back from the backoffice's bought list
        val next = Ppv(signedIn.holder.sessionData)
        runMain { waitFor { next.getFreePreviewDuration("ppv1") > 0 } }
        assertEquals(PpvItemStatus.PPV_ITEM_PURCHASED, next.getPpvItemStatus(justStarted))

        // PPV off: only an ended event keeps its own answer
        val off = Ppv(null)
        assertEquals(PpvItemStatus.PPV_ITEM_NO_PURCHASE_ALLOWED, off.getPpvItemStatus(event("PPV", -120, 60, 4.99)))
        assertEquals(PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM, off.getPpvItemStatus(event("PPV", -10, 60, 4.99)))
    }

    @Test
    fun aRunningPaidEventWithoutImpulseTimeIsOutOfItsPurchaseWindowUnlessTheAppIgnoresIt() {
        val running = event("PPV", -10, 60, 4.99)
        assertTrue(ppv.isPpvItemOutOfPurchaseWindow(running))
        assertFalse(ppv.isPpvItemOutOfPurchaseWindow(event("PPV", 60, 60, 4.99)))
        assertFalse(ppv.isPpvItemOutOfPurchaseWindow(event("PPV", -10, 60, 0.0)))

        ItvSession.setInstance(ItvSession(RuntimeEnvironment.getApplication(), DeviceFollowData.DeviceType.PHONE, emptySet(), true) { _, _ -> "cas" })
        assertFalse(ppv.isPpvItemOutOfPurchaseWindow(running))
    }
}
