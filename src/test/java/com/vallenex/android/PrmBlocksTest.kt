/*
 * Registers a player with PRMManager against a BackofficeStub at API level 9, then reports a 503
 * from the registration's concurrency-check host and expects accessError to give the registration
 * a new hosts object. setUp starts the server before each test; tearDown closes it and sets
 * ItvEdgeManager.apiLevel back to 4 for the tests that follow.
 */
package com.vallenex.android

import org.robolectric.RuntimeEnvironment
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.constants.PlayerType
import com.vallenex.android.constants.PrmConnectionType
import com.vallenex.android.utils.async.SyncAdapter
import com.vallenex.backoffice.stub.BackofficeStub
import com.vallenex.m11.client.sdk.runMain
import org.junit.After
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The playback-rights requests that PRMManager hands to its pipelines: registration, and the
 * access error that a failing PRM host reports, against the stand-in M11 backoffice on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
class PrmBlocksTest {

    private lateinit var server: BackofficeStub

    @Before
    fun setUp() {
        server = BackofficeStub.start(0, 9)
    }

    @After
    fun tearDown() {
        server.close()
        // apiLevel is set on the class, so a level learned here would otherwise carry into later
        // tests.
        ItvEdgeManager.apiLevel = 4
    }

    private fun signedIn(): SessionDataManager {
        val context = RuntimeEnvironment.getApplication()
        val sessionData = SessionDataManager(context, ItvSession.getInstance())
        sessionData.edgeManager.loginData = ItvSession.LoginData(server.address, "demo", "demo", "test device",
            SessionDataManager.UsernameType.ACCOUNT_ID, false, null, UserMigrationType.NONE, false)
        // deviceData must be set, since the registration below reads it with !!.
        sessionData.edgeManager.deviceData = DeviceFollowData(context, DeviceFollowData.DeviceType.PHONE)
        // runMain waits until the login to account acc-1 has finished.
        runMain { sessionData.getSession("acc-1", true) }
        return sessionData
    }

    @Test
    fun anAccessErrorFetchesNewHostsForTheRegistration() {
        val sessionData = signedIn()
        val edge = sessionData.edgeManager
        val prm = PRMManager(ItvSession.getInstance(), sessionData)

        val registration = runMain {
            // suspendValueForPromise turns the registration promise into its value inside runMain.
            SyncAdapter.suspendValueForPromise(registerPromise(PlayerType.ExoPlayer, edge.deviceData!!,
                PrmConnectionType.WIFI, edge, prm.prmNamespace))
        }!!
        // This hosts object is kept so the identity check below can see whether it was swapped.
        val hosts = registration.hosts

        // 503 is the status the failing host reports.
        runMain { accessError(hosts.concurrencyCheckUrl, prm, 503, registration) }

        // the registration keeps working with the hosts the server handed out again
        assertNotSame(hosts, registration.hosts)
    }
}
