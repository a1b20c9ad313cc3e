package com.vallenex.android.itvfusion.devices.shared

import com.vallenex.android.AppUser
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Multiscreen as a user meets it, signed in through the login screen against the stand-in: an
 * emergency alert the operator sends through the backoffice's relay.
 */
@RunWith(RobolectricTestRunner::class)
class MultiscreenJobsTest {

    private fun alert(type: String) = JSONObject().put("content", "Flood warning").put("easCode", "eas-1").put("easInfo", "Alert")
        .put("expire", 0L).put("easType", type).put("easChannel", JSONObject().put("channelId", "ch2"))

    /** The alert's text shows until the operator stops that alert. */
    @Test
    fun anEmergencyAlertShowsItsTextUntilItsStop() = AppUser.signedIn(4).use { user ->
        user.server!!.sendAlert(alert("SIGNAL"))
        user.await { user.sees("Flood warning") }
        user.server!!.sendAlert(alert("STOP"))
        user.await { !user.sees("Flood warning") }
        assertNull(user.dialog())
    }
}
