package com.vallenex.android.itvfusion.devices.shared

import android.widget.TextView
import com.vallenex.android.AppUser
import com.vallenex.android.openFromDrawer
import com.vallenex.android.itvfusion.R
import com.vallenex.android.touchEpgCell
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Recordings as a user makes them, signed in through the login screen against the stand-in: from the Recordings
 * screen (its deep link), empty with all of its quota left, to the EPG, where a programme chosen is recorded from
 * its details and a later one is scheduled; the Recordings screen (from the drawer) lists both, the scheduled one is
 * cancelled from its details, and the quota left counts what is kept; the recording is protected, unprotected and
 * deleted from its details. The series of an episode is recorded from the episode's details and listed there too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp")
class RecordingsJobsTest {

    /** Opens the details of the programme the EPG shows [minutes] after now on the channel of [row] (0 = the first); returns its title. */
    private fun AppUser.programmeDetails(minutes: Int, row: Int = 0): String {
        // Reads the loaded details' title each time it is called, or "" until the details are
        // there.
        val title = { activity.findViewById<android.view.View>(R.id.details_loaded)?.findViewById<TextView>(R.id.title)?.text?.toString() ?: "" }
        // the user taps once the programmes are asked for
        await { server!!.requests.any { it.startsWith("GET /api/epg") } }
        // Record means a programme not yet recorded; Manage recording means one already recorded.
        // Either shows the details have loaded.
        touchEpgCell(minutes, row) { title().isNotEmpty() && (sees("Record") || sees("Manage recording")) }
        return title()
    }

    @Test
    fun aProgrammeIsRecordedListedProtectedAndDeletedALaterOneScheduledAndCancelled() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Recordings")
        // The double spaces are exactly as the app formats the quota.
        user.await { user.sees("No recordings yet") && user.sees("10h  of 10h  left") }
        user.openFromDrawer("Live TV")
        user.await { user.sees(R.id.epg_view) }
        // The third row's programme running now is recorded at once, so its details then offer
        // Manage recording.
        val recorded = user.programmeDetails(0, row = 2)
        user.tap("Record")
        user.await { user.sees("Manage recording") }
        user.back()
        // A programme 90 minutes ahead has not started, so recording it schedules it and offers
        // Cancel recording.
        val scheduled = user.programmeDetails(90)
        user.tap("Record")
        user.await { user.sees("Cancel recording") }
        user.back()
        user.await { user.sees(R.id.epg_view) }

        user.openFromDrawer("Recordings")
        user.await { user.sees(recorded) && user.sees("Scheduled recordings") && user.sees(scheduled) }
        user.tap(scheduled)
        user.await { user.sees("Cancel recording") }
        user.tap("Cancel recording")
        user.await { user.sees("Cancel the recording of $scheduled?") }
        user.tap("Yes")
        // The confirmation has to close before Back, or Back would only dismiss it.
        user.await { user.dialog() == null }
        user.back()
        user.await { user.sees(recorded) && !user.sees(scheduled) }
        // the quota left: the 10 h less the length of what is kept, the recorded programme of Stand-in Sports
        val left = mapOf("Match Highlights" to "9h 15min", "Live Football" to "8h 15min", "Sports Desk" to "9h 30min").getValue(recorded)
        assertTrue(user.sees("$left of 10h  left"))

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

    /**
     * An episode's Record offers to record the episode or its series, with the series' options; the series recorded
     * is recording its episode on now, which the Recordings screen lists with the series recordings, and the series'
     * schedule with the scheduled ones. (The programmes of Stand-in Movies, 3 h each, are episodes of their series: no
     * other episode of the series is in the grid's 2 h, where Robolectric's canvas, unlike a device's, cannot draw a
     * recording mark at the grid's edge.)
     */
    @Test
    fun anEpisodesSeriesIsRecordedAndListedWithTheSeriesRecordings() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Live TV")
        user.await { user.sees(R.id.epg_view) }
        // row = 1 is the channel whose programmes are episodes of their series.
        val series = user.programmeDetails(0, row = 1)
        user.tap("Record")
        // Keep is one of the series' options shown with the choice.
        user.await { user.sees("Record series") && user.sees("Keep") }
        user.tap("Record series")
        user.await { user.sees("Manage recording") }
        user.back()
        user.await { user.sees(R.id.epg_view) }

        user.openFromDrawer("Recordings")
        user.await { user.sees("Series recordings") && user.sees("Scheduled recordings") && user.sees(series) }
    }
}
