/*
 * Keeps the per-account session state: the edge manager that fetches and holds the session result
 * and device data, the customer result and the service package built from it, the current account,
 * lazily built app library roots and several cached request promises. Feature checks combine
 * subscribed features from the service package with endpoints in the session result and with local
 * flags such as anonymous login, Google Play availability and a cast preference. `getSession` and
 * `getCustomer` must run before the checks and getters that use `!!` on the session result or
 * customer result. `setCurrentAccount` must run before the account getters. `resync` copies all of
 * this state from another instance.
 */
package com.vallenex.android.backoffice.session

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.vallenex.android.AppLibraryItem
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvRootObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.R
import com.vallenex.android.backoffice.CustomerResult
import com.vallenex.android.backoffice.EndPoint
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.UserAccountObject
import com.vallenex.android.backoffice.UserAddress
import com.vallenex.android.backoffice.configurables.VideoQualityLevel
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Singleton
import com.vallenex.android.models.CustomerTokens
import com.vallenex.android.models.ThinkStuffSettings
import com.vallenex.android.utils.DetailedInfoProvider
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter

import java.text.DecimalFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * `context` builds the app library roots and the info provider and opens the default shared
 * preferences; `session` supplies the network bus, string and boolean resources and the
 * storefront, EPG and recordings managers.
 */
class SessionDataManager(private val context: Context, private val session: ItvSession) : Singleton {
    private var mAppRoot: ItvParentObject? = null
    private var mAppStripeRoot: ItvParentObject? = null
    private var mAppVodRoot: ItvParentObject? = null

    /**
     * Fetches and holds the session result, device data and customer data. It is exposed as
     * `edgeManager`, and `cleanup` passes through to it.
     */
    private val mDeviceManager = ItvEdgeManager(session, this)
    /**
     * Null until `getCustomer` or `resync` sets it. Most feature checks then answer false, but
     * `hasRS` falls back to true for its service part.
     */
    private var mServices: ServicePackage? = null
    private var hardcodedFeatures: Array<out ServicePackage.Feature>? = null
    var customerResult: CustomerResult? = null
        private set
    /**
     * These cached promises are created on the first request and reused afterwards. Each getter
     * clears a failed result so the request can run again.
     */
    private var mVuidPromise: Promise<String>? = null
    private var thinkStuffPromise: Promise<ThinkStuffSettings>? = null
    private var videoQualityLevelsPromise: Promise<List<VideoQualityLevel>>? = null
    var accountId: String? = null
        private set
    var currentAccount: UserAccountObject? = null
        private set
    var deviceId: String? = null
    var mscsData: JSONObject? = null
    private var currentLocale: Locale? = null
    /**
     * Cache for `getServicesFingerprint`. `getCustomer` resets it to null so it is rebuilt from
     * the new packages.
     */
    private var mServicesFingerprint: String? = null

    private val rootList = mutableListOf<ItvRootObject>()

    /**
     * -1 means no account override. `onAccountCompleted` copies only values of 0 or more into the
     * session result.
     */
    internal var reverseEpgDays = -1

    var parentalUnlockString: String? = null
    internal var currentProvisionCredentialsResult: Map<String, Any?>? = null
    var isAnonymousLogin = false
    private var mInfoProvider: DetailedInfoProvider? = null
    private var hasGooglePlayServices = true
    private var appLibraryItemsPromise: Promise<List<CommonInfo>>? = null

    private val appSharedPrefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * If the global session has no edge manager, the M11 client becomes null and the offline flag
     * becomes false, because `== true` maps null to false.
     */
    init {
        // share the M11 client and offline mode setting of the global edge manager
        mDeviceManager.m11Client = ItvSession.getInstance().edgeManager?.m11Client
        mDeviceManager.offlineModeShouldInitializeM11SDK =
            ItvSession.getInstance().edgeManager?.offlineModeShouldInitializeM11SDK == true
    }

    /**
     * Reads the session result, not the `reverseEpgDays` field; that field reaches the session
     * result only through `onAccountCompleted`. When services are loaded, `hasReverseEpg` needs a
     * session result.
     */
    fun getReverseEpgDays(): Int = if (hasReverseEpg()) mDeviceManager.sessionResult?.reverseEpg ?: 0 else 0
    fun setReverseEpgDays(days: Int) {
        reverseEpgDays = days
    }
    fun getSubscribedSurvices(): String? = mServices?.subscribedServicesIdList
    fun getParentalData(): JSONObject = currentAccount!!.parentalData
    override fun hashClass(): Class<out Singleton> = javaClass
    val edgeManager: ItvEdgeManager
        get() = mDeviceManager
    /**
     * Needs a session result whenever an override was set. For example, `setReverseEpgDays(7)` and
     * then this call make `getReverseEpgDays` return 7, provided the service package has reverse
     * EPG.
     */
    fun onAccountCompleted() {
        if (reverseEpgDays >= 0)
        // take user account reverse epg, if set
            mDeviceManager.sessionResult!!.reverseEpg = reverseEpgDays
    }

    /**
     * A root is added only once; `getRootObject` returns the first registered root of the
     * requested type.
     */
    fun onDataManagerInstantiated(root: ItvRootObject) {
        if (!rootList.contains(root)) rootList += root
    }

    fun getRootObject(type: ItvObjectType): ItvRootObject? = rootList.firstOrNull { it.type == type }

    /**
     * The three app library roots differ only in their two boolean flags. Each is built on first
     * use and kept until `resync` replaces it.
     */
    fun getAppsVodRoot(): ItvParentObject {
        return mAppVodRoot ?: AppLibraryItem.AppLibraryRoot(context, false, true).also { mAppVodRoot = it }
    }

    fun getAppsStripeRoot(): ItvParentObject {
        return mAppStripeRoot ?: AppLibraryItem.AppLibraryRoot(context, true, false).also { mAppStripeRoot = it }
    }

    /**
     * The "appsRoot" tag is set only when the root is first built.
     */
    fun getAppsRoot(): ItvParentObject {
        return mAppRoot ?: AppLibraryItem.AppLibraryRoot(context, false, false)
            .also { it.pagingPromise.tag = "appsRoot" }.also { mAppRoot = it }
    }

    /**
     * Clears a failed result from the apps paging promise before returning it, so a caller
     * triggers a fresh load.
     */
    fun getAppListPromise(): PagerPromise<List<CommonInfo>> {
        return getAppsRoot().pagingPromise.also { it.forgetResult(Promise.Amnesia.FAILURES_ONLY) }
    }

    /**
     * Suspends until the app list is available, then searches it by id. The unchecked cast assumes
     * the list holds `AppLibraryItem` entries, and a null list fails at `!!`.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun getAppById(appId: String): AppLibraryItem? =
        getAppById(SyncAdapter.suspendValueForPromise(getAppsRoot().pagingPromise as Promise<List<AppLibraryItem>>)!!, appId)

    /**
     * Runs the lookup on the cpu bus. An unknown id rejects the promise with a `JSONException`.
     */
    @Suppress("UNCHECKED_CAST")
    fun promiseAppById(appId: String): Promise<AppLibraryItem> =
        (getAppsRoot().pagingPromise as Promise<List<AppLibraryItem>>)
            .then(edgeManager.bus.cpu) { getAppById(it, appId) ?: throw JSONException("App not found - $appId") }

    /**
     * `?:` binds tighter than `&&`, so without a service package only the endpoint decides.
     */
    fun hasRS(): Boolean = mDeviceManager.sessionResult?.getEndPoint(EndPoint.Id.rs) != null
            && mServices?.hasRemoteScheduler() ?: true

    fun hasAnalytics(): Boolean = mDeviceManager.sessionResult?.getEndPoint(EndPoint.Id.analytics) != null
    /**
     * In M11 mode this is always true; otherwise it needs an mscs endpoint.
     */
    fun hasResync(): Boolean = ItvEdgeManager.isM11 || mDeviceManager.sessionResult?.getEndPoint(EndPoint.Id.mscs) != null
    /**
     * Infix `and` binds tighter than `&&`. MSE is required, but when cast integration would be
     * active this is false. With MSE, CAST, Play services and the cast preference on, the result
     * is false; turn the preference off and it becomes true.
     */
    fun hasMultiScreen(): Boolean = hasResync() and !isAnonymousLogin && (mServices?.let {
        it.has(ServicePackage.Feature.MSE)
                && !(it.has(ServicePackage.Feature.CAST) && hasGooglePlayServices && isCastEnabled)
    } ?: false)

    /**
     * All three must hold: the AI_COMPANION feature and both string resources being non-empty.
     */
    fun hasAiCompanion(): Boolean = mServices?.has(ServicePackage.Feature.AI_COMPANION) ?: false &&
            session.context.getString(R.string.ai_server_url).isNotEmpty() &&
            session.context.getString(R.string.ai_api_key).isNotEmpty()

    /**
     * `castDeviceId` is used only by the call that creates the promise. Later calls get the cached
     * promise whatever id they pass.
     */
    fun getVuid(castDeviceId: String?): Promise<String> {
        return (mVuidPromise ?: session.bus.network.makePromise(SuspendCallable.create {
            Promise.forValue(mDeviceManager.getDeviceVuId(castDeviceId))
        }).also { mVuidPromise = it }).also { it.forgetResult(Promise.Amnesia.FAILURES_ONLY) }
    }

    /**
     * Requires a non-null account from `setCurrentAccount`; the subtitle getter below has the same
     * need.
     */
    fun getPreferredAudio(): Array<String>? {
        return currentAccount!!.preferredAudio
    }

    fun getPreferredSubtitles(): Array<String>? {
        return currentAccount!!.preferredSubtitles
    }

    /**
     * Old stream management applies only when the service flag is set and the session result has
     * neither a prm nor a prmv4 endpoint.
     */
    fun hasOldStreamManagement(): Boolean = mServices?.let {
        it.hasOldStreamManagement()
                && mDeviceManager.sessionResult != null && mDeviceManager.sessionResult!!.getEndPoint(EndPoint.Id.prm) == null
                && mDeviceManager.sessionResult!!.getEndPoint(EndPoint.Id.prmv4) == null
    } ?: false

    fun hasStreamsaverDisable(): Boolean = mServices?.hasStreamsaverDisable() ?: false

    fun hasPurchaseAllowed(): Boolean = mServices?.hasPurchaseAllowed() ?: false
    fun hasTop10(): Boolean = mServices?.hasTop10() ?: false
    /**
     * Anonymous logins never launch fullscreen, while the OneSignal check below is true only for
     * anonymous logins.
     */
    fun hasLaunchFullscreen(): Boolean = (mServices?.hasLaunchFullscreen() ?: false) && !isAnonymousLogin
    fun hasBackExitsApp(): Boolean = mServices?.hasBackExitsApp() ?: false
    fun hasOneSignalService(): Boolean = (mServices?.hasOneSignalService() ?: false) && isAnonymousLogin
    fun getQuotaWarningPercent(): Int = mDeviceManager.sessionResult?.quotaWarningThreshold ?: 0
    fun hasRecommendations(): Boolean = mServices?.hasRecommendations() ?: false
    fun hasLiveTv(): Boolean = mServices?.hasEPG() ?: false
    /**
     * VOD needs both the catalog service and the customer's VOD flag.
     */
    fun hasVod(): Boolean = (mServices?.hasVODCatalog() ?: false) && customerResult?.isEnableVOD ?: false
    /**
     * Requires `getCustomer` to have run.
     */
    fun isDefaultParentalControl(): Boolean = customerResult!!.parentalControlOn
    fun hasPlayback(): Boolean = hasPlaybackService() && !isAnonymousLogin
    fun hasPlaybackService(): Boolean = mServices?.hasPlayback() ?: false
    /**
     * `&&` binds tighter than `||`, so each service counts only when its matching session manager
     * exists. `hasAnyService` below skips the manager checks.
     */
    fun hasAnyFeature(): Boolean =
        hasVod() && session.vodStorefrontManager != null
                || hasLiveTv() && session.epg != null
                || hasRS() && session.recordings_v3 != null

    fun hasRemoteErrorLogging(): Boolean = mServices?.hasRemoteErrorLogging() ?: false
    fun hasAnyService(): Boolean = hasVod() || hasLiveTv() || hasRS()
    /**
     * Both address getters require device data on the edge manager.
     */
    fun getIpAddress(): String = mDeviceManager.deviceData!!.ipAddress
    fun getMacAddress(): String = mDeviceManager.deviceData!!.macAddress
    /**
     * Binge is on only when neither limit equals `BINGE_DISABLED` (0). With no session result both
     * limits fall back to 0, so binge is off; `BINGE_NO_LIMIT` (-1) counts as enabled.
     */
    fun isBingeEnabled(): Boolean = getBingeAutoplayEpisodesCount() != BINGE_DISABLED && getBingeAutoplayTimeLimitSeconds() != BINGE_DISABLED.toLong()
    fun getBingeAutoplayEpisodesCount(): Int = mDeviceManager.sessionResult?.limitAutoPlayEpisodesCount ?: BINGE_DISABLED
    fun getBingeAutoplayTimeLimitSeconds(): Long = mDeviceManager.sessionResult?.limitAutoPlayTime ?: BINGE_DISABLED.toLong()
    fun hasReverseEpg(): Boolean = mServices?.let { it.hasReverseEPG() && mDeviceManager.sessionResult!!.reverseEpg > 0 } ?: false
    fun hasGoogleAnalyticFeature(): Boolean = mServices?.hasGoogleAnalytic() ?: false
    fun hasRestartTv(): Boolean = mServices?.hasRestartTV() ?: false
    fun hasCatchupTV(): Boolean = mServices?.hasCatchUp() ?: false
    fun hasSmartHighlights(): Boolean = mServices?.hasSmartHighlights() ?: false
    fun hasSmartHighlightsService(): Boolean = mServices?.hasSmartHighlightsService() ?: false
    fun hasNetworkPauseLTV(): Boolean = mServices?.hasNPLT() ?: false
    /**
     * Unlike `hasCastIntegration`, this ignores the user's cast preference.
     */
    fun hasBothCastAndMse(): Boolean = mServices?.let {
        hasGooglePlayServices && it.has(ServicePackage.Feature.CAST) && it.has(ServicePackage.Feature.MSE) &&
                !isAnonymousLogin
    } ?: false

    /**
     * CAST without MSE is active whatever the preference says. With both features, the preference
     * picks between cast integration and multi-screen.
     */
    fun hasCastIntegration(): Boolean = mServices?.let {
        hasGooglePlayServices && it.has(ServicePackage.Feature.CAST) &&
                !isAnonymousLogin &&
                (!it.has(ServicePackage.Feature.MSE) || isCastEnabled)
    } ?: false

    fun setHasGooglePlayServices(hasGooglePlayServices: Boolean) {
        this.hasGooglePlayServices = hasGooglePlayServices
    }

    /**
     * Defaults to true when the user never stored the preference.
     */
    private val isCastEnabled: Boolean
        get() = appSharedPrefs.getBoolean(CAST_ENABLED, true)

    /**
     * Returns false when no service package is loaded; otherwise it returns the package's remove
     * result.
     */
    fun removeCastFeature(): Boolean {
        mServices?.let {
            if (it.remove(ServicePackage.Feature.CAST)) return true
        }
        return false
    }

    /**
     * For example, 7 reverse EPG days gives 604800000 ms.
     */
    fun getReverseEpgMillis(): Long = TimeUnit.DAYS.toMillis(getReverseEpgDays().toLong())

    fun getForwardEpgDays(): Int = mDeviceManager.sessionResult?.futureEpg ?: 0

    fun getCurrency(): String? = customerResult?.currencySymbol


    fun getCustomerId(): String? = customerResult?.customerId

    fun getUserAddress(): UserAddress? = customerResult?.userAddress

    /**
     * PPV needs the resource flag, both results present, and both the system and customer PPV
     * flags. `?: false` treats a missing flag as off.
     */
    fun isPpvEnabled(): Boolean = session.context.resources.getBoolean(R.bool.enable_ppv)
            && mDeviceManager.sessionResult != null
            && customerResult != null
            && mDeviceManager.sessionResult?.systemEnabledPPV ?: false
            && customerResult?.isEnablePPV ?: false

    /**
     * Keeps `accountId` in step with the account; null clears both.
     */
    fun setCurrentAccount(account: UserAccountObject?) {
        ItvLog.d(TAG, "setCurrentAccount() called with: (account: $account)")
        currentAccount = account
        accountId = account?.accountId
    }

    fun getRegionId(): String? {
        return customerResult?.localizationId
    }

    fun getRegionName(): String? {
        return customerResult?.localizationName
    }

    fun getServerVersion(): String? {
        return mDeviceManager.sessionResult?.serverVersion
    }

    fun isPinRequired(): Boolean {
        return currentAccount!!.requiresPin()
    }

    fun getAnalyticsData(): JSONObject? {
        return mDeviceManager.sessionResult?.getEndPoint(EndPoint.Id.analytics)?.parameters
    }

    fun getCurrencyFormatter(): DecimalFormat? {
        return customerResult?.currencyFormatter
    }

    fun isCurrencyPrefixed(): Boolean {
        return customerResult?.isCurrencyPrefixed ?: false
    }

    /**
     * A null account gives false.
     */
    fun isVodPurchaseShared(): Boolean {
        return currentAccount?.isRecordPrivate == false
    }

    fun hasWatchWithMe(): Boolean {
        return mServices?.hasWatchWitMe() ?: false
    }

    fun hasSoftRemote(): Boolean {
        return mServices?.has(ServicePackage.Feature.SOFT_REMOTE) ?: false
    }

    fun hasSkip12Hr(): Boolean {
        return mServices?.hasSKIP_12HR_IN_EPG() ?: false
    }

    /**
     * Adds or removes the feature in the loaded package. Without a package nothing changes and the
     * result is false.
     */
    fun requestFeature(feature: ServicePackage.Feature, value: Boolean): Boolean {
        mServices?.let {
            return if (value) it.add(feature) else it.remove(feature)
        }
        return false
    }

    fun setFeatures(vararg features: ServicePackage.Feature) {
        hardcodedFeatures = features
    }

    override fun cleanup() {
        mDeviceManager.cleanup()
    }

    fun getInfoProvider(): DetailedInfoProvider {
        return mInfoProvider ?: DetailedInfoProvider(context, this).also { mInfoProvider = it }
    }

    /**
     * When the default locale has changed, drops the info provider so `getInfoProvider` builds a
     * fresh one.
     */
    private fun ensureLocale() {
        if (currentLocale != Locale.getDefault()) {
            currentLocale = Locale.getDefault()
            mInfoProvider = null
        }
    }

    /**
     * Skips the request only for the same account with a session result already present.
     * `accountId` is set after the call, so a failed request keeps the previous id.
     */
    suspend fun getSession(accountId: String, forceRequestSession: Boolean) {
        if (this.accountId == accountId && mDeviceManager.sessionResult != null && !forceRequestSession) {
            ItvLog.d(TAG, "Skip getSession() for same account ID: $accountId")
            return
        }
        mDeviceManager.getSession()
        deviceId = mDeviceManager.sessionResult?.legacyDeviceId
        this.accountId = accountId
    }

    /**
     * A reload replaces the customer result and the service package and clears the fingerprint
     * cache.
     */
    suspend fun getCustomer(forceReload: Boolean) {
        if (customerResult != null && !forceReload) {
            ItvLog.d(TAG, "Skip getCustomer() already have: $customerResult")
            return
        }
        val result = mDeviceManager.getCustomerResult()
        customerResult = result
        mServices = ServicePackage(result.subscribedServices)
        mServicesFingerprint = null
    }

    // the purpose of the following method is to call "getCustomer" on the server, in case existing tokens have expired, and to get updated tokens
    suspend fun getCustomerTokens(): CustomerTokens? {
        // Returns null without a customer result, and returns the current tokens while they are
        // still valid.
        if (this.customerResult == null) {
            ItvLog.d(TAG, "Skip getCustomerTokens() because customerResult object is null")
            return null
        }
        if (customerResult?.checkTokensValidity() == true) {
            ItvLog.d(TAG, "Skip getCustomerTokens() because current tokens are still valid")
            return customerResult!!.tokens
        }
        // now make the call to the server, store new tokens in customerResult
        val updatedCustomerResult = mDeviceManager.getCustomerResult()
        // Copies only the tokens and the refresh time; the rest of the customer result and the
        // service package stay as they were.
        customerResult!!.tokens = updatedCustomerResult.tokens
        customerResult!!.refreshAfter = updatedCustomerResult.refreshAfter

        return customerResult!!.tokens
    }

    fun checkTokensValidity(): Boolean {
        customerResult?.let {
            return it.checkTokensValidity()
        }
        return false
    }

    fun resetCustomerTokens() {
        customerResult?.resetCustomerTokens()
    }

    /**
     * The flag is captured only by the callable made on the first call. Later calls reuse the
     * cached promise without looking at their argument.
     */
    fun getThinkStuffSettingsPromise(ignoreServerConfig: Boolean): Promise<ThinkStuffSettings> {
        return (thinkStuffPromise ?: session.bus.network.makePromise(SuspendCallable.create {
            if (ignoreServerConfig) {
                Promise.forError(RuntimeException("Think stuff server config ignored!!!"))
            } else Promise.forValue(edgeManager.getThinkStuffSettings())
        }).also { thinkStuffPromise = it }).also { it.forgetResult(Promise.Amnesia.FAILURES_ONLY) }
    }

    fun getVideoQualityLevelsPromise(): Promise<List<VideoQualityLevel>> {
        return (videoQualityLevelsPromise ?: session.bus.network.makePromise(SuspendCallable.create {
            Promise.forValue(edgeManager.getVideoQualityLevels())
        }).also { videoQualityLevelsPromise = it }).also { it.forgetResult(Promise.Amnesia.FAILURES_ONLY) }
    }

    /**
     * Adopts the other instance's state; the promises and app roots are afterwards shared by both
     * instances. The fingerprint is taken from the other instance, which needs its customer result
     * if the fingerprint is not cached yet.
     */
    fun resync(sessionData: SessionDataManager) {
        rootList.clear()
        rootList += sessionData.rootList
        hardcodedFeatures = sessionData.hardcodedFeatures
        reverseEpgDays = sessionData.reverseEpgDays
        mVuidPromise = sessionData.mVuidPromise
        thinkStuffPromise = sessionData.thinkStuffPromise
        videoQualityLevelsPromise = sessionData.videoQualityLevelsPromise
        currentLocale = sessionData.currentLocale
        customerResult = sessionData.customerResult
        mServices = sessionData.mServices
        mServicesFingerprint = sessionData.getServicesFingerprint()
        setCurrentAccount(sessionData.currentAccount)
        parentalUnlockString = sessionData.parentalUnlockString
        deviceId = sessionData.deviceId
        mscsData = sessionData.mscsData
        // The current app roots are invalidated and the library promise fully forgotten before the
        // other instance's objects take their place.
        mAppRoot?.invalidateChildren()
        mAppStripeRoot?.invalidateChildren()
        mAppVodRoot?.invalidateChildren()
        appLibraryItemsPromise?.forgetResult(Promise.Amnesia.FULL)
        mAppRoot = sessionData.mAppRoot
        mAppStripeRoot = sessionData.mAppStripeRoot
        mAppVodRoot = sessionData.mAppVodRoot
        appLibraryItemsPromise = sessionData.appLibraryItemsPromise
    }

    /**
     * Loads the customer first, which is skipped if one is already held. Unlike the other cached
     * promises, no failed result is cleared here.
     */
    fun getApplicationLibraryItems(): Promise<List<CommonInfo>> {
        if (appLibraryItemsPromise == null) {
            ItvLog.d(TAG, "getApplicationLibraryItems promise create.")
            appLibraryItemsPromise = ItvSession.getInstance().makePromise("getApplicationLibraryItems", SuspendCallable.create {
                getCustomer(false)
                Promise.forValue(AppLibraryItem.getApplicationLibrary(edgeManager))
            })
        }
        return appLibraryItemsPromise!!
    }

    /**
     * Adds up to four keys; a key is left out when its list is empty. All but the first need a
     * customer result.
     */
    fun getSubscribedPackagesParams(params: MutableMap<String, Any>) {
        getSubscribedServiceIdListParams(params)
        getSubscribedServicePackagesListParams(params)
        getSubscribedChannelPackagesListParams(params)
        getSubscribedSVODPackagesListParams(params)
    }

    /**
     * Keys are sorted, and the trailing ";" is dropped. For example, services "a,b" and channel
     * package "c1" give "subscribedChannelPackages:c1;subscribedServices:a,b". With no keys the
     * result is an empty string.
     */
    fun getServicesFingerprint(): String? {
        if (mServicesFingerprint == null) {
            val kv: MutableMap<String, Any> = LinkedHashMap()
            getSubscribedPackagesParams(kv)
            val sb = StringBuilder()
            for (key in kv.keys.sorted()) {
                val value = kv[key]
                sb.append(key)
                sb.append(":")
                sb.append(value.toString())
                sb.append(";")
            }
            if (sb.isNotEmpty()) {
                sb.setLength(sb.length - 1)
            }
            mServicesFingerprint = sb.toString()
        }
        return mServicesFingerprint
    }

    private fun getSubscribedServiceIdListParams(params: MutableMap<String, Any>) {
        val subscribedServicesIdList = getSubscribedSurvices()
        if (!subscribedServicesIdList.isNullOrEmpty()) {
            params["subscribedServices"] = subscribedServicesIdList
        }
    }

    /**
     * Joins the package ids with commas and no spaces; the next two helpers use the same scheme.
     */
    private fun getSubscribedServicePackagesListParams(params: MutableMap<String, Any>) {
        val packageIdList = StringBuilder()
        for (csp in customerResult!!.subscribedServicePackages) {
            if (packageIdList.isNotEmpty()) {
                packageIdList.append(",")
            }
            packageIdList.append(csp.id)
        }
        if (packageIdList.isNotEmpty()) {
            params["subscribedServicePackages"] = packageIdList.toString()
        }
    }

    private fun getSubscribedChannelPackagesListParams(params: MutableMap<String, Any>) {
        val channelPackageList = StringBuilder()
        for (cp in customerResult!!.channelPackageList) {
            if (channelPackageList.isNotEmpty()) {
                channelPackageList.append(",")
            }
            channelPackageList.append(cp.id)
        }
        if (channelPackageList.isNotEmpty()) {
            params["subscribedChannelPackages"] = channelPackageList.toString()
        }
    }

    fun getSubscribedSVODPackagesListParams(params: MutableMap<String, Any>) {
        val svodPackageList = StringBuilder()
        for (sp in customerResult!!.svodPackageList) {
            if (svodPackageList.isNotEmpty()) {
                svodPackageList.append(",")
            }
            svodPackageList.append(sp.id)
        }
        if (svodPackageList.isNotEmpty()) {
            params["subscribedSVODPackages"] = svodPackageList.toString()
        }
    }

    enum class UsernameType(val value: String) {
        ACCOUNT_ID("accountid"), CUSTOMER_ID("customerid"), CVA("cva"), RS_ID("rsid"), UNDEFINED("undefined"),
        ETI_TVID("etitvid"), SSO("sso"), COGNITO("cognito");

        companion object {
            @JvmStatic
            fun getByValue(value: String): UsernameType = values().find { it.value.equals(value, true) }
                ?: throw IllegalArgumentException("$value is not a valid login type")

            /**
             * Maps the values in order and throws on the first unknown one.
             */
            fun getByValues(vararg values: String): Array<UsernameType> = Array(values.size) { getByValue(values[it]) }
        }

    }

    companion object {
        private val TAG = SessionDataManager::class.java.simpleName

        /**
         * -1 is a value distinct from `BINGE_DISABLED`, so `isBingeEnabled` still treats it as
         * enabled.
         */
        const val BINGE_NO_LIMIT = -1
        private const val BINGE_DISABLED = 0

        /**
         * Shared preference key read by `isCastEnabled`.
         */
        const val CAST_ENABLED = "castEnabled"

        /**
         * Linear search that returns the first app whose id equals `appId`, or null.
         */
        @JvmStatic
        fun getAppById(apps: List<AppLibraryItem>, appId: String): AppLibraryItem? =
            apps.firstOrNull { appId == it.id }
    }
}
