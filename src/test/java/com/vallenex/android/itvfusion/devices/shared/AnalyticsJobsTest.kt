package com.vallenex.android.itvfusion.devices.shared

import com.vallenex.android.AppUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

/** What the backoffice's analytics hears from the app, signed in against the stand-in (customer with analytics). */
@RunWith(RobolectricTestRunner::class)
class AnalyticsJobsTest {

    /**
     * Sign-in from browsing: the signed-in main screen tells LOGIN (101) once (the browse session tells none, nor its
     * LOG_OFF 102), at the time it happened in seconds (the app's clock set from the server's time).
     */
    @Test
    fun aSignInIsToldOnceAtItsTime() = AppUser.signedIn(4).use { user ->
        fun logins() = user.server!!.analyticsEvents.filter { it.getInt("10") == 101 }
        // After the first LOGIN arrives, 2 s more idling gives any second LOGIN time to arrive
        // before the count.
        user.await { logins().isNotEmpty() }
        user.idle(2000)
        assertEquals(1, logins().size)
        assertTrue(user.server!!.analyticsEvents.none { it.getInt("10") == 102 })
        // Field "11" is in seconds, so the millisecond clock is divided by 1000. The 60 s margin
        // allows for the app's clock being set from the server's time.
        assertTrue(abs(logins()[0].getLong("11") - System.currentTimeMillis() / 1000) < 60)
    }
}
