package com.vallenex.android.itvfusion.devices.shared

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import com.vallenex.android.AppUser
import com.vallenex.android.constants.ItvScreenRemoteKey
import com.vallenex.android.itvfusion.R
import com.vallenex.android.itvfusion.devices.shared.constants.ItvFragmentType
import com.vallenex.android.openFromDrawer
import com.vallenex.android.scroll
import com.vallenex.android.settle
import com.vallenex.android.tapInRow
import com.vallenex.android.tapToolbarNavigation
import com.vallenex.stubs.stb.SetTopBoxStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

/**
 * Multiscreen as a user meets it, signed in through the login screen against the stand-in: an
 * emergency alert and a voice command the operator sends through the backoffice's relay; a set-top
 * box on the local network (the box stand-in on 127.0.0.2, customer cust-1 of catalogue.json) that
 * the app finds, which the user picks in the Multiscreen list, sends titles to, takes playback from
 * and remote-controls, and a companion's remote key.
 */
@RunWith(RobolectricTestRunner::class)
class MultiscreenJobsTest {

    /** The phone is on Wi-Fi, its address (from DHCP) this machine's loopback, beside the box. */
    @Before
    fun onWifi() {
        // The backoffice relay and the box both need the phone on Wi-Fi with an address, so every
        // test here starts with one.
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007f })
    }

    /**
     * Every alert built here has the same content and easCode, and only easType differs, so a STOP
     * names the same alert a SIGNAL showed.
     */
    private fun alert(type: String) = JSONObject().put("content", "Flood warning").put("easCode", "eas-1").put("easInfo", "Alert")
        .put("expire", 0L).put("easType", type).put("easChannel", JSONObject().put("channelId", "ch2"))

    /** The alert's text shows until the operator stops that alert. */
    @Test
    fun anEmergencyAlertShowsItsTextUntilItsStop() = AppUser.signedIn(4).use { user ->
        user.server!!.sendAlert(alert("SIGNAL"))
        // The alert arrives asynchronously through the relay, so the text is awaited rather than
        // asserted.
        user.await { user.sees("Flood warning") }
        user.server!!.sendAlert(alert("STOP"))
        user.await { !user.sees("Flood warning") }
        // A stopped alert leaves no dialog behind, not just hidden text.
        assertNull(user.dialog())
    }

    private fun box() = SetTopBoxStandIn(InetAddress.getByName("127.0.0.2"), 7878, 7878, "cust-1", "stb-1", "Living room STB").start()

    /** The box is switched on (it announces itself to the app's port); the user picks it in the Multiscreen list. */
    private fun AppUser.picksTheBox(): SetTopBoxStandIn {
        val box = box()
        // The announcement goes to the phone's loopback address, the one set from DHCP in onWifi.
        box.announce(InetAddress.getLoopbackAddress())
        await { sees("Multiscreen") }
        tap("Multiscreen")
        await { sees("Living room STB") }
        tap("Living room STB")
        return box
    }

    /** Once the box is found and picked, the drawer offers its remote control. */
    @Test
    fun theBoxFoundAndPickedGivesTheDrawersRemoteControl() = AppUser.signedIn(4).use { user ->
        user.picksTheBox().use {
            user.tapToolbarNavigation()
            user.settle()
            user.scroll(R.id.design_navigation_view)
            assertTrue(user.sees("Remote control"))
        }
    }

    /**
     * With the box picked, Take playback in the box's row while it plays nothing says so; Play on a title sends it to the
     * box, and Take playback, the box still heard, plays it here, up to the player's licence message.
     */
    @Test
    fun playSendsATitleToTheBoxAndTakePlaybackPlaysItHere() = AppUser.signedIn(4).use { user ->
        user.picksTheBox().use { box ->
            user.await { user.sees("The Long Road") }
            user.tap("Multiscreen")
            user.await { user.sees("Living room STB") }
            user.tapInRow("Living room STB", "Take playback")
            // Nothing has been sent to the box yet, so this check has to come before Play; after
            // it the box has content.
            user.await { user.toast() == "Living room STB: NO_CONTENT" }
            user.back()
            user.await { user.sees("The Long Road") }
            user.tap("The Long Road")
            user.await { user.sees("Play") }
            user.tap("Play")
            // Sending happens in the background, so this waits for the box to hold a URI before
            // comparing it.
            user.await { box.contentUri != null }
            assertEquals("/api/content/item/ASSET/m1", box.contentUri)
            user.tap("Multiscreen")
            user.await { user.sees("Living room STB") }
            user.tapInRow("Living room STB", "Take playback")
            // Now the box has content, so Take playback plays it here, up to the licence refusal.
            user.await { user.sees("Playback failed V8000001d (-2147483631, 0)") }
        }
    }

    /** A key of the drawer's Remote control goes to the box; its Close goes back to the landing page, the main screen still up. */
    @Test
    fun theRemoteControlsKeysReachTheBox() = AppUser.signedIn(4).use { user ->
        user.picksTheBox().use { box ->
            user.openFromDrawer("Remote control")
            user.tap(R.id.control_menu)
            user.await { box.received.any { it.contains("\"RemoteKey\"") } }
            // The box receives messages of several kinds; only the first RemoteKey message is
            // checked.
            val key = JSONObject(box.received.first { it.contains("\"RemoteKey\"") })
            // KeyCode arrives as a string, so the enum's numeric key is compared in its string
            // form.
            assertEquals(ItvScreenRemoteKey.THINK_KEY_MENU.remoteKey.toString(), key.getString("KeyCode"))
            user.tap("Close")
            // RECOMMENDATIONS is the landing page, and the cast shows the main screen is still the
            // activity.
            user.await { (user.activity as SharedMain).currentFragment.type == ItvFragmentType.RECOMMENDATIONS }
        }
    }

    /** A key a companion's remote control sends to this app acts as if pressed here: Back leaves the search opened over Home. */
    @Test
    fun aKeyFromACompanionActsAsIfPressedHere() = AppUser.signedIn(4).use { user ->
        box().use { box ->
            user.await { user.sees("Search") }
            user.tap("Search")
            user.await { (user.activity as SharedMain).currentFragment.type == ItvFragmentType.SEARCH }
            // The box is started but never announced or picked; the key alone has to move the app.
            box.sendKey(InetAddress.getLoopbackAddress(), ItvScreenRemoteKey.THINK_KEY_BACK.remoteKey)
            user.await { (user.activity as SharedMain).currentFragment.type == ItvFragmentType.RECOMMENDATIONS }
        }
    }

    /** The operator's voice gateway: a spoken "tune" to a channel's name plays it here, a spoken search opens the search with its words. */
    @Test
    fun aSpokenTuneGoesToTheChannelNamedAndASearchOpensTheSearch() = AppUser.signedIn(4).use { user ->
        user.server!!.sendVoice(JSONObject("{\"action\": \"tune\", \"parameters\": {\"query\": \"stand-in sports\"}}"))
        // The tune goes to the channel whose name matches the query, so playback runs into the
        // licence refusal.
        user.await { user.sees("Playback failed V8000001d (-2147483631, 0)") }
        // SPT is the call sign of the channel the query names.
        assertTrue(user.sees("SPT"))
        user.server!!.sendVoice(JSONObject("{\"action\": \"search\", \"parameters\": {\"query\": \"stand-in sports\"}}"))
        // The same words as a search open the search and find no title.
        user.await { user.sees("Nothing found for 'stand-in sports'") }
    }
}
