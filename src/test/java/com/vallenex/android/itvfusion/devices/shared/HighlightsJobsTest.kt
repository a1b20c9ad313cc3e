package com.vallenex.android.itvfusion.devices.shared

import android.widget.Switch
import com.vallenex.android.AppUser
import com.vallenex.android.openFromDrawer
import com.vallenex.android.itvfusion.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Smart highlights as a user meets them, signed in against the stand-in, whose customer has the
 * Mobile Smart Highlights service: the Settings row with its switch on, and the Sports page's Highlights
 * stripe (on a tall phone), whose game opens its menu of game recap, plays and players;
 * a recap clip plays to the licence message.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class HighlightsJobsTest {

    /**
     * Settings first: showing the switch's stored state is no toggle, so it leaves
     * the time highlights were switched on as it was, and the stripe, loaded after, still lists the
     * games begun before. The first recap clip (minutes 0-15) plays under its name.
     */
    @Test
    fun settingsShowTheSmartHighlightsRowAndAGameOfTheStripeOpensItsHighlights() = AppUser.signedIn(4).use { user ->
        user.openFromDrawer("Settings")
        // Settings come first: showing the stored state of the switch must not count as switching
        // it on. If it did, the stripe loaded afterwards would drop the games begun before.
        user.await { user.sees("Smart highlights") }
        assertTrue(user.activity.findViewById<Switch>(R.id.smart_highlights_switch)!!.isChecked)

        user.openFromDrawer("Sports")
        user.await { user.sees("Live Football") }
        user.tap("Live Football")
        user.await { user.sees("Game recap") && user.sees("Goal 12'") && user.sees("A. Keeper") }

        // "15" is the label of the first recap clip, the one covering minutes 0 to 15.
        user.tap("15")
        // The playback error shows while the clip name "0'-15'" is still on screen.
        user.await { user.sees("Playback failed V8000001d (-2147483631, 0)") && user.sees("0'-15'") }
    }
}
