package com.vallenex.android.itvfusion.devices.shared

import android.widget.TextView
import com.vallenex.android.AppUser
import com.vallenex.android.itvfusion.R
import com.vallenex.android.settle
import com.vallenex.android.touchAt
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Recordings as a user makes them, signed in through the login screen against the stand-in: a programme
 * chosen in the EPG is recorded from its details, a later one is scheduled and cancelled again, and the
 * Recordings screen lists what is recorded under the quota left; there the recording is protected, unprotected
 * and deleted from its details.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class RecordingsJobsTest {

    /** Opens the details of the programme the EPG shows [minutes] after now on the first channel; returns its title. */
    private fun AppUser.programmeDetails(minutes: Int): String {
        // the grid: 150 dp of channel column, then 30 minutes every 42.5 dp from now; 40 dp of time slots, 64 dp a channel
        val title = { activity.findViewById<android.view.View>(R.id.details_loaded)?.findViewById<TextView>(R.id.title)?.text?.toString() ?: "" }
        // the cells fill as the programmes arrive: the user taps once they are asked for, again while the grid still shows
        await { server!!.requests.any { it.startsWith("GET /api/epg") } }
        var touched = 0L
        await {
            if (sees(R.id.epg_view) && System.currentTimeMillis() - touched > 1_000) {
                touched = System.currentTimeMillis()
                touchAt(R.id.epg_view, 160f + minutes * 42.5f / 30, 72f)
            }
            title().isNotEmpty() && (sees("Record") || sees("Manage recording"))
        }
        return title()
    }

    @Test
    fun aProgrammeIsRecordedListedProtectedAndDeletedALaterOneScheduledAndCancelled() = AppUser.signedIn(4, "itvfusion://content/livetv").use { user ->
        user.await { user.sees(R.id.epg_view) }
        val recorded = user.programmeDetails(0)
        user.tap("Record")
        user.await { user.sees("Manage recording") }
        user.back()

        val scheduled = user.programmeDetails(150)
        user.tap("Record")
        user.await { user.sees("Cancel recording") }
        user.tap("Cancel recording")
        user.await { user.sees("Cancel the recording of $scheduled?") }
        user.tap("Yes")
        user.await { user.sees("Record") }
        user.back()
        user.await { user.sees(R.id.epg_view) }

        user.tap("ITV Fusion")
        user.settle()
        user.tap("Recordings")
        user.settle()
        user.await { user.sees(recorded) }
        assertFalse(user.sees("10h  of 10h  left"))

        user.tap(recorded)
        user.await { user.sees("Protect") }
        user.tap("Protect")
        user.await { user.sees("Unprotect") }
        user.tap("Unprotect")
        user.await { user.sees("Protect") }
        user.tap("Manage recording")
        user.await { user.sees("Delete recording") }
        user.tap("Delete recording")
        user.await { user.sees("Delete $recorded?") }
        user.tap("Yes")
        user.await { user.sees("No recordings yet") }
        assertFalse(user.sees(recorded))
    }
}
