package com.vallenex.android.itvfusion.devices.shared

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.vallenex.android.AppUser
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.openFromDrawer
import com.vallenex.android.scroll
import com.vallenex.android.touchEpgCell
import com.vallenex.android.typeInDialog
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live TV with its EPG, parental PIN, rental, playback to the licence message: each as a user reaches it from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PlaybackJobsTest {

    /**
     * Live TV shows the channels with today's programmes; a tap on a cell of the first row opens that programme.
     * Yesterday's programme of that row is in catch-up: its Play plays to the licence message.
     */
    @Test
    fun liveTvShowsTodaysProgrammesAndATapOnACellOpensIt() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Live TV")
        user.await { (user.activity as SharedMain).currentFragment.type == ItvFragmentType.LIVE_TV }
        // The grid has no cells to touch until the first channel's programmes are requested.
        user.await { user.server!!.requests.contains("GET /api/epg/ch1") }
        val news = listOf("Morning News", "Weather Now", "World Report")
        // The programme running now depends on the clock, so any of the row's three titles counts.
        user.touchEpgCell(0) { news.any(user::sees) }
        user.await { user.sees("Watch") }

        user.back()
        user.await { user.sees("Yesterday") }
        // On Yesterday, the cell at the same offset is a past programme in catch-up, so it offers
        // Play instead of Watch.
        user.tap("Yesterday")
        user.touchEpgCell(0) { news.any(user::sees) && user.sees("Play") }
        user.tap("Play")
        user.await { user.sees(LICENCE_REFUSED) }
    }

    /** A rental asks to confirm the purchase; the backoffice answers it unpaid and the app says so. */
    @Test
    fun aRentalEndsUnpaidInTheAppsMessage() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("See all") }
        user.tap("See all")
        user.await { user.sees("Night Harbour") }
        user.tap("Night Harbour")
        user.await { user.sees("Rent") }
        user.tap("Rent")
        user.await { user.sees("Confirm the purchase?") }
        user.tap("OK")
        user.await { user.sees("This title has to be purchased first") }
    }

    /**
     * As Kids, a film rated above the profile's limit asks the parental PIN: a wrong one is refused, the master PIN opens
     * it. Locked again, a programme of the channel rated above the profile's limit asks it the same way.
     */
    @Test
    fun aFilmRatedAboveTheKidsProfileAsksThePin() = AppUser.launch(null, 4).use { user ->
        user.logInFromBrowsing()
        user.await { user.sees("Kids") }
        user.tap("Kids")
        // 0000 is the Kids profile's own PIN. Below, the same 0000 is the wrong parental PIN and
        // 1234 the master PIN.
        user.typeInDialog("0000")
        user.tap("OK")
        user.await { user.sees("See all") }
        user.tap("See all")
        user.await { user.sees("Little Robots") }
        // The category has to be on screen before it can be tapped, so the filters scroll only
        // when it is not already shown.
        if (!user.sees("Restricted content")) user.scroll(R.id.vod_filters_content_recycler_view)
        user.tap("Restricted content")
        user.await { user.sees("PIN required") }
        user.typeInDialog("0000")
        user.tap("OK")
        // A wrong PIN is refused in the open dialog without waiting, so this is asserted at once.
        assertTrue(user.sees("Wrong PIN"))
        user.typeInDialog("1234")
        user.tap("OK")
        user.await { user.sees("Mountain Road (2018)") }

        // locked again from the drawer, a programme of the channel rated above Kids (Stand-in Sports, the third row) asks too
        user.back()
        user.back()
        user.await { user.sees("See all") }
        user.openFromDrawer("Live TV")
        // Lock turns parental control back on after the master PIN unlocked it, so the PIN is
        // asked again.
        user.openFromDrawer("Lock")
        // row = 2 is the third row, the channel rated above Kids.
        user.touchEpgCell(0, row = 2) { user.sees("PIN required") }
        user.typeInDialog("0000")
        user.tap("OK")
        assertTrue(user.sees("Wrong PIN"))
        user.typeInDialog("1234")
        user.tap("OK")
        user.await { listOf("Match Highlights", "Live Football", "Sports Desk").any(user::sees) }
    }

    /** Play on a film: the engine opens, refuses its licence and the player shows the app's error with its code. */
    @Test
    fun aFilmPlaysToTheLicenceMessage() = AppUser.signedIn(4).use { user ->
        user.await { user.sees("The Long Road") }
        user.tap("The Long Road")
        user.await { user.sees("Play") }
        user.tap("Play")
        user.await { user.sees(LICENCE_REFUSED) }
    }

    /**
     * Watch on today's programme of a live channel ends in the same licence message; a swipe up on the player tunes the
     * lineup's next channel, a swipe down the previous one. After Watch on another channel from Live TV, a swipe starts
     * from that channel.
     */
    @Test
    fun aLiveChannelPlaysToTheLicenceMessage() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Live TV")
        user.touchEpgCell(0) { user.sees("Watch") }
        user.tap("Watch")
        user.await { user.sees(LICENCE_REFUSED) }
        user.swipeUp(R.id.main_player_holder)
        // The first swipe up goes from the first channel to MOV, the next in the lineup.
        user.await { user.sees("MOV") && user.sees(LICENCE_REFUSED) }
        user.swipeUp(R.id.main_player_holder)
        user.await { user.playerShows("SPT") && user.sees(LICENCE_REFUSED) }
        user.swipeUp(R.id.main_player_holder, down = true)
        // Swiping down from SPT goes back one channel, to MOV.
        user.await { user.playerShows("MOV") && user.sees(LICENCE_REFUSED) }

        user.back()
        // After Watch on SPT from the grid, swiping down gives MOV, so the swipe starts from the
        // channel picked, not the last one swiped to.
        user.touchEpgCell(0, row = 2) { user.sees("Watch") }
        user.tap("Watch")
        user.await { user.playerShows("SPT") && user.sees(LICENCE_REFUSED) }
        user.swipeUp(R.id.main_player_holder, down = true)
        user.await { user.playerShows("MOV") && user.sees(LICENCE_REFUSED) }
    }

    /** The player shows the call sign of the channel it plays. */
    private fun AppUser.playerShows(callSign: String) =
        activity.findViewById<TextView>(R.id.fullscreen_channel_callsign).run { isShown && text.toString() == callSign }

    /**
     * A finger swiping up across the shown view [id] (from 70 % to 30 % of its height, a quarter of its width in), as on a
     * touch screen; [down]: from 30 % to 70 %.
     */
    private fun AppUser.swipeUp(id: Int, down: Boolean = false) {
        // Fails with a description of the screen instead of a null view further down.
        check(sees(id)) { "no view $id on screen:\n" + describe() }
        val view = activity.findViewById<View>(id)!!
        val time = SystemClock.uptimeMillis()
        // Five points from 70 % to 30 % of the height, or 30 % to 70 % when down. For a 1000 px
        // view, y goes 700, 600, 500, 400, 300.
        listOf(0.7f, 0.6f, 0.5f, 0.4f, 0.3f).map { if (down) 1 - it else it }.forEachIndexed { i, y ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == 4) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
            // All events share one down time and come 20 ms apart, 0 to 80 ms, so the gesture
            // reads as a quick swipe.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20L, action, view.width / 4f, view.height * y, 0))
        }
        // Lets the player handle the finished gesture before the next check.
        idle(100)
    }

    private companion object {
        /** The player's error text for the engine's licence-fail event (VO_OSMP_CB_LICENSE_FAIL). */
        const val LICENCE_REFUSED = "Playback failed V8000001d (-2147483631, 0)"
    }
}
