/*
 * Runs multiscreen relaying between two devices of one customer against the server that signIn
 * provides. The signed-in app acts as the phone, while Tablet signs in and then reads and writes
 * its queue over plain HTTP. The first test checks that the phone lists the tablet after its
 * sign-in, that a key sent by the phone lands in the tablet's queue, and that a push written by
 * the tablet reaches the PlayerCommunicator. The second feeds pushes straight into the relay's
 * onMessage and checks that neither a foreign customer nor a signed-out device gets content
 * played.
 */
package com.vallenex.android.multiscreen

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import com.vallenex.android.constants.ItvScreenRemoteKey
import com.vallenex.android.constants.ItvScreenType
import com.vallenex.android.constants.PlayStatus
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.interfaces.PlayerCommunicator
import com.vallenex.android.signIn
import com.vallenex.m11.client.sdk.runMain
import com.vallenex.m11.client.sdk.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Multiscreen between two devices of one customer through the backoffice (Edge API, the M10 "mscs"
 * subscription): the app signed in on a phone, and a tablet that talks to the stand-in directly.
 */
@RunWith(RobolectricTestRunner::class)
class MscsRelayTest {

    /** The customer's tablet: signs in with a uuid of its own, reads its queue, writes to another device. */
    private class Tablet(private val address: String) {
        /**
         * The token stays null until the login answer arrives, so the login request itself goes
         * out without an Authorization header.
         */
        private var token: String? = null
        val deviceId: String

        init {
            val session = JSONObject(post("/api/login", JSONObject().put("username", "demo").put("password", "demo")
                .put("device", "Living room").put("deviceType", "ANDROID_TABLET")
                .put("deviceInfo", JSONObject().put("device", JSONObject().put("uuid", "tablet-2")))))
            token = session.getString("token")
            // Other devices address the tablet by the legacyId from the login answer, not by the
            // uuid sent with the login.
            deviceId = session.getJSONObject("deviceInfo").getString("legacyId")
        }

        /**
         * Keeps only events with code 200 and returns their payload objects; callers gather
         * results across several reads.
         */
        fun commands(): List<JSONObject> = JSONArray(post("/m11/mscs/read", JSONObject())).let { events ->
            (0 until events.length()).map { events.getJSONObject(it) }.filter { it.getInt("code") == 200 }.map { it.getJSONObject("payload") }
        }

        /**
         * The command goes out as a JSON string inside payload, not as a nested object.
         */
        fun write(receiver: String, command: JSONObject) =
            post("/m11/mscs/write", JSONObject().put("receiverDeviceId", receiver).put("payload", command.toString()))

        fun signOut() = post("/m11/mscs/unregister", JSONObject())

        private fun post(path: String, body: JSONObject): String {
            val connection = URL(address + path).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // HttpURLConnection throws from inputStream on an error status, so a refused request
            // fails the test.
            return connection.inputStream.use { String(it.readBytes()) }
        }
    }

    /** The phone is on Wi-Fi at this machine's loopback, which has no broadcast address: whatever network the machine has, it hears no hello of its own. */
    @Before
    fun onWifi() {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply { ipAddress = 0x0100007f })
    }

    /**
     * Appends may come from another thread than the test's reads, which a copy-on-write list
     * tolerates.
     */
    private val pushed = CopyOnWriteArrayList<String>()

    private val player = object : PlayerCommunicator {
        override fun pushContent(device: ItvScreenDevice?, playerType: Int, sender: String?, position: Int, playable: String?) {
            // Records the arguments in call order, separated by spaces, with the device's
            // identifier standing for the device.
            pushed += "${device?.identifier} $playerType $sender $position $playable"
        }

        override fun availableContent(designatedTarget: ItvScreenDevice?, playerType: Int, sender: String?, receiver: String?) {}
        override fun onNotificationReceived(device: ItvScreenDevice?, mobileSessions: Int, status: PlayStatus?) {}
        override fun pullContent(): Playable? = null
        override fun stopPlayback(playerType: Int) {}
    }

    /**
     * Returns null when no device known through MscsHttpCommunicator has that identifier.
     */
    private fun listed(deviceId: String?) =
        StbManager.instance.getAllDevicesFrom(MscsHttpCommunicator::class.java).firstOrNull { it.identifier == deviceId }

    private fun push(customer: String, from: String, position: Int) = JSONObject().put("Command", "PushContent")
        .put("ProtocolVersion", "2.0").put("CustomerID", customer).put("DeviceID", from).put("ContentType", "LIVE")
        .put("URI", "/api/content/channel/ch1").put("Position", position.toString()).put("RandomNum", "41")

    @Test
    fun twoDevicesOfOneCustomerSendEachOtherCommandsThroughTheBackoffice() {
        signIn(4).use { signedIn ->
            val phoneId = signedIn.holder.sessionData.deviceId
            StbManager.instance.setPlayerCommunicator(player)
            val tablet = Tablet(signedIn.server.address)

            // the tablet's sign-in has the phone list the devices again, its own among them
            runMain { waitFor { listed(tablet.deviceId) != null } }
            val screen = listed(tablet.deviceId)!!
            assertEquals(ItvScreenType.ANDROID_TABLET, screen.type)
            assertNotNull(listed(phoneId))

            StbManager.instance.sendKeyCommand(screen, ItvScreenRemoteKey.THINK_KEY_PLAY)
            val key = runMain {
                val received = mutableListOf<JSONObject>()
                // The reads repeat until one of them gives a command, and single then fails if
                // more than one was received.
                waitFor { received.addAll(tablet.commands()); received.isNotEmpty() }
                received.single()
            }
            assertEquals("RemoteKey", key.getString("Command"))
            assertEquals("cust-1", key.getString("CustomerID"))
            // DeviceID names the phone as the sender, and CustomerID holds the signed-in customer
            // cust-1.
            assertEquals(phoneId, key.getString("DeviceID"))

            tablet.write(phoneId!!, push("cust-1", tablet.deviceId, 12))
            runMain { waitFor { pushed.isNotEmpty() } }
            // The push's RandomNum 41 arrives as playerType, its URI as sender, Position 12 as
            // position and ContentType LIVE as playable, with the tablet as the device.
            assertEquals(listOf("${tablet.deviceId} 41 /api/content/channel/ch1 12 LIVE"), pushed)
        }
    }

    /** Only listed devices of the same customer get their content played; a device that signs out is said ByeBye. */
    @Test
    fun pushesPlayOnlyFromListedDevicesOfTheCustomer() {
        signIn(4).use { signedIn ->
            StbManager.instance.setPlayerCommunicator(player)
            val tablet = Tablet(signedIn.server.address)
            runMain { waitFor { listed(tablet.deviceId) != null } }
            val relay = MscsHttpCommunicator.getInstance()
            // Wraps a command in an event map with code 200.0 and the payload as a Map, the shape
            // onMessage takes here.
            val message = { command: JSONObject -> mapOf("code" to 200.0, "payload" to command.toMap()) }

            // cust-2 is not the signed-in customer, so nothing plays even though the tablet is
            // listed.
            runMain { relay.onMessage(message(push("cust-2", tablet.deviceId, 5)), 200) }
            assertTrue(pushed.isEmpty())

            tablet.signOut()
            runMain { waitFor { listed(tablet.deviceId) == null } }
            // The customer matches now, but the tablet is no longer listed, so this push plays
            // nothing either.
            runMain { relay.onMessage(message(push("cust-1", tablet.deviceId, 5)), 200) }
            assertTrue(pushed.isEmpty())
        }
    }

    /**
     * Copies top-level keys only; nested objects would stay JSONObject values.
     */
    private fun JSONObject.toMap(): Map<String, Any?> = keys().asSequence().associateWith { get(it) }
}
