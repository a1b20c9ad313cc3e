@file:JvmName("SignedInKt")

package com.vallenex.android

import com.vallenex.android.backoffice.UserAccountObject
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.utils.async.Promise
import com.vallenex.backoffice.stub.BackofficeStub
import com.vallenex.m11.client.sdk.runMain
import org.robolectric.RuntimeEnvironment
import java.io.Closeable

/** A session signed in (demo/demo, first account) to a fresh stand-in backoffice; close() stops the server. */
class SignedIn(val server: BackofficeStub, val session: ItvSession, val holder: ManagerHolder) : Closeable {
    /**
     * Only the server is stopped. The session set by setInstance stays the app's instance until
     * the next signIn replaces it.
     */
    override fun close() = server.close()
}

/**
 * Starts a [BackofficeStub] at [apiLevel] (4: Edge REST, 9: M11), makes an [ItvSession] the app's
 * instance and runs its home() through a CredentialsProvider. Java: SignedInKt.signIn(9).
 */
@JvmOverloads
fun signIn(apiLevel: Int = 4, deviceType: DeviceFollowData.DeviceType = DeviceFollowData.DeviceType.PHONE): SignedIn {
    val server = BackofficeStub.start(0, apiLevel)
    val session = ItvSession(RuntimeEnvironment.getApplication(), deviceType, emptySet(), false) { _, _ -> "cas" }
    // Set before home() runs, so code that reads ItvSession.getInstance() during sign-in finds
    // this session.
    ItvSession.setInstance(session)
    session.setCredentialsProvider(object : ItvSession.CredentialsProvider {
        override fun promiseLoginData(session: ItvSession) = Promise.forValue(ItvSession.LoginData(server.address, "demo", "demo",
            "test device", SessionDataManager.UsernameType.ACCOUNT_ID, false, null, UserMigrationType.NONE, false))

        // Always takes the first account. With an empty list, first() throws
        // NoSuchElementException and sign-in fails.
        override fun promiseSelectAccount(loginData: ItvSession.LoginData, accounts: List<UserAccountObject>): Promise<UserAccountObject> =
            Promise.forValue(accounts.first())
    })
    // If sign-in throws, the caller never receives the Closeable, so the server is stopped here
    // before rethrowing.
    try {
        return SignedIn(server, session, runMain { session.home().await() })
    } catch (e: Throwable) {
        server.close()
        throw e
    }
}
