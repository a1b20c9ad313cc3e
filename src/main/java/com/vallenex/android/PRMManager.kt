/*
 * Obtains playback resources from the PRM backend. It registers the device through a cached
 * RegisterPromise keyed by connection type, endpoint and player type, then requests a content
 * source for a Playable, validates it and fills in DRM license data. Parsed responses are
 * PRMContentSource objects, kept in an LRU cache keyed by connection type, content type, content
 * id and download flag, and reused until their cache duration ends. Backend failures become one
 * retry after re-registration, access-error reports, or typed exceptions such as
 * ResourceException, ConcurrencyCheckException and PCAException. Concurrency checks run one after
 * another on a single-worker pipeline, and resync takes over another manager's cache and pipeline.
 */
package com.vallenex.android

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.util.LruCache
import com.vallenex.android.backoffice.EndPoint
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.vod.ItvVodAssetObject
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.constants.PlayerType
import com.vallenex.android.constants.PrmConnectionType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Communicator
import com.vallenex.android.interfaces.EpisodicUnit
import com.vallenex.android.interfaces.Genre
import com.vallenex.android.interfaces.PlayMode
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.Purchasable
import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.interfaces.Seasoned
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.interfaces.TvnProvider
import com.vallenex.android.interfaces.VodAssetUnit
import com.vallenex.android.interfaces.impl.PlayableImpl
import com.vallenex.android.interfaces.impl.PlayableResourceImpl
import com.vallenex.android.models.CustomerTokens
import com.vallenex.android.models.PCAResponse
import com.vallenex.android.offline.OfflineAssetObject
import com.vallenex.android.remotescheduler.RecAsset
import com.vallenex.android.third_party.loggly.LogglyModel
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ErrorStringHelper
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.IdTitle
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.SharedUtils
import com.vallenex.android.utils.Triple
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.PipelinePromise
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.m11.client.sdk.ResponseError
import com.vallenex.m11.client.sdk.Serializer
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.annotation.AnnotationRetention

/**
 * Holds the per-session PRM state: the player type from the last requestPlayback, the registration
 * promise, the response cache and the serial pipeline. Every backend call goes through the
 * edgeManager taken from the given SessionDataManager.
 */
@Suppress("unused")
class PRMManager(private val session: ItvSession, sessionDataManager: SessionDataManager) {
    internal val sessionDataManager: SessionDataManager
    internal val edgeManager : ItvEdgeManager

    /**
     * Set by requestPlayback and read by registration, protocol checks and DRM proxy setup. While
     * it is null, getPrmRegisterPromise refuses to register, so fetchProtocolData or
     * concurrencyCheck called before any requestPlayback cannot obtain a registration.
     */
    internal var playerType: PlayerType? = null

    /**
     * Reused while connection type, endpoint and player type stay the same; getPrmRegisterPromise
     * replaces it when any of them changes, and forgetRegistrationPromise may clear it.
     */
    private var prmRegisterPromise : RegisterPromise? = null
    /**
     * Keyed by getCacheId and capped at 1000 entries, each counting as one. requestPlayback
     * returns a stored entry's promise until cacheExpireMillis passes; resync replaces this cache
     * with another manager's instance.
     */
    private var responseCache = LruCache<String, PRMContentSource>(MAX_PRM_RESPONSE_CACHE_ENTRIE)
    /**
     * A single unprioritized worker, so queued concurrency-check calls run strictly one at a time
     * in submission order.
     */
    private var serialNetwork : Pipeline = Pipeline("SERIAL_NETWORK", Pipeline.Options().setPrioritized(false).setWorkers(1))

    /**
     * Read and written only by getContentSourceDebug, so successive calls alternate between its
     * two URLs.
     */
    private var mPreviousUrl: String? = null


    init {
        this.sessionDataManager = sessionDataManager
        edgeManager = sessionDataManager.edgeManager
    }

    /**
     * The result is part of both the registration match and the cache id, so a network change
     * forces a new registration and a separate cache entry. GooglePlayer skips the lookup and
     * reports UNKNOWN. On Q and later, a cellular transport gives MOBILE, ethernet gives BROADBAND
     * and any other transport gives WIFI; no active network or no capabilities falls through to
     * UNKNOWN. Older releases use the legacy NetworkInfo, counted only while connected or
     * connecting, with the same mapping.
     */
    private fun getConnectionType(playerType: PlayerType?): PrmConnectionType {
        if (playerType == PlayerType.GooglePlayer) {
            return PrmConnectionType.UNKNOWN
        }
        val manager = session.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.let { connectivityManager ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) }
                    ?.let { caps ->
                        when {
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                                PrmConnectionType.MOBILE
                            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ->
                                PrmConnectionType.BROADBAND
                            else -> PrmConnectionType.WIFI
                        }
                    }
            } else {
                when (connectivityManager.activeNetworkInfo?.takeIf { it.isConnectedOrConnecting }?.type) {
                    null -> PrmConnectionType.UNKNOWN
                    ConnectivityManager.TYPE_MOBILE ->
                        PrmConnectionType.MOBILE
                    ConnectivityManager.TYPE_ETHERNET ->
                        PrmConnectionType.BROADBAND
                    else -> PrmConnectionType.WIFI
                }
            }
        } ?: PrmConnectionType.UNKNOWN
    }

    /**
     * Returns an unencrypted HLS resource whose URL swaps between two fixed values on each call,
     * recording the one handed out in mPreviousUrl.
     */
    private fun getContentSourceDebug(): PlayableResource {
        val url = if (mPreviousUrl == "https://devstreaming-cdn.apple.com4/videos/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8") {
            "https://devstreaming-cdn.apple.com/videos/streaming/examples/bipbop_16x9/bipbop_16x9_variant.m3u8"
        } else {
            "https://devstreaming-cdn.apple.com4/videos/streaming/examples/bipbop_4x3/bipbop_4x3_variant.m3u8"
        }
        mPreviousUrl = url
        return PlayableResourceImpl(false, PlayableResource.Protocol.HLS, url, "0", "None", 0, 0, false)
    }

    /**
     * Only a TvRecording can take the recording-source path, and only when the registration
     * supplies both a recording source URL and a recording source error URL. If either is blank,
     * recordings go through the regular content source API. getContentSource, getContentError and
     * getPrmContentSourcePromise all branch on this.
     */
    internal fun shouldUseRecordingSource(registration: PrmRegistrationObject, playable: Playable): Boolean {
        return playable is TvRecording &&
                !registration.hosts.recordingSourceUrl.isNullOrBlank() &&
                        !registration.hosts.recordingSourceErrorUrl.isNullOrBlank()
    }

    /**
     * Requests a content source and parses it. Request fields are endDateTime, contentType
     * (SINGLE_RECORDING is sent as RECORDING), contentId and, for offline assets, forDownload. The
     * call goes to recordingSource or contentSource in the current namespace. Request and parsing
     * failures both pass through handleContentSourceError before being rethrown. Player headers
     * are attached last, because they need the playbackResourceToken from the parsed response.
     */
    @Throws(IOException::class, EdgeCommException::class, JSONException::class,
            NoSuchMethodException::class, InterruptedException::class)
    internal suspend fun getContentSource(registration: PrmRegistrationObject,
                                           playable: Playable,
                                           cacheId: String?): PRMContentSource {

        ItvLog.d(TAG, "getContentSource()")

        val shouldUseRecordingSource = shouldUseRecordingSource(registration, playable)

        val requestParams = HashMap<String, Any?>()

        // Only RESTART_TV playback sends an end time, taken as the current epoch milliseconds.
        if (PlayMode.getDefault(playable as CommonInfo?) === PlayMode.RESTART_TV) {
            requestParams["endDateTime"] = System.currentTimeMillis()
        }

        val contentType = getPrmContentType(playable.type).name
        requestParams["contentType"] = contentType

        // On the recording-source path the recording's own id is sent instead of the mapped PRM
        // content id.
        val contentId = if (shouldUseRecordingSource) {
            (playable as TvRecording).id
        } else {
            getPrmContentId(playable)
        }
        requestParams["contentId"] = contentId

        if (isPlayableForDownload(playable)) {
            requestParams[PARAM_FOR_DOWNLOAD] = true
        }

        // Logs the header names only, never their values.
        ItvLog.d(TAG, "auth: ${postAuthHeadersMap.keys}")
        ItvLog.d(TAG, "contentId: ${requestParams["contentId"]}")

        val api = if (shouldUseRecordingSource) "recordingSource" else "contentSource"

        val res: Map<String, Any?>
        try {
            // If handleContentSourceError throws RegisterExpiredException (code 480), that
            // exception replaces ex and the rethrow below is never reached.
            res = edgeManager.suspendRequestCollection(prmNamespace, api, requestParams)
        }
        catch (ex: EdgeCommException) {
            handleContentSourceError(ex, registration)
            throw ex
        }

        val contentSource : PRMContentSource
        try {
            // Parsing can also raise EdgeCommException, for example while building the advertising
            // URL, so it gets the same error handling as the request.
            contentSource = PRMContentSource(session, registration, playable, parser, res.toJson(), cacheId)
        }
        catch (ex: EdgeCommException) {
            handleContentSourceError(ex, registration)
            throw ex
        }

        // The services token comes from the registration's serviceSessionId when present,
        // otherwise from the customer tokens.
        createPlayerHeaders(contentSource, registration, getServiceSessionId(registration), playable)
        return contentSource
    }

    /**
     * Code 480 becomes RegisterExpiredException, which isRetryNeeded answers by dropping the
     * registration and retrying once. Codes of 500 and above trigger a fire-and-forget
     * access-error report against the content source URL. All other codes do nothing here, and the
     * caller rethrows the original exception.
     */
    private fun handleContentSourceError(ex: EdgeCommException, registration: PrmRegistrationObject){
        ItvLog.d(TAG, "getContentSource(), exception ex=$ex")

        if (ex.responseCode == PRM_ERROR_INVALID_CUSTOMER_TOKENS) {
            throw RegisterExpiredException("Session Expired at: " + Date())
        }
        if (ex.responseCode >= INTERNAL_SERVER_ERROR) {
            ItvLog.e(TAG, "res.errorCode = " + ex.responseCode)
            accessError(registration, registration.hosts.contentSourceUrl, ex.responseCode)
        }
    }

    @Throws(JSONException::class, EdgeCommException::class, IOException::class,
            NoSuchMethodException::class, InterruptedException::class)
    /**
     * Reports a failed content source and asks for a replacement through recordingSourceError or
     * contentSourceError. It sends the same fields as getContentSource, plus errorId and the
     * failed source's resource id and token. The replacement keeps the failed source's cacheId.
     * Backend errors here propagate directly without handleContentSourceError.
     */
    internal suspend fun getContentError(registration: PrmRegistrationObject,
                                         playable: Playable,
                                         failed : PRMContentSource): PRMContentSource {

        ItvLog.d(TAG, "getContentError()")

        val contentType = getPrmContentType(playable.getType())

        val shouldUseRecordingSource = shouldUseRecordingSource(registration, playable)

        val requestParams = LinkedHashMap<String, Any?>()

        if (PlayMode.getDefault(playable as CommonInfo?) === PlayMode.RESTART_TV) {
            requestParams["endDateTime"] = System.currentTimeMillis()
        }

        requestParams["contentType"] = contentType.name

        val contentId = if (shouldUseRecordingSource) {
            (playable as TvRecording).id
        } else {
            getPrmContentId(playable)
        }
        requestParams["contentId"] = contentId

        if (isPlayableForDownload(playable)) {
            requestParams[PARAM_FOR_DOWNLOAD] = true
        }

        // errorId carries the code recorded on the failed source, either from the backend response
        // or from markForError.
        requestParams["errorId"] = failed.errorCode

        fillContentSourceIds(requestParams, failed)

        val api = if (shouldUseRecordingSource) "recordingSourceError" else "contentSourceError"

        val map: Map<String, Any?> = edgeManager.suspendRequestCollection(prmNamespace, api, requestParams)
        var contentSource = PRMContentSource(session, registration, playable, parser, map.toJson(), failed.cacheId)
        // When the error endpoint returns no playback URL, a fresh content source request is made.
        // Any failure of that request propagates from here.
        if( TextUtils.isEmpty(contentSource.playbackUrl) ) {
            // re-do the contentSource request
            contentSource = getContentSource( registration, playable, failed.cacheId)
        }

        createPlayerHeaders(contentSource, registration, getServiceSessionId(registration), playable)
        return contentSource
    }

    /**
     * Does nothing under M11. Otherwise each PRM header is attached to the source: Authorization
     * (empty when the session has no header), the PRM session token, the playback resource token,
     * the packages and services tokens, the device filter token and the purchase proof. The
     * purchase proof is empty for non-purchasable playables. Fetching the customer tokens is a
     * suspend network call.
     */
    @Throws(IOException::class, EdgeCommException::class, JSONException::class)
    internal suspend fun createPlayerHeaders(contentSource: PRMContentSource,
            registration: PrmRegistrationObject,
            servicesToken: String,
            playable: Playable?
    ) {

        if( ItvEdgeManager.isM11 ) {
            // No player headers are added for M11
            return
        }

        val purchToken = if (playable is Purchasable) playable.purchaseProofToken else ""
        contentSource.addHeaderParam("Authorization", authHeader)
        contentSource.addHeaderParam("mn-prm-session", registration.prmSessionToken)
        contentSource.addHeaderParam("mn-playback", contentSource.playbackResourceToken)

        getCustomerTokens().let {
            contentSource.addHeaderParam("mn-packages", it.packagesToken)
            contentSource.addHeaderParam("mn-services", servicesToken)
        }

        contentSource.addHeaderParam("mn-device-filters", registration.deviceInfoToken)
        contentSource.addHeaderParam("mn-purchase", purchToken)
    }

    /**
     * The API family for every collection request: "prm4" whenever the session has a prmv4
     * endpoint, otherwise "prm".
     */
    internal val prmNamespace : String
        get() = if (getEndPoint(EndPoint.Id.prmv4) != null) "prm4" else "prm"

    /**
     * Builds a promise only when all of these hold: a playable is given, prmv4 is configured, the
     * registration has both DRM proxy URLs, and the source's license URL contains the proxy URL.
     * Otherwise it returns null, meaning no proxy error lookup applies. A missing or non-string
     * license URL counts as not matching.
     */
    private fun createDRMProxyError(source: PRMContentSource, playable: Playable?): Promise<Void>? {
        val isDRMProxy = (playable != null && getEndPoint(EndPoint.Id.prmv4) != null &&
                source.registration != null &&
                !source.registration.hosts.drmProxyUrl.isNullOrEmpty() &&
                !source.registration.hosts.drmProxyErrorUrl.isNullOrEmpty() &&
                (source.getProtocolData("PROTOCOL_DATA_LICENSE_URL") as? String)
                        ?.contains(source.registration.hosts.drmProxyUrl!!) ?: false)

        return if (isDRMProxy)
            // The lookup runs on the session's network bus, passing the playable, this manager and
            // the source.
            session.bus.network.makePromise(SuspendCallable.create { createDRMProxyError(playable, this, source) })
        else
            null
    }

    /**
     * Takes the status from the response map's statusCode, falling back to the error's response
     * code, so at least one of them must be present. 307 is only logged. 403 and 480 drop the
     * registration and throw RegisterExpiredException. 465 to 467 throw ConcurrencyCheckException
     * built from the response's body object with stop-on-error set. 200 passes. Any other status
     * rethrows the given error, or a new EdgeCommException carrying that status.
     */
    @Throws(EdgeCommException::class, JSONException::class, ConcurrencyCheckException::class)
    internal fun drmErrorHandler(
            source: PRMContentSource,
            response: Map<String, Any>?,
            error: EdgeCommException?,
            sessionDataManager: SessionDataManager
    ) {
        val statusCode = (response?.get("statusCode") as Int?) ?: error!!.responseCode
        ItvLog.d(TAG, "drmErrorHandler, statusCode=$statusCode")
        when (statusCode) {
            WRONG_SERVER_ERROR ->
                ItvLog.e(TAG, "FIXME: drmProxyError: Wrong server!!!")
            SESSION_EXPIRED,
            PRM_ERROR_INVALID_CUSTOMER_TOKENS -> {
                forgetRegistrationPromise(Promise.Amnesia.FULL)
                throw RegisterExpiredException("Session Expired at: " + Date())
            }
            PRM_ERROR_CONCURRENCY_SERVICE_LIMIT_EXCEEDED,
            PRM_ERROR_CONCURRENCY_CONTENT_LIMIT_EXCEEDED,
            PRM_ERROR_CONCURRENCY_CONTENT_GROUP_LIMIT_EXCEEDED -> {
                val registration = source.registration
                // The concurrency branch reads from the response map itself, so it relies on a
                // response being present and on it containing a JSON body object.
                val concurrencyCheckObject = response!!.toJson()
                val responseBody = concurrencyCheckObject.getJSONObject("body")
                throw ConcurrencyCheckException(source, ConcurrencyCheckResponse(statusCode, true, registration, responseBody))
            }
            200 -> {}
            else -> throw error ?: EdgeCommException(statusCode)
        }
    }

    /**
     * Fetched from edgeManager on every call; this manager keeps no local copy.
     */
    @Throws(EdgeCommException::class, IOException::class, JSONException::class)
    private suspend fun getCustomerTokens(): CustomerTokens = edgeManager.getCustomerResult().tokens

    /**
     * Private and read only for the debug log in getContentSource; the prmv4 headers are chosen
     * whenever that endpoint exists.
     */
    private val postAuthHeadersMap: Map<String, String> get() = when {
        getEndPoint(EndPoint.Id.prmv4) != null -> edgeManager.getPostAuthHeadersMap(EndPoint.Id.prmv4)
        else -> edgeManager.getPostAuthHeadersMap(EndPoint.Id.prm)
    }

    /**
     * Registers first and fills in protocol data with the registration. If registration fails, it
     * still fills them without a registration, so encrypted DASH then takes the VUID license path
     * rather than the DRM proxy.
     */
    fun <T: PlayableResource> fetchProtocolData(resource: T): Promise<T> {
        return registerPrm().also2(
                { registration -> fetchProtocolData(resource, registration, null) },
                { fetchProtocolData(resource, null, null) })
    }

    /**
     * The public entry point allows exactly one retry after a retryable failure.
     */
    fun requestPlayback(playable: Playable, playerType: PlayerType): Promise<PlayableResource> {
        return requestPlayback(playable, playerType, true)
    }

    /**
     * Fails at once when no PRM endpoint is configured or the session has no device data. On
     * failure, isRetryNeeded classifies the error and forgets the registration where needed; a
     * RETRY_NEEDED result triggers exactly one more attempt, made with retry=false so it cannot
     * recurse further.
     */
    private fun registerPrm(retry: Boolean = true): Promise<PrmRegistrationObject> {
        val endPoint = getEndPoint() ?: return Promise.forError(RuntimeException("PRM not configured"))
        val connectionType = getConnectionType(playerType)
        if (edgeManager.deviceData == null) {
            return Promise.forError(RuntimeException("Session is closed. Can't register in PRM!"))
        }
        // Chooses the prmv4 base URL when available, so switching endpoints yields a new
        // RegisterPromise.
        var registerPromise = getPrmRegisterPromise(connectionType, endPoint.baseUrl)
        // Unless the protocol preference is 2, the VUID is requested along with the registration
        if (PlayableImpl.PROTOCOL_PREFERENCE != 2) {
            registerPromise = sessionDataManager.getVuid(edgeManager.deviceData!!.casId)
                    .alsoPromise(registerPromise, registerPromise)
        }
        return Promise.forPromise(registerPromise).then(Promise.identity(), { e ->
            if (isRetryNeeded(e) == RETRY_NEEDED && retry) registerPrm(false) else Promise.forError(e)
        })
    }

    /**
     * Records the player type, then checks the cache. A stored entry is returned when unexpired
     * and either error-free or failed with a cacheable code. Example: an entry that failed with
     * 462 is served again until it expires, so callers get the same failure with no network call;
     * an entry that failed with 1001 is requested again.
     */
    private fun requestPlayback(playable: Playable, playerType: PlayerType, retry: Boolean): Promise<PlayableResource> {

        ItvLog.d(TAG, "requestPlayback playable=$playable, retry=$retry, playerType=$playerType")

        this.playerType = playerType
        val connectionType = getConnectionType(playerType)
        val cacheId = getCacheId(playable, connectionType)
        val cacheEntry = responseCache[cacheId]

        if ( cacheEntry != null && cacheEntry.cacheExpireMillis > System.currentTimeMillis() && (!cacheEntry.hasError() || cacheEntry.isErrorCached)) {
            return cacheEntry.promise!!
        }

        // Keeps the registration for the failure branch; it stays null when registration itself
        // failed, which steers the fallback away from the DRM proxy.
        val registrationObject = AtomicReference<PrmRegistrationObject?>(null)

        // The returned promise is created first and handed down, so the cached PRMContentSource
        // stores the same promise that callers receive now.
        return Promise.forLater<PlayableResource>()
                .apply {
                    resolve(registerPrm().also2({ registration ->
                        registrationObject.set(registration)
                        getPrmContentSourcePromise(registration, cacheEntry, playable, cacheId, this)
                    }, { ex ->
                        val retryNeeded = isRetryNeeded(ex)
                        // A retryable error restarts the whole request once, with retry=false.
                        if (retryNeeded == RETRY_NEEDED && retry) {
                            requestPlayback(playable, playerType, false)
                        } else if (ex !is ResourceException && ex !is PCAException && retryNeeded != RETRY_NOT_NEEDED_DO_AUTOLOGIN) {
                            fetchProtocolData(PlayableImpl.getDefaultPlayableResource(playable.multiplePlayableResources, playerType), registrationObject.get(), playable)
                        } else {
                            Promise.forError(ex)
                        }
                    }))
                }
    }

    /**
     * Only encrypted DASH is changed; any other resource is returned as it is, and a null resource
     * fails. With a usable DRM proxy, the license URL is filled only if empty: the proxy URL with
     * "/Widevine" appended, so proxy X gives X/Widevine. Under M11 the session token, playback
     * token and purchase proof are then added as query parameters. Without a proxy, a VUID is
     * fetched and always overwrites the license URL.
     */
    private fun <T : PlayableResource> fetchProtocolData(resource: T?, registration: PrmRegistrationObject?, playable: Playable?): Promise<T> {
        return when {
            resource == null -> Promise.forError(IllegalArgumentException("PlayableResource is NULL"))
            resource.isEncrypted && resource.playableProtocol == PlayableResource.Protocol.DASH -> {
                if (useDrmProxy(registration)) {

                    // Initialize license server Url
                    if (TextUtils.isEmpty(resource.getProtocolData("PROTOCOL_DATA_LICENSE_URL") as CharSequence?)) {
                        var licenseUrl = registration!!.hosts.drmProxyUrl + '/' + DRM_TYPE_WIDEVINE

                        if (ItvEdgeManager.isM11) {
                            licenseUrl = ItvEdgeManager.getURLString(licenseUrl, mutableMapOf(
                                    "m11-user-session" to edgeManager.sessionResult?.m11SessionToken,
                                    "m11-playback" to (resource as? PRMContentSource)?.playbackResourceToken,
                                    "m11-purchase-proof" to ((playable as? Purchasable)?.purchaseProofToken ?: "")))
                        }

                        ItvLog.d(TAG, "Content is encrypted. Using drmProxyUrl: $licenseUrl")
                        resource.setProtocolData("PROTOCOL_DATA_LICENSE_URL", licenseUrl)

                        // Only TelviNex is told to use the DRM proxy explicitly.
                        if (PlayerType.TelviNex == playerType) {
                            // This flag is set only together with a newly filled license URL, so a
                            // resource that already had one never gets it.
                            resource.setProtocolData("PROTOCOL_DATA_USE_DRM_PROXY", true)
                        }
                    }

                    Promise.forValue(resource)
                } else {
                    ItvLog.d(TAG, "Content is encrypted. Requesting VUID")
                    // Requires device data to be present; the VUID lookup is asynchronous and the
                    // resource is returned once it resolves.
                    sessionDataManager.getVuid(edgeManager.deviceData!!.casId).then { vuid ->
                        resource.setProtocolData("PROTOCOL_DATA_LICENSE_URL", ItvEdgeManager.getWidevineLicenseUrl(vuid))
                        resource
                    }
                }
            }
            else -> Promise.forValue(resource)
        }
    }

    /**
     * Private recordings are rejected unless the recording-source path applies. Otherwise the
     * request runs on the network bus and the result goes into the cache before validation, so
     * failures are cached as well. Checks run in this order: backend errorCode, non-empty URL
     * (1003), protocol playable by this player (1001), encryption configuration (1002). The first
     * failure stops the chain. Example: errorCode 0 with an empty URL fails with 1003, which is
     * cacheable, so repeat requests get this failure until expiry.
     */
    private fun getPrmContentSourcePromise(registration: PrmRegistrationObject,
                                            cacheEntry: PRMContentSource?,
                                            playable: Playable,
                                            cacheId: String,
                                            promise: Promise<PlayableResource>): Promise<PlayableResource> {

        val isRecordingSourceMode = shouldUseRecordingSource(registration, playable)

        return when {
            // Private recordings are only requested from PRM through the recording source
            PlayableImpl.getDefaultPlayableResource(playable.multiplePlayableResources, playerType) is PlayableResource.Private
                    && !isRecordingSourceMode ->
                Promise.forError(Exception("Skip PRM for private recording!"))
            else ->
                session.bus.network.makePromise(SuspendCallable.create { prmContentSourcePromise(cacheEntry, registration, playable, cacheId) })
                    .alsoPromise(Functions.F1<Promise<PlayableResource>, PRMContentSource> { contentSource ->
                        responseCache.put(contentSource.cacheId, contentSource)
                        // Linking the source to the outer promise is what lets requestPlayback
                        // hand out the cached result later.
                        contentSource.promise = promise

                        // Logs the failure, records it on the source so cache lookups see it, and
                        // rejects the chain with a ResourceException carrying the code.
                        fun throwError(errorCode: Int) {
                            sendLogglyError(errorCode, playable as CommonInfo)

                            contentSource.markForError(errorCode)

                            throw Promise.RuntimeExecutionException(ResourceException(contentSource, errorCode))
                        }

                        if (contentSource.errorCode != 0) {
                            throwError(contentSource.errorCode)
                        }

                        if (!checkPlaybackAvailable(contentSource)) {
                            throwError(PRM_ERROR_PLAYBACK_BLOCKED)
                        }

                        if (!checkProtocol(contentSource, playerType)) {
                            throwError(PRM_ERROR_WRONG_STREAM_PROTOCOL)
                        }

                        if (!PlayableResource.checkEncryption(contentSource)) {
                            throwError(PRM_ERROR_WRONG_DRM_CONFIGURATION)
                        }

                        // Only a source that passed every check gets its DRM license data filled
                        // in.
                        fetchProtocolData<PlayableResource>(contentSource, registration, playable)
                    })
        }
    }

    /**
     * Sends the error through the singleton session's logging client rather than this manager's
     * session, with severity LOW for codes isExpectedError knows and HIGH for all others.
     */
    private fun sendLogglyError(errorCode: Int, content: CommonInfo) {

        ItvSession.getInstance().logglyClient.send(
                LogglyModel.forMinerva(
                        ItvSession.getInstance().getSessionData(),
                        TAG,
                        content,
                        errorCode.toString(),
                        "PRM",
                        if (isExpectedError(errorCode)) "LOW" else "HIGH",
                        null,
                        null
                )
        )
    }

    /**
     * True only with a prmv4 endpoint and a registration that has a non-blank DRM proxy URL.
     */
    internal fun useDrmProxy(registration: PrmRegistrationObject?) =
            getEndPoint(EndPoint.Id.prmv4) != null &&
                    registration != null &&
                    !registration.hosts.drmProxyUrl.isNullOrBlank()

    /**
     * Compares hosts only, so scheme, port and path differences are ignored. A malformed URL or a
     * missing proxy URL yields false.
     */
    internal fun isPRMLicenseServer(registration: PrmRegistrationObject, licenseUrl: String): Boolean {
        try {
            if (registration.hosts.drmProxyUrl != null) {
                if (URL(licenseUrl).host == URL(registration.hosts.drmProxyUrl).host) {
                    return true
                }
            }
        } catch (ex: MalformedURLException) {
            // ignore
        }
        return false
    }

    /**
     * Returns null for sources that do not use PCA. For a PCA source the device must be present.
     * It sends casId, content URL, the protocol's string form followed by "_PCA", encryption and
     * the resource ids to pcaBridge. A 403 becomes TokenExpired, which isRetryNeeded treats as
     * retryable; every other failure becomes a PCAException carrying the response code.
     */
    @Throws(IOException::class, EdgeCommException::class, JSONException::class)
    internal suspend fun requestPCAIfNeeded(contentSource: PRMContentSource, device: DeviceFollowData?): PCAResponse? {
        if (!contentSource.isPCA) {
            return null
        }

        val requestData = LinkedHashMap<String, Any?>()
        requestData["casId"] = device!!.casId
        requestData["contentUrl"] = contentSource.playbackUrl
        requestData["protocol"] = "${contentSource.playableProtocol}_PCA"
        requestData["encryption"] = contentSource.encryptionType
        fillContentSourceIds(requestData, contentSource)

        val map: Map<String, Any?> = try {
            edgeManager.suspendRequestCollection(prmNamespace, "pcaBridge", requestData)
        } catch (ex: EdgeCommException) {
            when(ex.responseCode) {
                SESSION_EXPIRED -> throw EdgeCommException.TokenExpired(ex.message)
                else -> throw PCAException(ex.responseCode, ex.message)
            }
        }
        return PCAResponse(map.toJson())
    }

    /**
     * Returns null when the source is not subject to concurrency checks, so callers must handle
     * null. Otherwise it registers, then queues the check on the serial pipeline, behind any
     * pending checks.
     */
    fun concurrencyCheck(source: PRMContentSource,
                         status: String?,
                         playbackSessionId: String?,
                         playbackSessionToken: String?,
                         playbackPositionSec: Int?,
                         playbackDurationSec: Int?): Promise<ConcurrencyCheckResponse>? {
        return source.takeIf { it.isConcurrencyChecked }?.run {
            registerPrm().alsoPromise { registration ->
                serialNetwork.makePromise(SuspendCallable.create { concurrencyCheck(status, playbackPositionSec, playbackDurationSec, playbackSessionId, source, playbackSessionToken, this@PRMManager, registration) })
            }
        }
    }

    /**
     * Shares the serial pipeline with concurrencyCheck, so this check waits behind any queued
     * ones.
     */
    fun concurrencyCheckChromecast(concurrencyCheckData: Triple<String, String, JSONObject>): Promise<Void> {
        return serialNetwork.makePromise(SuspendCallable.create { concurrencyCheckChromecast(concurrencyCheckData, this) })
    }

    /**
     * Asks the cached registration to forget its result in the given mode. The field is cleared
     * only when the promise then reports PENDING, so the next registration builds a fresh
     * RegisterPromise; otherwise the same object is kept.
     */
    internal fun forgetRegistrationPromise(mode : Promise.Amnesia) {
        prmRegisterPromise?.run {
            ItvLog.d(TAG, "forgetRegistrationPromise() $mode")
            forgetResult(mode)
            if (Promise.Status.PENDING == status) prmRegisterPromise = null
        }
    }

    /**
     * The own pipeline is shut down, waiting at most the short timeout, before the other manager's
     * pipeline replaces it. The registration is forgotten at the end, so the next request
     * registers again.
     */
    fun resync(managers: ManagerHolder) {
        responseCache = managers.prmManager.responseCache
        serialNetwork.shutdown(Communicator.SHORT_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
        serialNetwork = managers.prmManager.serialNetwork

        // forget the prm registration promise
        forgetRegistrationPromise(Promise.Amnesia.FULL)
    }

    /**
     * Posts the body to concurrencyCheck; url is used only for access-error reports. No response
     * (-1) or a 5xx sends a new access error with code 0. A 403 forgets the registration and
     * starts a new one without waiting. If the cause is a ResponseError, a JSON object with
     * statusCode and body is returned, so callers can treat the failure as a response. Example: a
     * 503 whose body is not valid JSON returns statusCode 503 with an empty body object.
     */
    @Throws(IOException::class, EdgeCommException::class, JSONException::class)
    internal suspend fun makePostOnOutageCallAccessError(register: PrmRegistrationObject, url : String,
                                                         body : Map<String, Any?>) : JSONObject
    {
        try {
            val res: Map<String, Any?> = edgeManager.suspendRequestCollection(prmNamespace, "concurrencyCheck", body)
            return res.toJson()
        }
        catch (edgeEx: EdgeCommException) {
            ItvLog.d(TAG, "ConcurrencyCheckResponse.onError | http failure, cause = ${edgeEx.localizedMessage}")
            when {
                // No response or a server outage: send a new access error
                edgeEx.responseCode == -1 || edgeEx.responseCode in 500 until 600 ->
                    accessError(register, url, 0)
                edgeEx.responseCode == HttpURLConnection.HTTP_FORBIDDEN -> {
                    ItvLog.d(TAG, "ConcurrencyCheckResponse.onError | response code = ${edgeEx.responseCode}")
                    forgetRegistrationPromise(Promise.Amnesia.FULL)
                    registerPrm().poke()
                }
            }

            val cause = edgeEx.cause
            if (cause is ResponseError) {
                val internalJson = JSONObject()
                val body = try {
                            val responseBody = cause.response?.get("body")
                                    ?.let{ if (it is String) it else Serializer.serialize(it) }
                            JSONObject(responseBody ?: "{}")
                        }
                        catch (ignore: JSONException) {
                            JSONObject()
                        }

                internalJson.put("statusCode", cause.response?.get("statusCode") as? Int ?: edgeEx.responseCode)
                internalJson.put("body", body)

                return internalJson
            }

            // Failures that carry no ResponseError reach the caller unchanged, after any
            // access-error or re-registration side effects above.
            throw edgeEx
        }
    }

    @Suppress("SameParameterValue")
    private fun accessError(register: PrmRegistrationObject, url : String, responseCode : Int)
    {
        // Fire-and-forget: poke starts the call without waiting, and its result is not observed
        // here.
        session.makePromise("accessError", SuspendCallable.create { accessError(url, this, responseCode, register) }).poke()
    }

    /**
     * Points the registration's concurrency check URL at the URL the response actually came from;
     * a null connection URL leaves it unchanged.
     */
    private fun replaceConcurrencyCheckUrl(response : Communicator.HttpResponse, register: PrmRegistrationObject)
    {
        val connectionUrl = response.connectionUrl
        if (connectionUrl != null) {
            register.hosts.setConcurrencyCheckUrl(connectionUrl.toString())
        }
    }

    /**
     * False when no PRM endpoint is configured.
     */
    private val isHeaderLogin: Boolean
        get () = getEndPoint()?.isTokenLogin ?: false

    /**
     * Classifies a failure and forgets the registration as a side effect. Order matters:
     * RegisterExpiredException and BadRequest are also EdgeCommExceptions. TokenExpired under
     * header login retries only if auto-login succeeds, and otherwise suppresses both retry and
     * fallback. RegisterExpiredException and code 480 forget fully and retry. BadRequest keeps the
     * registration and does not retry. Anything else forgets only failed results and does not
     * retry.
     */
    private fun isRetryNeeded(arg: Exception): Int {
        return when {
            arg is EdgeCommException.TokenExpired -> {
                forgetRegistrationPromise(Promise.Amnesia.FULL)
                // doAutoLogin is called synchronously here, and only for header-token logins.
                if (isHeaderLogin && !edgeManager.doAutoLogin()) {
                    RETRY_NOT_NEEDED_DO_AUTOLOGIN
                }
                else {
                    RETRY_NEEDED
                }
            }
            arg is RegisterExpiredException -> {
                forgetRegistrationPromise(Promise.Amnesia.FULL)
                RETRY_NEEDED
            }
            arg is EdgeCommException && arg.responseCode == PRM_ERROR_INVALID_CUSTOMER_TOKENS -> {
                forgetRegistrationPromise(Promise.Amnesia.FULL)
                RETRY_NEEDED
            }
            arg is RegisterPromise.BadRequest -> RETRY_NOT_NEEDED
            else -> {
                forgetRegistrationPromise(Promise.Amnesia.FAILURES_ONLY)
                RETRY_NOT_NEEDED
            }
        }
    }

    /**
     * Empty when there is no session result or no Authorization entry.
     */
    private val authHeader: String
        get() = edgeManager.sessionResult?.authorizationHeader?.get("Authorization") ?: ""

    private fun getEndPoint(endPointId: EndPoint.Id): EndPoint? = edgeManager.sessionResult?.getEndPoint(endPointId)

    /**
     * prmv4 wins over prm whenever both are configured.
     */
    private fun getEndPoint(): EndPoint? {
        return getEndPoint(EndPoint.Id.prmv4) ?: getEndPoint(EndPoint.Id.prm)
    }

    val isPRMv4Enabled: Boolean get() = getEndPoint(EndPoint.Id.prmv4) != null

    /**
     * Reuses the cached registration when connection type, endpoint and player type all match.
     * Otherwise a new RegisterPromise replaces it; it is marked to forget its result automatically
     * and tagged for logging. Without a player type it fails instead. Device data is not checked
     * here; registerPrm ensures it is present.
     */
    private fun getPrmRegisterPromise(connectionType: PrmConnectionType, endPoint: String): Promise<PrmRegistrationObject> {

        //Use the cached request if all configs are not changed
        if (prmRegisterPromise?.matches(connectionType, endPoint, playerType) == true)
            return prmRegisterPromise!!

        if (playerType != null) {

            prmRegisterPromise = RegisterPromise(
                    edgeManager, session.bus.network, connectionType, endPoint, edgeManager.deviceData!!, playerType!!, prmNamespace)
                .apply {
                    isAutoForget = true
                    tag = "prmRegister"
                }

            return prmRegisterPromise!!
        } else {
            return Promise.forError(Exception("PRMManager: No playerType is specified. Can not register!"))
        }
    }

    /**
     * Prefers the registration's serviceSessionId; only when that is empty is the services token
     * fetched from the customer result.
     */
    @Throws(EdgeCommException::class, JSONException::class, IOException::class)
    internal suspend fun getServiceSessionId(registration: PrmRegistrationObject): String = when {
        !registration.serviceSessionId.isNullOrEmpty() -> registration.serviceSessionId
        else -> getCustomerTokens().servicesToken
    }

    /**
     * A pipeline promise that runs the registration call with the parameters captured at
     * construction. Three of them (connection type, endpoint, player type) are kept so that
     * matches can decide whether the cached promise still fits the current configuration.
     */
    internal class RegisterPromise(edgeManager: ItvEdgeManager,
                          pipeline: Pipeline,
                          private val connectionType: PrmConnectionType,
                          private val endPoint : String,
                          device: DeviceFollowData,
                          private val playerType: PlayerType,
                          prmNamespace: String)
        : PipelinePromise<PrmRegistrationObject>(pipeline, SuspendCallable.create { registerPromise(playerType, device, connectionType, edgeManager, prmNamespace) }) {
        fun matches(connectionType: PrmConnectionType, endPoint: String, playerType: PlayerType?) =
                (this.connectionType == connectionType && this.endPoint == endPoint && this.playerType == playerType)

        // Fixed at status 400; isRetryNeeded treats it as final and leaves the registration in
        // place.
        class BadRequest(message: String?) : EdgeCommException(400, message)
    }

    /**
     * A playable resource built from a PRM response, from explicit values when cloning, or from a
     * Parcel. Besides the playback data it keeps the registration, the cache expiry, the resource
     * id and token, the concurrency flags and the response tags. It also holds error state and the
     * promise shared with requestPlayback callers.
     */
    open class PRMContentSource : PlayableResourceImpl, Parcelable {
        internal val registration : PrmRegistrationObject
        /**
         * An absolute epoch time in milliseconds; the cache serves the entry only while the
         * current time is below it.
         */
        val cacheExpireMillis : Long
        @JvmField val playbackResourceId : String?
        @JvmField val playbackResourceToken : String?
        val cacheId : String?
        @JvmField val stopPlaybackOnConcurrencyError : Boolean
        @JvmField val isConcurrencyChecked : Boolean
        val tags : MutableList<String>
        @JvmField val downloadKeyDuration: Long
        @JvmField val playbackDuration: Long

        /**
         * Set by getPrmContentSourcePromise and handed back by cache hits. It is not parcelled, so
         * a restored source has none.
         */
        internal var promise: Promise<PlayableResource>? = null

        /**
         * 0 means no error. It is set from the response or by markForError, and survives
         * parcelling.
         */
        internal var errorCode = 0

        /**
         * Set only by markForError and not parcelled, so a restored source reports no error even
         * when errorCode is non-zero.
         */
        private var hasError = false

        /**
         * Takes every field directly, with no JSON parsing or URL rewriting; clone uses it to
         * build PCA variants.
         */
        constructor(registration: PrmRegistrationObject,
                    encrypted: Boolean?,
                    protocol: PlayableResource.Protocol?,
                    playbackUrl: String,
                    analyticsSubObjectId: String?,
                    encryptionType: String?,
                    cacheExpireMillis: Long,
                    playbackResourceId: String?,
                    playbackResourceToken: String?,
                    cacheId: String?,
                    stopPlaybackOnConcurrencyError: Boolean,
                    isConcurrencyChecked: Boolean,
                    padin: Int,
                    padout: Int,
                    downloadKeyDuration: Long,
                    playbackDuration: Long,
                    tags: MutableList<String>,
                    isPCA: Boolean,
                    identifierUrl: String) : super(encrypted, protocol, playbackUrl, analyticsSubObjectId, encryptionType, padin, padout, 0, 0, isPCA, identifierUrl) {
            this.registration = registration
            this.cacheExpireMillis = cacheExpireMillis
            this.playbackResourceId = playbackResourceId
            this.playbackResourceToken = playbackResourceToken
            this.cacheId = cacheId
            this.stopPlaybackOnConcurrencyError = stopPlaybackOnConcurrencyError
            this.isConcurrencyChecked = isConcurrencyChecked
            this.downloadKeyDuration = downloadKeyDuration
            this.playbackDuration = playbackDuration
            this.tags = tags
            mPlaybackUrl = playbackUrl
        }

        /**
         * Parses a PRM response. The mapper fills protocol, encryption, URL, analytics id and
         * pads. The cache duration in seconds is added to the current time: 60 at time T gives
         * T+60000. A missing duration gives an expiry equal to the creation time, so the entry is
         * never served from cache.
         */
        @Throws(InterruptedException::class, JSONException::class)
        constructor(session: ItvSession,
                    registration: PrmRegistrationObject,
                    playable: Playable,
                    parser: ItvJSONParser<*>,
                    json: JSONObject,
                    cacheId: String?) :  super(PRM_PLAYABLE_MAPPER, parser, json) {

            this.registration = registration
            cacheExpireMillis =  System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(json.optLong("cacheDuration"))
            // The default is the field's current value of 0, so a response without errorCode
            // counts as error-free.
            errorCode = json.optInt("errorCode", errorCode)
            // optString yields an empty string when a key is absent; fillContentSourceIds then
            // skips it.
            playbackResourceId = json.optString("playbackResourceId")
            playbackResourceToken = json.optString("playbackResourceToken")
            this.cacheId = cacheId
            stopPlaybackOnConcurrencyError = !json.optBoolean("skipConcurrencyOnError", true)
            isConcurrencyChecked = json.optBoolean("concurrency")

            this.downloadKeyDuration = json.optLong("downloadKeyDuration")
            this.playbackDuration = json.optLong("playbackDuration")

            tags = mutableListOf()
            // Tags are plain strings; HAS_ADVERTISING is the one that triggers the advertising URL
            // rewrite.
            val resultArray = json.optJSONArray("tags")
            if (resultArray != null) {
                for (i in 0 until resultArray.length()) {
                    resultArray.getString(i).let {
                        tags.add(it)
                    }
                }
            }

            // The URL from the parent's mapping, read before this class's getPlaybackUrl override
            // takes effect.
            var resultPlaybackUrl = super.getPlaybackUrl()

            // For every player type except GooglePlayer the URL is rewritten for advertising.
            // Communication or I/O failures keep the unmodified URL; interruption propagates.
            if (registration.playerType != PlayerType.GooglePlayer) {
                try {
                    // These requests happen synchronously.
                    resultPlaybackUrl = getPlaybackUrl(session, resultPlaybackUrl!!, playable as CommonInfo?, tags)
                } catch (e: EdgeCommException) {
                    ItvLog.w(TAG, "Can't append PRM Playback URL query parameters.", e)
                } catch (e: IOException) {
                    ItvLog.w(TAG, "Can't append PRM Playback URL query parameters.", e)
                }
            }

            ItvLog.d(TAG, "PRMContentSource, playbackUrl=$resultPlaybackUrl")

            // The URL must be non-null at this point; it becomes the value that the overridden
            // getPlaybackUrl returns.
            mPlaybackUrl = resultPlaybackUrl!!
        }

        /**
         * Defaults to true and is not parcelled.
         */
        private var isPRMLicenseServer = true

        fun isPRMLicenseServer() = isPRMLicenseServer

        fun setPRMLicenseServer(isPRMLicenseServer: Boolean) {
            this.isPRMLicenseServer = isPRMLicenseServer
        }

        /**
         * Backs the getPlaybackUrl override; every constructor sets it.
         */
        var mPlaybackUrl : String

        /**
         * Reads the fields in exactly the order writeToParcel writes them, after the parent's
         * fields; the two methods must change together.
         */
        constructor(`in`:Parcel) : super(`in`) {
            registration = `in`.readParcelable(PrmRegistrationObject::class.java.classLoader)!!
            cacheExpireMillis = `in`.readLong()
            playbackResourceId = `in`.readString()
            playbackResourceToken = `in`.readString()
            cacheId = `in`.readString()
            // Booleans travel as single bytes, where any non-zero value reads as true.
            stopPlaybackOnConcurrencyError = `in`.readByte() != 0.toByte()
            isConcurrencyChecked = `in`.readByte() != 0.toByte()
            downloadKeyDuration = `in`.readLong()
            playbackDuration = `in`.readLong()
            errorCode = `in`.readInt()
            tags = ArrayList()
            `in`.readStringList(tags)
            mPlaybackUrl = `in`.readString()!!
        }

        /**
         * Writes the fields after the parent's; promise, hasError and the license-server flag are
         * not written.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)

            dest.writeParcelable(registration, flags)
            dest.writeLong(cacheExpireMillis)
            dest.writeString(playbackResourceId)
            dest.writeString(playbackResourceToken)
            dest.writeString(cacheId)
            dest.writeByte((if (stopPlaybackOnConcurrencyError) 1 else 0).toByte())
            dest.writeByte((if (isConcurrencyChecked) 1 else 0).toByte())
            dest.writeLong(downloadKeyDuration)
            dest.writeLong(playbackDuration)
            dest.writeInt(errorCode)
            dest.writeStringList(tags)
            dest.writeString(mPlaybackUrl)
        }

        /**
         * The cache lookup in requestPlayback and isErrorCached both depend on this state.
         */
        fun markForError(errorCode : Int) {

            ItvLog.d(TAG, "markForError, errorCode=$errorCode")

            hasError = true
            this.errorCode = errorCode
        }

        /**
         * Goes through the singleton session's PRM manager; it returns null when there is no
         * manager or when the DRM proxy conditions do not hold.
         */
        fun getErrorReason(playable: Playable?): Promise<Void>? {
            return ItvSession.getInstance().prm?.createDRMProxyError(this, playable)
        }

        fun hasError() = hasError

        override fun toString(): String {
            return super.toString()
        }

        /**
         * Decides whether a failed entry may still be served from the cache.
         */
        val isErrorCached: Boolean get() = CACHEABLE_ERRORS.contains(errorCode)

        /**
         * Returns the stored, possibly rewritten, URL rather than the parent's parsed one.
         */
        override fun getPlaybackUrl(): String = mPlaybackUrl

        companion object Companion {
            /**
             * Builds the PCA variant of a source: protocol, encryption and URL come from the PCA
             * response, and the URL is adjusted to the new protocol. Every other field is copied
             * from the source, and the tags list is the same instance. Error state, the promise
             * and header parameters are not carried over.
             */
            fun clone(source : PRMContentSource, pcaResponse: PCAResponse): PRMContentSource
            {
                val registration = source.registration
                val encrypted = source.encrypted
                val protocol = pcaResponse.protocol
                val playbackUrl = PlayableResourceImpl.updateProtocolForPlaybackUrl(pcaResponse.protocol, pcaResponse.contentUrl)
                val analyticsSubObjectId = source.analyticsSubObjectId
                val encryptionType = pcaResponse.encryption
                val cacheExpireMillis = source.cacheExpireMillis
                val playbackResourceId = source.playbackResourceId
                val playbackResourceToken = source.playbackResourceToken
                val cacheId = source.cacheId
                val stopPlaybackOnConcurrencyError = source.stopPlaybackOnConcurrencyError
                val isConcurrencyChecked = source.isConcurrencyChecked
                val padin = source.padin
                val padout = source.padout
                val downloadKeyDuration = source.downloadKeyDuration
                val playbackDuration = source.playbackDuration
                val tags = source.tags
                val isPCA = source.isPCA
                val identifierUrl = source.identifierUrl

                return PRMContentSource(
                    registration = registration,
                    encrypted = encrypted,
                    protocol = protocol,
                    playbackUrl = playbackUrl,
                    analyticsSubObjectId = analyticsSubObjectId,
                    encryptionType = encryptionType,
                    cacheExpireMillis = cacheExpireMillis,
                    playbackResourceId = playbackResourceId,
                    playbackResourceToken = playbackResourceToken,
                    cacheId = cacheId,
                    stopPlaybackOnConcurrencyError = stopPlaybackOnConcurrencyError,
                    isConcurrencyChecked = isConcurrencyChecked,
                    padin = padin,
                    padout = padout,
                    downloadKeyDuration = downloadKeyDuration,
                    playbackDuration = playbackDuration,
                    tags = tags,
                    isPCA = isPCA,
                    identifierUrl = identifierUrl)
            }

            /**
             * Rewrites the URL only for tagged advertising content; without session data it
             * returns the URL unchanged. After placeholder substitution it adds gdpr as 0 when no
             * consent string is stored, or as 1 together with gdpr_consent. It also adds the
             * player name, subscriber id and tag, and the asset id. The customer result must be
             * present.
             */
            @Throws(EdgeCommException::class, IOException::class, InterruptedException::class)
            private fun getPlaybackUrl(session: ItvSession,
                                       baseUrl: String,
                                       videoDetails: CommonInfo?,
                                       tags: List<String>): String {
                var result = baseUrl
                if (tags.contains("HAS_ADVERTISING")) {
                    val sessionData = session.sessionData ?: return baseUrl
                    val placeholderUrl = addAdvertisingPlaceholderParams(baseUrl, session, videoDetails)

                    val params: MutableMap<String, String?> = HashMap()
                    val consent = sessionData.customerResult!!.advertisementOptIn
                    when {
                        consent.isNullOrEmpty() -> params["gdpr"] = "0"
                        else -> {
                            params["gdpr"] = "1"
                            params["gdpr_consent"] = consent
                        }
                    }

                    params["PLAYERNAME"] = session.context.getString(R.string.dai_player_type)
                    params["SUBSCRIBERID"] = sessionData.getCustomerId()
                    params["SUBSCRIBERTAG"] = sessionData.accountId
                    params["ASSETID"] = getAssetId(session, videoDetails)

                    result = ItvEdgeManager.joinUrlString(placeholderUrl, params)
                }

                return result
            }

            /**
             * The shared device and app placeholders are filled once, on first use, and then
             * reused for the life of the process. Each call copies them and adds the zone and
             * content placeholders. Every key found in the URL is replaced by its value, or by
             * nothing when the value is null. With no content details, content placeholders such
             * as title are left in the URL as they are; a null URL is returned as null.
             */
            @Throws(InterruptedException::class)
            private fun addAdvertisingPlaceholderParams(url: String?, session: ItvSession?, videoDetails: CommonInfo?): String? {
                var url = url
                var videoDetails = videoDetails

                ItvLog.d(TAG, "addAdvertisingPlaceholderParams(), initial url=$url")

                if (advertisingPlaceholdersCommonMap.isEmpty()) {
                    val context = ItvSession.getInstance().context
                    val deviceData = session?.sessionData?.edgeManager?.deviceData
                    val packageName = context.packageName
                    advertisingPlaceholdersCommonMap["\$ad_id\$"] = Uri.encode(if (deviceData != null) deviceData.aaid else "")
                    advertisingPlaceholdersCommonMap["\$ad_device_type\$"] = "aaid"
                    advertisingPlaceholdersCommonMap["\$app_name\$"] = Uri.encode(context.getString(R.string.app_name))
                    advertisingPlaceholdersCommonMap["\$app_bundle\$"] = Uri.encode(packageName)
                    advertisingPlaceholdersCommonMap["\$app_url\$"] = Uri.encode(SharedUtils.getAppStoreLink(packageName))
                    advertisingPlaceholdersCommonMap["\$device_brand\$"] = Uri.encode(if (deviceData != null) deviceData.deviceBrand else "")
                    advertisingPlaceholdersCommonMap["\$device_model\$"] = Uri.encode(if (deviceData != null) deviceData.deviceModel else "")
                    advertisingPlaceholdersCommonMap["\$device_os\$"] = Uri.encode(if (deviceData != null) "Android " + deviceData.platformVersion else "")
                }

                val advertisingPlaceholdersMap: MutableMap<String, String?> = HashMap(advertisingPlaceholdersCommonMap)

                val userAddress = session?.sessionData?.customerResult?.userAddress
                advertisingPlaceholdersMap["\$zone_id\$"] = Uri.encode(if (userAddress?.zoneId != null) userAddress.zoneId else "")

                if (videoDetails != null) {
                    ItvLog.d(TAG, "addAdvertisingPlaceholderParams(), videoDetails=$videoDetails")

                    var callSign = ""
                    // For a channel, the call sign is taken and the details are replaced by the
                    // current EPG program when one is found; lookup failures keep the channel
                    // itself.
                    if (videoDetails is TvChannel && session != null && session.epg != null) {
                        val channel = videoDetails
                        callSign = videoDetails.getCallSign()
                        try {
                            val info = session.epg!!.browseCurrentProgram(channel) as CommonInfo?
                            ItvLog.d(TAG, "addAdvertisingPlaceholderParams(), videoDetails(updated)=$info")
                            if (info != null) {
                                videoDetails = info
                            }
                        } catch (e: EdgeCommException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                    advertisingPlaceholdersMap["\$callsign\$"] = Uri.encode(callSign)

                    var title = videoDetails!!.title
                    var series: String?
                    if (videoDetails is EpisodicUnit) {
                        title = (videoDetails as EpisodicUnit).getEpisodeTitle()
                        series = videoDetails.getTitle()
                    } else {
                        series = ""
                    }

                    if (videoDetails is VodAssetUnit) {
                        series = (videoDetails as VodAssetUnit).seriesTitle
                    }

                    advertisingPlaceholdersMap["\$title\$"] = Uri.encode(title)
                    advertisingPlaceholdersMap["\$series\$"] = Uri.encode(series)

                    // Slashes become commas before encoding, so "Drama/Comedy" becomes
                    // "Drama,Comedy".
                    var genres = if (videoDetails is Genre) (videoDetails as Genre).genre else ""
                    if (genres != null) {
                        genres = genres.replace("/".toRegex(), ",")
                    }
                    advertisingPlaceholdersMap["\$genres\$"] = Uri.encode(genres)

                    advertisingPlaceholdersMap["\$rating\$"] = Uri.encode(videoDetails.rating)
                    advertisingPlaceholdersMap["\$provider\$"] = Uri.encode(if (videoDetails is TvnProvider) (videoDetails as TvnProvider).getTvnProviderId() else "")
                    // Only positive season numbers are sent; 0 or less gives an empty value.
                    advertisingPlaceholdersMap["\$season_number\$"] = Uri.encode(if (videoDetails is Seasoned && (videoDetails as Seasoned).seasonNumber > 0) (videoDetails as Seasoned).seasonNumber.toString() + "" else "")
                }

                if (url != null) {
                    for ((key, value) in advertisingPlaceholdersMap) {
                        if (url!!.contains(key)) {
                            url = url!!.replace(key, if (value != null) value else "")
                        }
                    }
                }

                ItvLog.d(TAG, "addAdvertisingPlaceholderParams(), result url=$url")
                return url
            }

            /**
             * A program gives its program id and a VOD asset its asset id. A channel resolves to
             * its current EPG program and recurses, giving an empty id when no program is found.
             * Any other type gives an empty id.
             */
            @Throws(EdgeCommException::class, IOException::class, InterruptedException::class)
            private fun getAssetId(session: ItvSession, video: CommonInfo?): String {
                return when (video) {
                    is TvProgram -> video.getProgramId()
                    is ItvVodAssetObject -> video.tvnAssetId
                    is TvChannel -> getAssetId(session, session.epg?.browseCurrentProgram(video) as CommonInfo?)
                    else -> ""
                }
            }

            /**
             * Maps the parent's resource fields to the keys of the PRM response JSON.
             */
            private val PRM_PLAYABLE_MAPPER : ResponseDataMapper = object : BaseResponseDataMapper() {
                override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                    responseMap["PlayableResource.resource_protocol"] = arrayOf("protocol")
                    responseMap["PlayableResource.resource_encryption"] = arrayOf("encryption")
                    responseMap["PlayableResource.resource_playback_url"] = arrayOf("contentUrl")
                    responseMap["PlayableResource.resource_analytics_sub_object_id"] = arrayOf("playbackResourceId")
                    responseMap["PlayableResource.resource_padin"] = arrayOf("padIn")
                    responseMap["PlayableResource.resource_padout"] = arrayOf("padOut")
                }
            }

            /**
             * Recreates sources through the Parcel constructor.
             */
            @JvmField val CREATOR : Parcelable.Creator<PRMContentSource> = object : Parcelable.Creator<PRMContentSource> {
                override fun createFromParcel(`in`: Parcel): PRMContentSource {
                    return PRMContentSource(`in`)
                }

                override fun newArray(size: Int): Array<PRMContentSource?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * A source-only marker for int error-code parameters; it has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class PRMSourceError

    /**
     * The message is a fixed prefix for known codes, followed by the resource. Example: code 1001
     * gives "Unplayable resource protocol!  (resource: ...)". Unknown codes get an empty prefix,
     * and toString appends the numeric code.
     */
    open class ResourceException(res: PRMContentSource?, @PRMSourceError val errorCode: Int) : Exception(getMessage(res, errorCode)) {

        override fun toString(): String {
            return String.format(Locale.ROOT,"%s (error code: %d)", super.toString(), errorCode)
        }

        companion object Companion {
            private fun getMessage(source: PRMContentSource?, @PRMSourceError errorCode: Int): String {
                val prefix = when(errorCode) {
                    PRM_ERROR_INVALID_CUSTOMER_TOKENS -> "A customer token header is expired or invalid"
                    PRM_ERROR_CONCURRENCY_SERVICE_LIMIT_EXCEEDED -> "Concurrency limit imposed by user assigned Service exceeded"
                    PRM_ERROR_CONCURRENCY_CONTENT_LIMIT_EXCEEDED -> "Concurrency limit imposed by content item exceeded"
                    PRM_ERROR_CONCURRENCY_CONTENT_GROUP_LIMIT_EXCEEDED -> "Concurrency limit imposed by content group exceeded"
                    PRM_ERROR_WRONG_STREAM_PROTOCOL -> "Unplayable resource protocol! "
                    PRM_ERROR_WRONG_DRM_CONFIGURATION -> "Encrypted content with no DRM server info! "
                    else -> ""
                }
                return String.format(Locale.ROOT, "%s (resource: %s)", prefix, source)
            }
        }
    }

    /**
     * The code is also exposed directly as errorCode; requestPlayback does not fall back to the
     * default resource for this type.
     */
    class PCAException(val errorCode: Int, message: String?) : EdgeCommException(errorCode, message)

    /**
     * Always carries code 403, so code checks see it as SESSION_EXPIRED; isRetryNeeded matches it
     * by type.
     */
    class RegisterExpiredException(message: String?) : EdgeCommException(SESSION_EXPIRED, message)

    /**
     * Its errorCode is the concurrency response's status code, for example 465 to 467 from
     * drmErrorHandler.
     */
    class ConcurrencyCheckException(source: PRMContentSource, val concurrencyCheckResponse: ConcurrencyCheckResponse)
        : ResourceException(source, concurrencyCheckResponse.responseCode)

    /**
     * Parses a concurrency check response. A missing session id or token gives an empty string,
     * and a missing limit gives 0. A prmHosts entry in the response replaces the registration's
     * hosts, so a registration must be supplied whenever that key can appear.
     */
    class ConcurrencyCheckResponse(@JvmField val responseCode : Int,
                                   private val stopPlaybackOnConcurrencyError : Boolean,
                                   registrationObject : PrmRegistrationObject?,
                                   jsonObject : JSONObject) {

        @JvmField val playbackSessionId : String
        @JvmField val playbackSessionToken : String
        @JvmField val devicesCurrentlyPlaying : List<IdTitle>
        @JvmField val streamLimit : Int

        init {
            playbackSessionId = jsonObject.optString("playbackSessionId")
            playbackSessionToken = jsonObject.optString("playbackSessionToken")
            // Each device entry must have a deviceId, or parsing throws; deviceName becomes null
            // when it is absent or JSON null.
            devicesCurrentlyPlaying = jsonObject.optJSONArray("deviceIds")?.let { array ->
                val size = array.length()
                val devices = ArrayList<IdTitle>(size)
                repeat(array.length()) {
                    val current = array.getJSONObject(it)
                    val deviceId = current.getString("deviceId")
                    val deviceName = optString(current, "deviceName")
                    devices.add(IdTitle(deviceId, deviceName))
                }
                devices
            } ?: emptyList()
            streamLimit = jsonObject.optInt("limit", 0)

            // Updated hosts in the response replace the registration's hosts
            if (jsonObject.has("prmHosts"))
                registrationObject!!.hosts = PrmRegistrationObject.Hosts(jsonObject)
        }

        /**
         * Returns null for JSON null, instead of the text that optString would produce for it.
         */
        private fun optString(jsonObject: JSONObject, key: String): String? =
                if (!jsonObject.isNull(key)) jsonObject.optString(key, null) else null

        /**
         * True for 403 and for 465 to 467 regardless of settings. A 5xx counts only when
         * stopPlaybackOnConcurrencyError is set, so a 503 with that flag off gives false.
         */
        val isNotifyForStop : Boolean
            get() {
                return listOf(SESSION_EXPIRED,
                        PRM_ERROR_CONCURRENCY_SERVICE_LIMIT_EXCEEDED,
                        PRM_ERROR_CONCURRENCY_CONTENT_LIMIT_EXCEEDED,
                        PRM_ERROR_CONCURRENCY_CONTENT_GROUP_LIMIT_EXCEEDED).contains(responseCode) || isServerOutage && stopPlaybackOnConcurrencyError
            }

        /**
         * Covers exactly 500 to 599.
         */
        private val isServerOutage : Boolean
            get() = responseCode >= 500 && responseCode < 600

        override fun toString(): String = String.format(Locale.ROOT, "[responseCode : %d], [stopPlaybackOnConcurrencyError : %b], [streamLimit: %d], [devicesCurrentlyPlaying : %s]",
                responseCode, stopPlaybackOnConcurrencyError, streamLimit, devicesCurrentlyPlaying)
    }

    companion object {
        @JvmField val TAG = "PRMManager"

        private const val DRM_TYPE_WIDEVINE = "Widevine"
        private const val INTERNAL_SERVER_ERROR = 500
        /**
         * An entry count, since the LRU cache sizes each entry as one.
         */
        private const val MAX_PRM_RESPONSE_CACHE_ENTRIE = 1000
        private const val PARAM_FOR_DOWNLOAD = "forDownload"
        /**
         * Result codes of isRetryNeeded: retry once; stop without retry or fallback; or stop
         * without retry while still allowing the fallback resource.
         */
        private const val RETRY_NEEDED = 1
        private const val RETRY_NOT_NEEDED_DO_AUTOLOGIN = 2
        private const val RETRY_NOT_NEEDED = 3
        /**
         * Compared against responses in drmErrorHandler, where it is only logged.
         */
        private const val WRONG_SERVER_ERROR = 307

        // Errors
        /** 480 - Invalid session tokens */
        const val PRM_ERROR_INVALID_CUSTOMER_TOKENS = 480
        const val SESSION_EXPIRED = 403
        const val PRM_ERROR_NO_MATCHING_RESOURCE_ID = 404
        const val PRM_ERROR_CONCURRENCY_SERVICE_LIMIT_EXCEEDED = 465
        const val PRM_ERROR_CONCURRENCY_CONTENT_LIMIT_EXCEEDED = 466
        const val PRM_ERROR_CONCURRENCY_CONTENT_GROUP_LIMIT_EXCEEDED = 467
        const val PRM_PCA_BRIDGE_EXTERNAL_SERVER_ERROR = 502
        const val PRM_PCA_BRIDGE_GENERIC_ERROR = 10000

        // Integration-Specific Errors
        const val PRM_ERROR_WRONG_STREAM_PROTOCOL = 1001
        const val PRM_ERROR_WRONG_DRM_CONFIGURATION = 1002
        const val PRM_ERROR_PLAYBACK_BLOCKED = 1003
        const val PRM_ERROR_BEFORE_PRM_WRONG_STREAM_PROTOCOL = 1004

        const val PRM_ERROR_INVALID_PURCHASE_TOKEN = 481
        const val PRM_ERROR_NOT_AUTHORIZED = 482
        const val PRM_ERROR_INCOMPATIBLE_DEVICE_TYPE = 461
        const val PRM_ERROR_GEO_BLOCKING = 462
        const val PRM_ERROR_MISSING_SERVICE_ASSIGNMENT = 463
        const val PRM_ERROR_CONTENT_NOT_AVAILABLE_ON_NETWORK_TYPE = 464

        /*
         * Errors for which a cached content source response is still served.
         */
        private val CACHEABLE_ERRORS : List<Int> = listOf(
                PRM_ERROR_INCOMPATIBLE_DEVICE_TYPE,
                PRM_ERROR_GEO_BLOCKING,
                PRM_ERROR_MISSING_SERVICE_ASSIGNMENT,
                PRM_ERROR_CONTENT_NOT_AVAILABLE_ON_NETWORK_TYPE,
                PRM_ERROR_PLAYBACK_BLOCKED)

        /**
         * Shared by every session in the process and filled only while empty, so device and app
         * values are captured once.
         */
        private val advertisingPlaceholdersCommonMap: MutableMap<String, String> = LinkedHashMap()

        /**
         * If the error indicates that the problem is already known, eg. the playable asset is not available on the current network
         */
        @JvmStatic fun isExpectedError(@PRMSourceError responseErrorCode: Int): Boolean = when (responseErrorCode) {
            // Codes listed here are logged with LOW severity; every other code, including any 5xx,
            // is logged with HIGH.
            WRONG_SERVER_ERROR,
            SESSION_EXPIRED,
            PRM_ERROR_NO_MATCHING_RESOURCE_ID,
            PRM_ERROR_INCOMPATIBLE_DEVICE_TYPE,
            PRM_ERROR_GEO_BLOCKING,
            PRM_ERROR_MISSING_SERVICE_ASSIGNMENT,
            PRM_ERROR_CONTENT_NOT_AVAILABLE_ON_NETWORK_TYPE,
            PRM_ERROR_CONCURRENCY_SERVICE_LIMIT_EXCEEDED,
            PRM_ERROR_CONCURRENCY_CONTENT_LIMIT_EXCEEDED,
            PRM_ERROR_CONCURRENCY_CONTENT_GROUP_LIMIT_EXCEEDED,
            PRM_ERROR_INVALID_CUSTOMER_TOKENS,
            PRM_ERROR_INVALID_PURCHASE_TOKEN,
            PRM_ERROR_NOT_AUTHORIZED,
            PRM_ERROR_WRONG_STREAM_PROTOCOL,
            PRM_ERROR_WRONG_DRM_CONFIGURATION,
            PRM_ERROR_PLAYBACK_BLOCKED,
            PRM_ERROR_BEFORE_PRM_WRONG_STREAM_PROTOCOL -> true
            else -> false
        }

        /**
         * A negative maxStreams gives the generic maximum-streams message. shortFormat gives the
         * short plural text. If any device has a title, the plural text includes the bold device
         * list. Otherwise a message without device details is used. The plural form follows the
         * device count, not maxStreams: two devices and a limit of 2 select the plural form for
         * two.
         */
        @JvmStatic
        fun buildConcurrencyProblemErrorMessage(maxStreams: Int, streamingDevices: List<IdTitle>, deviceSeparator: String, context: Context, shortFormat: Boolean) : CharSequence {
            val hasDeviceTitles = streamingDevices.any { it.hasTitle() }

            return if (maxStreams >= 0) {
                if (shortFormat) {
                    return Html.fromHtml(context.resources.getQuantityString(R.plurals.max_streams_reached_short,
                            streamingDevices.size, maxStreams.toString()))
                }
                if (hasDeviceTitles) {
                    val deviceBuilder = getDeviceBuilder(streamingDevices, deviceSeparator, context)
                    Html.fromHtml(context.resources.getQuantityString(R.plurals.max_streams_reached,
                            streamingDevices.size, maxStreams.toString(), deviceBuilder.toString()))
                } else {
                    ErrorStringHelper.getString(context, R.string.playback_msg_nt_concurrency_short_no_device_info)!!
                }
            } else {
                ErrorStringHelper.getString(context, R.string.playback_msg_er_connectivity_max_streams)!!
            }
        }

        // Bold, html-encoded list of device titles, unnamed devices get a placeholder title
        private fun getDeviceBuilder(streamingDevices: List<IdTitle>, deviceSeparator: String, context: Context): StringBuilder {
            // The opening tag goes before the first title and the separator before each later one,
            // so titles A and B with ", " give "<b>A, B</b>". Titles are HTML-encoded, and devices
            // without a title get the unknown-device string.
            val builder = StringBuilder()
            val unknownDevice = context.getString(R.string.playback_msg_nt_unknown_device_max_streams_alert)
            for (device in streamingDevices) {
                if (builder.isEmpty()) {
                    builder.append("<b>")
                } else {
                    builder.append(deviceSeparator)
                }
                builder.append(TextUtils.htmlEncode(if (TextUtils.isEmpty(device.title)) unknownDevice else device.title))
            }
            return builder.append("</b>")
        }

        /**
         * Single recordings are requested from PRM as RECORDING; every other type passes through.
         */
        internal fun getPrmContentType(type: ItvObjectType): ItvObjectType = when (type) {
            ItvObjectType.SINGLE_RECORDING -> ItvObjectType.RECORDING
            else -> type
        }

        /**
         * Single recordings use their schedule's content id when they are RecAsset, and assets use
         * their analytics object id. Everything else uses the content id. An empty result falls
         * back to the content id; for example, an asset with no analytics id sends its content id.
         */
        internal fun getPrmContentId(playable: Playable): String {
            var contentId: String = when (playable.type) {
                ItvObjectType.SINGLE_RECORDING -> if (playable is RecAsset) playable.schedule.contentId else ""
                ItvObjectType.ASSET -> playable.analyticsObjectId
                ItvObjectType.TV_CHANNEL, ItvObjectType.TV_SCHEDULE, ItvObjectType.TRAILER -> playable.contentId
                else -> playable.contentId
            }
            if (TextUtils.isEmpty(contentId)) {
                contentId = playable.contentId
            }
            return contentId
        }

        private fun getCacheId(playable: Playable, connectionType: PrmConnectionType): String {
            // Joins connection type, object type, PRM content id and download flag with slashes.
            // The same content on WIFI and on MOBILE, or for streaming and for download, therefore
            // gets separate entries.
            return "$connectionType/${playable.type}/${getPrmContentId(playable)}/forDownload=${isPlayableForDownload(playable)}"
        }

        /**
         * Only offline asset objects request download playback.
         */
        private fun isPlayableForDownload(playable: Playable): Boolean = playable is OfflineAssetObject

        private val parser: ItvJSONParser<*>
            get() = ItvJSONParser.getInstance(ItvCommonObject::class.java)

        @Throws(JSONException::class)
        internal fun fillContentSourceIds(params: MutableMap<String, Any?>, source: PRMContentSource) {
            if (!TextUtils.isEmpty(source.playbackResourceId)) {
                params["playbackResourceId"] = source.playbackResourceId
            }
            if (!TextUtils.isEmpty(source.playbackResourceToken)) {
                params["playbackResourceToken"] = source.playbackResourceToken
                ItvLog.d(TAG, "playbackResourceToken: <present>")
            }
        }

        /**
         * An empty or null playback URL counts as blocked playback.
         */
        private fun checkPlaybackAvailable(res: PlayableResource): Boolean = !TextUtils.isEmpty(res.playbackUrl)

        /**
         * UNKNOWN and APP protocols always pass. Any other protocol passes only if default
         * resource selection for this player type picks the resource from a one-item list.
         */
        private fun checkProtocol(res: PlayableResource, playerType: PlayerType?): Boolean {
            if (res.playableProtocol != PlayableResource.Protocol.UNKNOWN && res.playableProtocol != PlayableResource.Protocol.APP) {
                val list = ArrayList<PlayableResource>(1)
                list.add(res)
                return PlayableImpl.getDefaultPlayableResource(list, playerType) != null
            }
            return true
        }
    }
}
