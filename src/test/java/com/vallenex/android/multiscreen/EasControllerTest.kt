/*
 * Tests the session's EasController with a BackofficeStub on port 0 (any free port) at api level
 * 4. setUp signs a SessionDataManager in as demo, so that EASCommand.create can fetch an alert's
 * channel through edge. command builds an alert's JSON, and Screen records the listener calls in
 * order for each test to compare. tearDown stops the server.
 */
package com.vallenex.android.multiscreen

import com.vallenex.android.ItvSession
import com.vallenex.android.UserMigrationType
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.backoffice.stub.BackofficeStub
import com.vallenex.m11.client.sdk.idleMain
import com.vallenex.m11.client.sdk.runMain
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Emergency alerts as the session's EasController handles them: an alert command names its channel, which
 * (no EPG loaded) is fetched from the stand-in backoffice; a signal shows once, a switch tunes, only the
 * alert's own stop ends it, and a screen that attaches later catches up.
 */
@RunWith(RobolectricTestRunner::class)
class EasControllerTest {

    private lateinit var server: BackofficeStub
    private lateinit var edge: ItvEdgeManager
    /**
     * A getter, so each use reads the controller of the session current at that moment.
     */
    private val controller get() = ItvSession.getInstance().easController

    @Before
    fun setUp() {
        server = BackofficeStub.start(0, 4)
        // The client's api level matches the one the server was started with.
        ItvEdgeManager.apiLevel = 4
        val sessionData = SessionDataManager(RuntimeEnvironment.getApplication(), ItvSession.getInstance())
        edge = sessionData.edgeManager
        edge.loginData = ItvSession.LoginData(server.address, "demo", "demo", "test device",
            SessionDataManager.UsernameType.ACCOUNT_ID, false, null, UserMigrationType.NONE, false)
        runMain { sessionData.getSession("acc-1", true) }
    }

    @After
    fun tearDown() {
        server.close()
    }

    /**
     * Returns null when the alert is dropped, for an unknown type or a channel the server does not
     * have, as the last two tests show.
     */
    private fun command(type: String, code: String = "eas-1", channelId: String = "ch2") = runMain {
        StbManager.EASCommand.create(JSONObject().put("content", "Flood warning").put("easCode", code).put("easInfo", "Alert")
            .put("expire", 0L).put("easType", type).put("easChannel", JSONObject().put("channelId", channelId)).toString(), edge)
    }

    /**
     * Records start, stop, the signal's code and the switch's channel id in call order; take
     * returns the calls and clears them.
     */
    private class Screen : EASListener {
        val calls = mutableListOf<String>()
        override fun onEasMenuKey() {}
        override fun onEasStart() { calls += "start" }
        override fun onEasStop(signalStrength: Int) { calls += "stop" }
        override fun onEasSignal(command: StbManager.EASCommand) { calls += "signal ${command.easCode}" }
        override fun onEasSwitchToChannel(command: StbManager.EASCommand) { calls += "switch ${command.easChannel!!.contentId}" }
        override fun onEasKeyBlock(block: Boolean) {}
        fun take() = calls.toList().also { calls.clear() }
    }

    @Test
    fun aSignalShowsOnceAndOnlyItsOwnStopEndsIt() {
        val screen = Screen()
        controller.setEasListener(screen)
        val signal = command("SIGNAL")!!

        controller.onEASCommandReceived(signal)
        assertEquals(listOf("start", "signal eas-1"), screen.take())
        assertTrue(controller.isEasActive && controller.isCrawlerRunning)
        // The same signal again reports start but not a second signal.
        controller.onEASCommandReceived(signal)
        assertEquals(listOf("start"), screen.take())

        // A stop with another code and an IGNORE command neither reach the listener nor end the
        // alert.
        controller.onEASCommandReceived(command("STOP", code = "eas-2")!!)
        controller.onEASCommandReceived(command("IGNORE")!!)
        assertEquals(emptyList<String>(), screen.take())
        assertTrue(controller.isEasActive)

        controller.onEASCommandReceived(command("STOP")!!)
        assertEquals(listOf("stop"), screen.take())
        assertFalse(controller.isEasActive || controller.isCrawlerRunning)
    }

    @Test
    fun aSwitchTunesToTheAlertChannelAlsoForAScreenThatAttachesLater() {
        controller.onEASCommandReceived(command("SWITCH")!!)
        // No listener is attached yet; the switch is remembered for a later one.
        assertTrue(controller.isSwitchedToEasChannel)

        val screen = Screen()
        controller.setEasListener(screen)
        // Calls to a listener attached later arrive only once the main looper has run.
        idleMain()
        assertEquals(listOf("start", "switch ch2"), screen.take())

        // already delivered: the next screen is only told the alert runs
        val next = Screen()
        controller.setEasListener(next)
        idleMain()
        assertEquals(listOf("start"), next.take())
    }

    @Test
    fun anAlertWhoseChannelCannotBeFoundIsDropped() {
        // The server has no channel with this id, so create gives null.
        assertNull(command("SWITCH", channelId = "no-such-channel"))
    }

    @Test
    fun anAlertOfATypeThisAppDoesNotKnowIsDropped() {
        assertNull(command("WARNING"))
    }
}
