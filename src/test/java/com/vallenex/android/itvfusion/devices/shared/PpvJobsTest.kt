package com.vallenex.android.itvfusion.devices.shared

import com.vallenex.android.AppUser
import com.vallenex.android.ItvSession
import com.vallenex.android.openFromDrawer
import com.vallenex.android.throwables.EdgeCommError
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.touchEpgCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Pay-per-view: the PPV channel in Live TV and the purchase of its event, as a user reaches them from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PpvJobsTest {

    /**
     * The PPV channel is the fourth row of Live TV; Watch on its running event (no free preview) asks to confirm the
     * purchase, the PPV module sends it and the backoffice answers it unpaid, which the app says; the PPV channel's own id
     * (which the app never sends: it buys the channel's running event) is unpaid as well. Once the event is paid (the test's
     * setPaid), its purchase is granted and the channel plays (to the licence message) through its PRM source, with no access error.
     */
    @Test
    fun aPpvEventInLiveTvEndsUnpaidInTheAppsMessage() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Live TV")
        val events = listOf("Title Fight", "Gala Concert")
        // row = 3 is the fourth row, the PPV channel. Which event is running depends on the clock.
        user.touchEpgCell(0, row = 3) { events.any(user::sees) }
        assertTrue(user.sees("EVT"))
        user.tap("Watch")
        user.await { user.sees("Confirm the purchase?") }
        user.tap("OK")
        user.await { user.sees("This title has to be purchased first") }
        // The purchase really reached the backoffice; the message alone would not show that.
        assertTrue(user.server!!.requests.contains("POST /api/ppv/purchase"))
        // the app sends the event's id; the same request with the PPV channel's own id is answered unpaid too
        val refused = assertThrows(EdgeCommException::class.java) {
            // The PPV channel's own id is sent directly, since the app itself never sends it.
            ItvSession.getInstance().edgeManager!!.purchaseSinglePpvEvent(mapOf("contentId" to "ppv1"))
        }
        assertEquals(EdgeCommError.BILLING_MODULE_NOT_ENABLED, refused.responseCode)
        // once the test marks the event paid, the same purchase plays the channel through its PRM source, with no access error
        user.server.setPaid(user.server.requests.last { "/ppv1-" in it }.substringAfterLast('/'))
        // OK on the unpaid message first, so Watch can be tapped again.
        user.tap("OK")
        user.tap("Watch")
        user.await { user.sees("Confirm the purchase?") }
        user.tap("OK")
        user.await { user.sees("Playback failed V8000001d (-2147483631, 0)") }
        assertTrue(user.server.requests.contains("POST /m11/prm/contentSource"))
        // A granted purchase plays without any access error being reported.
        assertFalse(user.server.requests.contains("POST /m11/prm/accessError"))
    }
}
