package com.vallenex.android

import androidx.core.util.Pair
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.UserAccountObject
import com.vallenex.android.backoffice.UserPreferences
import com.vallenex.android.backoffice.ai.AiChatManager
import com.vallenex.android.backoffice.configurables.ConfigurationManager
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.backoffice.vod.VodCategoriesManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.constants.ItvScreenType
import com.vallenex.android.constants.ResyncSessionParameter
import com.vallenex.android.multiscreen.StbManager
import com.vallenex.android.ppv.Ppv
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3
import com.vallenex.android.third_party.loggly.LogglyClientImpl
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.throwables.MigrationException
import com.vallenex.android.throwables.MissingCredentialsProvider
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// The login half of ItvSession (suspending calls): home(), requestAccounts(), the resync and the
// M11 sign-in providers.

private const val TAG = "ItvSessionLogin"

/**
 * Asks the credentials provider for the login data, logs in through a SessionDataManager, lets the
 * provider pick one of the accounts and creates the managers the customer's services call for.
 */
fun promiseHome(session: ItvSession): Promise<ManagerHolder> = session.makePromise("home", SuspendCallable.create {
    // The provider is checked when the body runs, not when the promise is made.
    val provider = session.credentialsProvider ?: throw MissingCredentialsProvider("No credentials provider")
    // The provider is a screen (SharedLogin): it is asked on the UI thread, its answer awaited here.
    val loginData = withContext(Dispatchers.Main) { provider.promiseLoginData(session) }.await()
    val sessionData = login(session, loginData, false)
    // The account screens ask through this session (requestAccounts, the edge manager) while the account is chosen.
    session.mSessionData = sessionData
    session.mEdgeManager = sessionData.edgeManager
    // The login is saved before the account choice, so one that stops there is still remembered.
    // createManagers saves it again.
    if (!session.isResyncSession) session.saveLoginData(loginData)
    // A null account list is passed on as empty.
    val account = withContext(Dispatchers.Main) { provider.promiseSelectAccount(loginData, session.users.accounts.orEmpty()) }.await()
    Promise.forValue(createManagers(session, loginData, sessionData, account))
})

/** The accounts of loginData's customer; the running session is reused when loginData is its login or one of its accounts. */
fun promiseAccounts(session: ItvSession, loginData: ItvSession.LoginData, force: Boolean): Promise<Pair<ItvSession.LoginData, List<UserAccountObject>>> =
    session.makePromise("requestAccounts", SuspendCallable.create {
        val current = session.sessionData
        // The running holder's login data is preferred, then the saved one.
        val currentLogin = session.mHolder?.loginData ?: session.savedLoginData
        // The session is reused for the same username or for one of the stored accounts.
        // Otherwise, or with no session, a full login runs.
        if (current != null && currentLogin != null && (currentLogin.username == loginData.username || session.users.getCurrentAccount(loginData.username) != null)) {
            session.users.retrieveAndStoreAccounts(current, force, current.isAnonymousLogin)
        } else {
            // The new session data is not installed in the session; only session.users gets the
            // accounts.
            login(session, loginData, force)
        }
        Promise.forValue(Pair<ItvSession.LoginData, List<UserAccountObject>>(loginData, session.users.accounts.orEmpty()))
    })

/** Logs in again, in a session of its own, with the data and account of holder. */
fun promiseResync(session: ItvSession, holder: ManagerHolder): Promise<ManagerHolder> {
    // The current managers stay in use until the merge, and a failed resync leaves them untouched.
    val resyncSession = ItvSession(session)
    resyncSession.setCredentialsProvider(object : ItvSession.CredentialsProvider {
        override fun promiseLoginData(session: ItvSession): Promise<ItvSession.LoginData> = Promise.forValue(holder.loginData)

        override fun promiseSelectAccount(loginData: ItvSession.LoginData, accounts: List<UserAccountObject>): Promise<UserAccountObject> =
            Promise.forValue(accounts.firstOrNull { it.accountId == holder.sessionData.accountId } ?: holder.sessionData.currentAccount ?: accounts.first())
    })
    return resyncSession.home()
}

/** The sign-in providers of the M11 operator loginData names, asked through the global edge manager. */
fun promiseOAuthProviders(session: ItvSession, loginData: ItvSession.LoginData): Promise<List<ItvEdgeManager.OAuthProvider>> =
    session.makePromise("promiseOAuthProvidersM11", SuspendCallable.create {
        // An existing edge manager is reused. Otherwise one is created and kept for later calls.
        val edge = session.edgeManager ?: SessionDataManager(session.context, session).edgeManager.also { session.mEdgeManager = it }
        edge.loginData = loginData
        Promise.forValue(edge.getOAuthProviders())
    })

/** An anonymous (browse) login has no username and needs the app's anonymous token. */
private fun isAnonymous(session: ItvSession, loginData: ItvSession.LoginData) =
    loginData.username.isEmpty() && session.anonymousToken.isNotEmpty()

private suspend fun login(session: ItvSession, loginData: ItvSession.LoginData, force: Boolean): SessionDataManager {
    val sessionData = SessionDataManager(session.context, session)
    sessionData.edgeManager.loginData = loginData
    // A null deviceData throws a NullPointerException here.
    val device = sessionData.edgeManager.deviceData!!.setDeviceName(loginData.device)
    // The CAS id is set before any session call.
    device.casId = session.casIdProvider.getCasId(session.context, device)
    try {
        sessionData.getSession(loginData.username, force)
        sessionData.getCustomer(force)
        // Order matters: the session is opened first, then the customer is read, and then the
        // accounts are stored for the account choice.
        session.users.retrieveAndStoreAccounts(sessionData, force, isAnonymous(session, loginData))
    } catch (e: EdgeCommException) {
        // A customer moved to another backoffice is told by an error carrying the migration data.
        throw e.error?.migrationData?.let { MigrationException(it, e) } ?: e
    }
    return sessionData
}

/** A manager whose service turns out to be unusable (InstantiationException) is left out. */
private inline fun <T> optional(name: String, create: () -> T): T? = try {
    // Only InstantiationException leaves a manager out; any other failure fails the whole login.
    create()
} catch (e: InstantiationException) {
    ItvLog.w(TAG, "$name not available", e)
    null
}

private suspend fun createManagers(session: ItvSession, loginData: ItvSession.LoginData, sessionData: SessionDataManager,
                                   account: UserAccountObject?): ManagerHolder {
    // A different account is made current and its session is opened again, forced.
    if (account != null && account.accountId != sessionData.accountId) {
        sessionData.setCurrentAccount(account)
        sessionData.getSession(account.accountId, true)
    }
    val context = session.context
    val edge = sessionData.edgeManager
    // The features are set before any manager is built.
    sessionData.setFeatures(*session.features.toTypedArray())
    session.mSessionData = sessionData
    session.mEdgeManager = edge
    session.mUserPreferences = UserPreferences(context, sessionData.getCustomerId())
    session.mLogglyClient = LogglyClientImpl(context.getString(R.string.loggly_url), context.packageName, session.bus)
    session.mParental = ParentalControlManager(context, session, sessionData, session.isAdultChannelsAllowed)
    val config = ConfigurationManager(session).also { session.mConfigurationsManager = it }
    // The EPG is null without live TV or when it cannot be created; recordings and search take it
    // as null.
    val epg = if (sessionData.hasLiveTv()) optional("EPG") { EpgDataManager.create(session) } else null
    session.mEpg = epg
    if (sessionData.hasVod()) {
        session.mVodCategoriesManager = optional("VOD") { VodCategoriesManager(session, sessionData, edge) }
        // A failed filter request leaves the storefront with no filters instead of no storefront.
        val filters = runCatching { edge.suspendGetVodFilterResult(emptyList(), 0, false, 1, null, false).vodAvailableFilters }.getOrDefault(emptyList())
        // This manager is not wrapped by optional, so its failure fails the login.
        session.mVodStorefrontManager = VodStorefrontManager(session, edge, filters)
    }
    val recordings = if (sessionData.hasRS()) optional("Recordings") { RecordingsDataManager_v3(session, sessionData, edge, epg) } else null
    session.mRecordings = recordings
    // the pages read the EPG and the recordings (epg stripe items, a recordings slot), the recommendations read the pages
    config.initNavigation()
    if (sessionData.hasRecommendations()) {
        session.mMxRecommendations = optional("Recommendations") { MXRecommendationManager(session, config, edge) }
    }
    session.mSearchManager = SearchDataManager(session, edge, epg, recordings)
    session.mPRM = PRMManager(session, sessionData)
    session.mPpvController = Ppv(sessionData)
    if (sessionData.hasAiCompanion()) {
        session.mAiChatManager = AiChatManager(session, edge)
    }
    if (!session.isResyncSession) {
        // Multiscreen, analytics and the periodic resync belong to the app's session only; a resync
        // session's holder is merged by ManagerHolder.resync, which keeps the STB manager going.
        if (sessionData.hasResync()) {
            StbManager.initialize(context, sessionData, screenType(session.deviceType), loginData.device)
            StbManager.instantiate(sessionData, edge)
            StbManager.instance.start(context, R.raw.edgekeystore)
            StbManager.instance.setOnResyncCommandReceivedListener(session)
            StbManager.instance.setOnEASCommandReceivedListener(session.easController)
        }
        if (sessionData.hasAnalytics()) {
            session.analytics.startSession(sessionData)
        }
        session.saveLoginData(loginData)
        // This schedules the first periodic resync.
        session.resync(ResyncSessionParameter.Delayed)
    }
    // mHolder is set last, so an immediate resync before this point does nothing.
    return ManagerHolder(session, loginData).also { session.mHolder = it }
}

private fun screenType(deviceType: DeviceFollowData.DeviceType): ItvScreenType = when (deviceType) {
    DeviceFollowData.DeviceType.PHONE -> ItvScreenType.ANDROID_PHONE
    // FIRE_TV counts as a tablet. The when must list every DeviceType.
    DeviceFollowData.DeviceType.TABLET, DeviceFollowData.DeviceType.FIRE_TV -> ItvScreenType.ANDROID_TABLET
    DeviceFollowData.DeviceType.ANDROID_TV -> ItvScreenType.ANDROID_STATIONARY
    DeviceFollowData.DeviceType.ANDROID_TV_STB -> ItvScreenType.ANDROID_STB
}
