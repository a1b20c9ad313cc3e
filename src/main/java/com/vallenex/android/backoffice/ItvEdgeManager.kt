package com.vallenex.android.backoffice

import android.content.Context
import android.net.Uri
import androidx.core.util.Pair
import com.vallenex.android.Bus
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvList
import com.vallenex.android.ItvRootObject
import com.vallenex.android.ItvFusionApp
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.configurables.SearchStripeObject
import com.vallenex.android.backoffice.configurables.VideoQualityLevel
import com.vallenex.android.backoffice.session.DeviceFollowData
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.ItvSmartHighlightData
import com.vallenex.android.backoffice.tv.ItvTvMovieObject
import com.vallenex.android.backoffice.tv.TvInfoBundleObject
import com.vallenex.android.backoffice.vod.BingeObject
import com.vallenex.android.backoffice.vod.VodFilterItem
import com.vallenex.android.backoffice.vod.VodFilterResult
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Playable
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.Purchasable
import com.vallenex.android.interfaces.VideoDetails
import com.vallenex.android.interfaces.Communicator
import com.vallenex.android.models.ThinkStuffSettings
import com.vallenex.android.remotescheduler.SingleRecording
import com.vallenex.android.throwables.EdgeCommError
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.throwables.toEdgeCommException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.Triple
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.m11.client.sdk.M11Client
import com.vallenex.m11.client.sdk.RequestOptions
import com.vallenex.m11.client.sdk.ResponseError
import com.vallenex.m11.client.sdk.SDKConfigOptions
import com.vallenex.m11.client.sdk.SDKOptions
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.m11.client.sdk.models.M11Result
import com.vallenex.m11.client.sdk.storage.PermanentStore
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's gateway to its backoffice. Below API level 8 it talks to the Edge REST server through
 * [Bus.http]; from level 8 on, the M11 platform through the M11 client SDK, whose login yields the
 * same session JSON and whose "edge" provider serves the same content paths.
 */
class ItvEdgeManager(private val session: ItvSession, val sessionDataManager: SessionDataManager) {

    /** One sign-in provider of an M11 operator (OAuth / Cognito). */
    class OAuthProvider(val clientId: String, val providerName: String, val providerType: String, val loginPageUrl: String) {
        /**
         * Missing keys become empty strings through optString, so a provider entry without
         * loginPageUrl still builds.
         */
        constructor(json: JSONObject) : this(json.optString("clientId"), json.optString("providerName"),
            json.optString("providerType"), json.optString("loginPageUrl"))
    }

    /**
     * Null until getSession succeeds. While it is null, baseUrl falls back to the typed server
     * address and requests carry no Authorization header.
     */
    var sessionResult: SessionResult? = null
    /**
     * Built on first read and then kept. Assigning null makes the next read build a fresh one, so
     * the getter never yields null, which the !! in credentials relies on.
     */
    var deviceData: DeviceFollowData? = null
        get() = field ?: DeviceFollowData(session.context, session.deviceType).also { field = it }
    /**
     * Cleared by getSession before each login and filled by m11() only after the SDK login
     * succeeded. resync makes two managers share the same instance.
     */
    var m11Client: M11Client? = null
    var offlineModeShouldInitializeM11SDK = false
    /**
     * Both are read through the session on every access, so they follow whatever bus the session
     * holds at call time.
     */
    val bus: Bus get() = session.bus
    val network: Pipeline get() = session.bus.network

    /** The data the next [getSession] signs in with; ItvSession sets it before logging in. */
    var loginData: ItvSession.LoginData? = null

    /** Roots that the configurable search page offers. */
    val searchList: MutableList<ItvRootObject> = ArrayList()
    /**
     * Epoch milliseconds of the last favourites, VOD bookmark and catch-up bookmark writes. The
     * write methods below set them only after the server accepted the request.
     */
    var lastWatchListTime = 0L
    var vodBookmarkTime = 0L
    var cuTvBookmarkTime = 0L
    /**
     * Roots cached per type by getRoot. A failed fetch is not stored, so the next call asks the
     * server again; cleanup empties the cache and resync merges another manager's roots into it.
     */
    private val roots = ConcurrentHashMap<ItvObjectType, ItvRootObject>()

    /** The JSON array of favourite channel lists of the current account. */
    val allFavoriteLabels: JSONArray
        get() = getArray("/api/favorites/labels")

    /**
     * The session's edge endpoint with trailing slashes cut, so paths starting with '/' join
     * without a double slash. Before sign-in it is the login address.
     */
    private val baseUrl: String
        get() = sessionResult?.getEndPointUrl(EndPoint.Id.edge)?.trimEnd('/') ?: serverAddress()

    private fun serverAddress(): String {
        // Fresh loginData wins over the saved data. With neither, the call throws
        // SERVER_UNREACHABLE.
        val data = loginData ?: session.savedLoginData ?: throw EdgeCommException(EdgeCommError.SERVER_UNREACHABLE, "No server")
        return data.fullServerUrl?.takeIf { it.isNotEmpty() }?.let { splitAddress(it, true).let { t -> makeAddress(t.second, t.third, t.first) } }
            ?: makeAddress(data.address, data.port, data.https)
    }

    // ---------------------------------------------------------------- session / customer / accounts

    /**
     * Signs in with [loginData] and keeps the session: on the Edge server with POST /api/login, on
     * M11 with the SDK's login, whose exposed "auth.login" collection holds the same session JSON.
     */
    suspend fun getSession() {
        val address = serverAddress()
        // The level is stored in the companion and so holds for every manager. When the version
        // request fails with an IOException, the level is guessed from the address and any level
        // learned earlier.
        apiLevel = try {
            requestApiLevel(address)
        } catch (e: IOException) {
            guessApiLevelByUrl(address, loginData?.fullServerUrl)
        }
        // a new login (another account, a resync) gets a client of its own
        m11Client = null
        // isM11 reads the level just set, so this branch follows the server's answer. On M11,
        // m11() builds a new client and logs in, and the login collection in the SDK state is
        // serialized into the session JSON. If that collection is absent, the login counts as
        // unauthorised.
        val json = if (isM11) {
            JSONObject(Serializer.serialize(m11().state?.get(LOGIN_COLLECTION)
                ?: throw EdgeCommException(EdgeCommError.UNAUTHORIZED, "No M11 session")))
        } else {
            // auth is false, so the login carries no old session header. A 401 here is thrown to
            // the caller without sending the screens back to login.
            request("POST", "$address/api/login", credentials().toString(), false) as JSONObject
        }
        // The new SessionResult must be in place before the lines below, since baseUrl in the
        // images fallback reads its edge endpoint.
        sessionResult = SessionResult(json)
        // The companion URLs change only when the session names those endpoints; otherwise the
        // values from an earlier session stay.
        sessionResult?.getEndPoint(EndPoint.Id.widevine)?.let { WIDEVINE_BASE_URL = it.baseUrl }
        sessionResult?.getEndPoint(EndPoint.Id.cas)?.let { CAS_SERVER = it.baseUrl }
        imagesUrl = sessionResult?.getEndPointUrl(EndPoint.Id.imagesvc) ?: "$baseUrl/images"
    }

    private fun credentials(): JSONObject {
        // Uses the same source order as serverAddress. In Android's org.json, putting a null value
        // removes the key, so a missing type or accountId is left out of the body.
        val data = loginData ?: session.savedLoginData ?: throw EdgeCommException(EdgeCommError.UNAUTHORIZED, "No credentials")
        return JSONObject()
            .put("username", data.username)
            .put("password", data.password)
            .put("device", data.device)
            .put("type", data.type?.name)
            .put("accountId", sessionDataManager.accountId)
            .put("deviceInfo", deviceData!!.toSmallJSON())
    }

    /** The sign-in providers of the operator in [loginData] (GET /api/operators?operator=), asked before any login. */
    fun getOAuthProviders(): List<OAuthProvider> {
        // Read with readUrl, outside the session: no auth headers, short timeouts, and an empty
        // operator when loginData has none. A body without "providers" throws JSONException.
        val array = JSONObject(readUrl(serverAddress(), "/api/operators?operator=" + URLEncoder.encode(loginData?.operator ?: "", "UTF-8")))
            .getJSONArray("providers")
        // Each array element must be a JSON object, and the list keeps the server's order.
        return (0 until array.length()).map { OAuthProvider(array.getJSONObject(it)) }
    }

    /** GET /api/customer: the customer, with playback tokens valid for its refreshAfter seconds. */
    suspend fun getCustomerResult(): CustomerResult {
        return CustomerResult(getObject("/api/customer"))
    }

    /**
     * The force=true query is added only when asked; otherwise the plain path is requested.
     */
    fun getAccounts(force: Boolean): JSONArray = getArray("/api/accounts" + if (force) "?force=true" else "")

    fun getAccountInfo(account: UserAccountObject): UserAccountFullInfo =
        UserAccountFullInfo(getObject("/api/accounts/" + account.accountId), emptyList())

    fun updateAccount(account: UserAccountObject, pin: String?): UserAccountFullInfo =
        UserAccountFullInfo(request("PUT", "$baseUrl/api/accounts/${account.accountId}",
            account.toServerJsonObject(pin).toString()) as JSONObject, emptyList())

    /**
     * As in the other makePromise methods, the blocking request runs inside the block. The
     * promise's value is built only after the server answered.
     */
    fun addAccountPromise(account: UserAccountObject, pin: String?): Promise<UserAccountFullInfo> = network.makePromise {
        Promise.forValue(UserAccountFullInfo(request("POST", "$baseUrl/api/accounts",
            account.toServerJsonObject(pin).toString()) as JSONObject, emptyList()))
    }

    fun removeAccountPromise(accountId: String, pin: String?): Promise<String> = network.makePromise {
        // A null pin is dropped by postfix, so no pin query is sent. The account id becomes the
        // promise's value once the DELETE succeeded.
        request("DELETE", "$baseUrl/api/accounts/$accountId" + postfix(mapOf("pin" to pin)), null)
        Promise.forValue(accountId)
    }

    /**
     * A non-empty vuid already in the session is reused. Otherwise it is fetched and written back
     * to the session, so later calls skip the request. A null castId leaves the query out.
     */
    suspend fun getDeviceVuId(castId: String?): String =
        sessionResult?.vuid?.takeIf { it.isNotEmpty() }
            ?: getObject("/api/device/vuid" + postfix(mapOf("castId" to castId))).getString("vuid").also { sessionResult?.vuid = it }

    fun getThinkStuffSettings(): ThinkStuffSettings {
        val json = getObject("/api/settings/thinkstuff")
        val map = HashMap<String, String>()
        // Every key is copied as a string, since optString turns numbers and booleans into their
        // text.
        json.keys().forEach { map[it] = json.optString(it) }
        return ThinkStuffSettings(session.context, map, false)
    }

    fun getVideoQualityLevels(): List<VideoQualityLevel> {
        val array = getArray("/api/settings/videoQuality")
        // Each element must be a JSON object, or getJSONObject throws.
        return (0 until array.length()).map { VideoQualityLevel.parseExceptional(array.getJSONObject(it)) }
    }

    fun getAppsConfiguration(): Any = getArray("/api/apps")

    /**
     * False before sign-in as well as when the session refuses purchases.
     */
    fun isPurchaseAllowed(): Boolean = sessionResult?.isPurchaseAllowed == true

    fun getGetAuthHeadersMap(id: EndPoint.Id): Map<String, String> = authHeaders(id)

    /**
     * The Content-Type is added to a copy, which leaves the session's own header map untouched.
     */
    fun getPostAuthHeadersMap(id: EndPoint.Id): Map<String, String> =
        HashMap(authHeaders(id)).apply { put("Content-Type", "application/json") }

    /** The session's Authorization header; every provider of the session takes the same token. */
    private fun authHeaders(id: EndPoint.Id?): Map<String, String> = HashMap(sessionResult?.authorizationHeader ?: emptyMap())

    /** Signs in again with the saved data after the server dropped the session. */
    fun doAutoLogin(): Boolean = try {
        // runBlocking holds the calling thread until the login finishes. Any exception, not only a
        // network one, is logged and ends as false.
        runBlocking { getSession() }
        true
    } catch (e: Exception) {
        ItvLog.w(TAG, "Auto login failed", e)
        false
    }

    /** (current, available) config versions of the M11 SDK; empty strings on the Edge server. */
    fun checkM11SdkConfigUpdate(): Promise<Pair<String, String>> = network.makePromise(SuspendCallable.create {
        // On the Edge path, or before the M11 client exists, m11Client is null and both versions
        // fall back to empty strings.
        val info = m11Client?.info(true)?.await()
        Promise.forValue(Pair(info?.config?.current?.version ?: "", info?.config?.available?.version ?: ""))
    })

    fun resync(other: ItvEdgeManager) {
        // Takes over the other manager's session and shares its M11 client object. Roots are
        // merged, the watch-list time keeps the later of both values, and the VOD bookmark time is
        // copied.
        sessionResult = other.sessionResult
        m11Client = other.m11Client
        roots.putAll(other.roots)
        lastWatchListTime = maxOf(lastWatchListTime, other.lastWatchListTime)
        vodBookmarkTime = other.vodBookmarkTime
    }

    fun cleanup() {
        // Empties the roots and search caches, so the next getRoot or getRootSearchables asks the
        // server again.
        roots.clear()
        searchList.clear()
    }

    // ---------------------------------------------------------------- catalogue

    /** The root of a part of the catalogue: GET /api/content/root/<type>. */
    fun getRoot(type: ItvObjectType): ItvRootObject? = roots[type] ?: try {
        (ItvJSONParser.parse(ItvRootObject::class.java, getObject("/api/content/root/" + type.name)) as ItvRootObject)
            .also { roots[type] = it }
    } catch (e: Exception) {
        // Any failure, whether network or parsing, is logged and turned into null.
        ItvLog.w(TAG, "No root for $type", e)
        null
    }

    /** The search page's roots; without one, the roots that configure a search, with the search setup each search reads. */
    fun getRootSearchables(): List<ItvRootObject> = searchList.ifEmpty {
        // Runs only while searchList is empty. It takes the VOD root, then the LIVE_TV root, skips
        // types whose root could not be read and roots not marked searchable, and gives each
        // remaining root a new SearchStripeObject. The same list object is filled and returned, so
        // later calls return it without asking. If no root qualifies, the next call runs the
        // selection again.
        searchList.apply { addAll(listOf(ItvObjectType.VOD, ItvObjectType.LIVE_TV).mapNotNull { getRoot(it) }
            .filter { it.isSearchable }.onEach { it.searchStripeObject = SearchStripeObject() }) }
    }

    /** The full JSON of an object, from its uri. */
    suspend fun getDetails(info: CommonInfo?): JSONObject = parseUri(info!!.uri)

    /**
     * getDetails reads info.uri through parseUri, so a null uri fails inside the promise with a
     * 404 EdgeCommException.
     */
    fun getDetailsPromise(info: CommonInfo): Promise<VideoDetails> = network.makePromise(SuspendCallable.create {
        Promise.forValue(ItvJSONParser.parse<VideoDetails>(getDetails(info), false))
    })

    /** Reads an object's uri: a collection://ns.name?args address goes to the M11 SDK, a path to the server. */
    fun parseUri(uri: String?): JSONObject {
        // A null uri is reported as a 404 EdgeCommException rather than a NullPointerException.
        if (uri == null) throw EdgeCommException(404, "No uri")
        if (uri.startsWith(COLLECTION)) {
            val u = Uri.parse(uri)
            val args = u.queryParameterNames.associateWith { u.getQueryParameter(it) as Any? }
            // runBlocking waits for the SDK on the calling thread. convertToJsonObject wraps a
            // list answer under "content" and turns null into an empty object.
            return convertToJsonObject(runBlocking { suspendRequestCollection<Any?>(u.host!!.substringBefore('.'), u.host!!.substringAfter('.'), args) })
        }
        // Any other uri is a server path, or a full http URL used as it is.
        return getObject(uri)
    }

    @Throws(EdgeCommException::class, IOException::class)
    fun listByUrl(children: String?, postfix: Map<String, Any?>): JSONObject = parseList(children, postfix)

    suspend fun suspendListByUrl(children: String?, postfix: Map<String, Any?>): Any = parseList(children, postfix)

    /** The "content" array of a list. */
    suspend fun suspendListByUrlContent(uri: String?, postfix: Map<String, Any?>?): JSONArray =
        parseList(parseList(uri, postfix ?: emptyMap()))

    private fun parseList(uri: String?, postfix: Map<String, Any?>): JSONObject {
        if (uri == null) throw EdgeCommException(404, "No list uri")
        if (uri.startsWith(COLLECTION)) {
            val u = Uri.parse(uri)
            val args = HashMap<String, Any?>(postfix)
            // Same split as parseUri, but the caller's paging map goes in first, so the uri's own
            // query parameters overwrite equal keys.
            u.queryParameterNames.forEach { args[it] = u.getQueryParameter(it) }
            return convertToJsonObject(runBlocking { suspendRequestCollection<Any?>(u.host!!.substringBefore('.'), u.host!!.substringAfter('.'), args) })
        }
        // The paging query is joined with & when the uri already has a query: "/api/x?a=1" with
        // page 0 and size 20 becomes "/api/x?a=1&page=0&size=20".
        return getObject(uri + postfix(postfix, uri.contains('?')))
    }

    fun getPagingPostfixWithParams(page: Int, restricted: Boolean, size: Int): MutableMap<String, Any?> =
        getPagingPostfixWithParams(page, restricted, size, false, false, false, null, null)

    /** The query parameters of one page of a list. */
    fun getPagingPostfixWithParams(page: Int, restricted: Boolean, size: Int, withDetails: Boolean, withBookmarks: Boolean,
                                   withChildren: Boolean, query: String?, filters: String?): MutableMap<String, Any?> {
        // Insertion order fixes the order of the query. page and size are always present, each
        // flag only when true, and query and filters only when non-empty. Page 2, size 20,
        // restricted gives "?page=2&size=20&restricted=true".
        val map = LinkedHashMap<String, Any?>()
        map["page"] = page
        map["size"] = size
        if (restricted) map["restricted"] = true
        if (withDetails) map["details"] = true
        if (withBookmarks) map["bookmarks"] = true
        if (withChildren) map["children"] = true
        if (!query.isNullOrEmpty()) map["query"] = query
        if (!filters.isNullOrEmpty()) map["filters"] = filters
        return map
    }

    /** Paging plus the ids of the chosen VOD filters. */
    fun getFiltersPostfix(page: Int, restricted: Boolean, size: Int, items: List<VodFilterItem>, details: Boolean): String =
        postfix(getPagingPostfixWithParams(page, restricted, size, details, false, false, null,
            items.joinToString(",") { it.id }.ifEmpty { null }))

    /**
     * The chosen filter ids travel as one comma-joined "filters" value, which is omitted when no
     * item is chosen. The result receives page times size, for example 60 for page 3 of size 20.
     */
    suspend fun suspendGetVodFilterResult(items: List<VodFilterItem>, page: Int, locked: Boolean, size: Int,
                                          parent: Cacheable?, details: Boolean): VodFilterResult =
        VodFilterResult(getObject("/api/content/filter" + getFiltersPostfix(page, locked, size, items, details)), page * size)

    fun getNextSearchPage(query: String, restricted: Boolean, root: ItvRootObject, page: Int, size: Int, time: Long, filters: String?): Any {
        val params = getPagingPostfixWithParams(page, restricted, size, false, false, false, query, filters)
        // time and type are added after the paging keys, so they come last in the query. The
        // answer's "content" array is returned.
        params["time"] = time
        params["type"] = root.type.name
        return parseList(getObject("/api/content/search" + postfix(params)))
    }

    /** Resolves a search hit to the object it stands for (an episode's series when asked). */
    fun resolveSearchResult(source: CommonInfo, resolveVodSeriesEpisode: Boolean): CommonInfo {
        // The hit's own details are read first. The series is followed only when asked and when
        // seriesURI is non-empty, which costs a second request.
        val json = parseUri(source.uri)
        val series = json.optString("seriesURI")
        return ItvJSONParser.parse(if (resolveVodSeriesEpisode && series.isNotEmpty()) parseUri(series) else json)
    }

    /**
     * All uris travel in one "uris" parameter. The values are comma-joined and then URL-encoded,
     * so the commas reach the server as %2C.
     */
    @Throws(EdgeCommException::class, IOException::class)
    fun getAsBulk(uris: Array<String>, root: CommonInfo?): JSONArray =
        parseList(getObject("/api/content/bulk" + postfix(mapOf("uris" to uris.joinToString(",")))))

    /**
     * restricted and ppv are always sent, as true or false, because neither value can be null.
     */
    fun getSimilarTitles(type: ItvObjectType, id: String, locked: Boolean, isPPV: Boolean): List<CommonInfo> =
        ItvList<CommonInfo>().parseFromJSONArray(parseList(getObject("/api/content/similar/${type.name}/$id" +
            postfix(mapOf("restricted" to locked, "ppv" to isPPV)))))

    fun getPurchasePageTrailers(type: ItvObjectType, uri: String): List<CommonInfo> =
        ItvList<CommonInfo>().parseFromJSONArray(parseList(parseUri(uri)))

    fun promiseGetInfo(info: CommonInfo): Promise<CommonInfo> = network.makePromise(SuspendCallable.create {
        Promise.forValue(getInfo(info))
    })

    /**
     * Parses the details into the same class as the info passed in, so the caller gets a new
     * object of that class.
     */
    suspend fun getInfo(info: CommonInfo): CommonInfo = ItvJSONParser.parse(info.javaClass, getDetails(info))

    /**
     * A null trailer uri fails in parseUri with a 404.
     */
    fun getTrailer(details: VideoDetails): JSONObject = parseUri(details.trailer)

    fun getStripe(id: String): JSONObject = getObject("/api/stripes/$id")

    fun getConfigurableNavigation(): JSONObject = getObject("/api/navigation")

    fun getConfigurablePages(): JSONObject = getObject("/api/pages")

    /**
     * The create* methods only forward: both presentation calls reuse the promise builders above,
     * and the three browse kinds share browse.
     */
    fun createPresentDetailsPromise(info: CommonInfo): Promise<VideoDetails> = getDetailsPromise(info)

    fun createPresentInfoPromise(info: CommonInfo): Promise<CommonInfo> = promiseGetInfo(info)

    fun createBrowseProgramPromise(bundle: TvInfoBundleObject, program: CommonInfo): Promise<TvInfoBundleObject> =
        browse(bundle, program)

    fun createBrowseSearchPromise(bundle: TvInfoBundleObject, program: CommonInfo): Promise<TvInfoBundleObject> =
        browse(bundle, program)

    fun createEpisodePromise(bundle: TvInfoBundleObject, episode: CommonInfo): Promise<TvInfoBundleObject> =
        browse(bundle, episode)

    private fun browse(bundle: TvInfoBundleObject, item: CommonInfo): Promise<TvInfoBundleObject> =
        network.makePromise(SuspendCallable.create {
            // The details are fetched once and parsed twice: as VideoDetails for the asset and as
            // a TV movie for its sources.
            val details = getDetails(item)
            bundle.asset = ItvJSONParser.parse<VideoDetails>(details, false)
            // other airings of the programme: the details' sources, read as a TV movie's, on their channels
            bundle.sourceList = ItvJSONParser.parse(ItvTvMovieObject::class.java, details).getSources().toList()
                .also { session.epg?.setChannelForProgram(it) }
            // With no EPG in the session, the channel step is skipped. The bundle passed in is
            // filled and given back as the promise's value.
            Promise.forValue(bundle)
        })

    fun createGetRecordingBookmarksPromise(recording: SingleRecording): Promise<VideoDetails> = network.makePromise {
        // A missing position reads as 0 through optInt. The recording itself is updated and
        // returned.
        recording.setPosition(getObject("/api/bookmarks/" + recording.id).optInt("position"))
        Promise.forValue(recording as VideoDetails)
    }

    fun createBingePromise(playable: Playable, locked: Boolean): Promise<BingeObject> = network.makePromise {
        // playable must also be a CommonInfo, or the cast throws inside the promise.
        Promise.forValue(BingeObject(getObject("/api/content/next" + postfix(mapOf("uri" to (playable as CommonInfo).uri, "restricted" to locked)))))
    }

    fun getSmartHighlightData(context: Context, info: CommonInfo): Promise<ItvSmartHighlightData> = network.makePromise {
        Promise.forValue(ItvSmartHighlightData(parseUri(info.uri)))
    }

    // ---------------------------------------------------------------- images

    var imagesUrl: String? = null
        /**
         * Set by getSession from the imagesvc endpoint, or to baseUrl plus "/images" when the
         * session has no such endpoint.
         */
        private set

    /**
     * Uses the imagesUrl field as the base. The longer overloads take the base as an argument, and
     * an explicit null there yields no URL instead of falling back to the field.
     */
    fun getThumbnail(info: CommonInfo, usage: Any?, width: Int, height: Int): String? =
        getThumbnail(info, usage, width, height, imagesUrl, emptyList(), emptyList())

    fun getThumbnail(info: CommonInfo, usage: Any?, width: Int, height: Int, imagesUrl: String?,
                     mandatoryTags: Collection<String>?, optionalTags: Collection<String>?): String? =
        getThumbnailHash(info, usage, width, height, false, imagesUrl, mandatoryTags, optionalTags)

    /** The URL of an object's image, resized by the image service. */
    fun getThumbnailHash(info: CommonInfo, usage: Any?, width: Int, height: Int, blur: Boolean, imagesUrl: String?,
                         mandatoryTags: Collection<String>?, optionalTags: Collection<String>?): String? {
        // No thumbnail id means no URL. An id already starting with "http" is a complete URL and
        // is returned untouched.
        val id = info.thumbnail ?: return null
        if (id.startsWith("http")) return id
        // Mandatory tags come before optional ones in one tag list, and blur adds the "blur"
        // filter.
        return makeNewImageResizerUrl(width, height, null, id, (mandatoryTags ?: emptyList()) + (optionalTags ?: emptyList()),
            if (blur) listOf("blur") else emptyList(), null, imagesUrl)
    }

    fun makeNewImageResizerUrl(width: Int, height: Int, fill: String?, imageId: String, tag: List<Any?>, filter: List<Any?>,
                               format: String?, base: String? = imagesUrl): String? {
        val params = linkedMapOf<String, Any?>("width" to width, "height" to height, "fill" to fill,
            "tags" to tag.joinToString(",").ifEmpty { null }, "filter" to filter.joinToString(",").ifEmpty { null }, "format" to format,
            "ts" to sessionResult?.imagesCacheTimestamp)
        // A null base returns null from the whole function. postfix drops null params, so width
        // 300 and height 200 on base B with id "abc" give "B/abc?width=300&height=200". A ts
        // parameter is added once the session has a cache timestamp.
        return (base ?: return null) + "/" + imageId + postfix(params)
    }

    // ---------------------------------------------------------------- EPG

    fun getCurrentEpgSchedule(channel: CommonInfo): JSONArray {
        // The window is one millisecond wide, so only programmes overlapping the current instant
        // come back.
        val now = System.currentTimeMillis()
        return getTimeFrame(now, now + 1, channel)
    }

    /** Programmes of a channel that overlap [from, to). */
    fun getTimeFrame(from: Long, to: Long, channel: CommonInfo): JSONArray =
        parseList(getObject("/api/epg/${channelId(channel)}" + postfix(mapOf("from" to from, "to" to to))))

    /**
     * The channel id is the last segment of the channel uri. from and to travel as epoch
     * milliseconds in the query, and the answer's "content" array is returned.
     */
    suspend fun suspendGetTimeFrame(from: Long, to: Long, channel: CommonInfo): JSONArray = getTimeFrame(from, to, channel)

    @Throws(EdgeCommException::class, IOException::class)
    fun getNextEpgPage(channel: CommonInfo): JSONArray {
        val now = System.currentTimeMillis()
        // futureEpg counts days and is 1 when unknown. With 3, the window runs from now to now
        // plus 259,200,000 ms.
        return getTimeFrame(now, now + DAY * (sessionResult?.futureEpg ?: 1), channel)
    }

    @Throws(EdgeCommException::class, IOException::class)
    fun getReverseEpg(channel: CommonInfo): JSONArray {
        val now = System.currentTimeMillis()
        // reverseEpg is 0 when unknown, which makes from equal to to, a zero-length window.
        return getTimeFrame(now - DAY * (sessionResult?.reverseEpg ?: 0), now, channel)
    }

    /**
     * ".../channels/42" gives "42", and a uri without '/' is returned whole.
     */
    private fun channelId(channel: CommonInfo) = channel.uri.substringAfterLast('/')

    /**
     * Pages without restriction, details, bookmarks or children; the answer's "content" array is
     * returned.
     */
    fun getFavoriteContent(id: String, page: Int, size: Int): JSONArray =
        parseList(getObject("/api/favorites/labels/$id" + postfix(getPagingPostfixWithParams(page, false, size))))

    // ---------------------------------------------------------------- favourites, bookmarks, purchases

    fun promiseAddFavorite(id: String): Promise<Boolean> = network.makePromise {
        request("POST", "$baseUrl/api/favorites/$id", "{}")
        // lastWatchListTime moves only after the request succeeded. A thrown error leaves it as it
        // was, and the same holds for removal below.
        lastWatchListTime = System.currentTimeMillis()
        Promise.forValue(true)
    }

    fun promiseRemoveFavorite(id: String): Promise<Boolean> = network.makePromise {
        request("DELETE", "$baseUrl/api/favorites/$id", null)
        lastWatchListTime = System.currentTimeMillis()
        Promise.forValue(true)
    }

    fun setBookmark(playable: Playable) {
        // playable must also be a CommonInfo for the uri. The PUT runs on the calling thread and
        // throws on failure before the bookmark time is set.
        request("PUT", "$baseUrl/api/bookmarks", JSONObject().put("uri", (playable as CommonInfo).uri)
            .put("position", playable.position).toString())
        setVodBookmarkTimeNow()
    }

    fun setBulkBookmarks(items: List<CommonInfo>): Promise<Boolean> = network.makePromise {
        val array = JSONArray()
        // Items that are not Playable are bookmarked at position 0. All items go in one PUT under
        // "bookmarks".
        items.forEach { array.put(JSONObject().put("uri", it.uri).put("position", (it as? Playable)?.position ?: 0)) }
        request("PUT", "$baseUrl/api/bookmarks", JSONObject().put("bookmarks", array).toString())
        setVodBookmarkTimeNow()
        Promise.forValue(true)
    }

    fun setVodBookmarkTimeNow() {
        vodBookmarkTime = System.currentTimeMillis()
    }

    fun setCuTVBookmarkTimeNow() {
        cuTvBookmarkTime = System.currentTimeMillis()
    }

    /**
     * The map becomes the JSON body as it stands. The parsed answer is returned untyped: object,
     * array or text.
     */
    fun purchaseSinglePpvEvent(data: Map<String, Any?>): Any? =
        request("POST", "$baseUrl/api/ppv/purchase", JSONObject(data).toString())

    fun cancelSinglePpvEvent(data: Map<String, Any?>): Any? =
        request("POST", "$baseUrl/api/ppv/cancel", JSONObject(data).toString())

    fun sendPurchaseFromPurchasePage(info: CommonInfo): Any? =
        request("POST", "$baseUrl/api/purchases", JSONObject().put("uri", info.uri).toString())

    /** Buys an asset (the server answers whether it is paid), then reloads its details and playable. */
    fun getPurchasePromise(purchasable: Purchasable): Promise<Pair<VideoDetails, Playable>> = network.makePromise {
        // purchasable must also be a CommonInfo. The details are read again after the POST, and
        // the same parsed object fills both halves of the pair, so it must also be Playable.
        val info = purchasable as CommonInfo
        request("POST", "$baseUrl/api/purchases", JSONObject().put("uri", info.uri).toString())
        val details = ItvJSONParser.parse<VideoDetails>(parseUri(info.uri))
        Promise.forValue(Pair(details, details as Playable))
    }

    /**
     * toString gives back the JSON text for an object or array answer and the trimmed raw text
     * otherwise. An empty body gives an empty string.
     */
    fun getAsqData(asqId: String): String = request("GET", "$baseUrl/api/asq/$asqId", null).toString()

    /**
     * The server must answer with a JSON object; any other body makes the cast throw.
     */
    @Throws(EdgeCommException::class, IOException::class, JSONException::class)
    fun sendTrackingInfo(map: Map<String, Any?>): JSONObject =
        request("POST", "$baseUrl/api/tracking", JSONObject(map).toString()) as JSONObject

    /** A recorded asset by its memorized id. */
    fun getRecordingAssetsInfo(id: String): JSONObject = getObject("/api/recordings/$id")

    // ---------------------------------------------------------------- AI companion (its own server)

    fun aiChatAuthenticate(url: String, key: String): JSONObject =
        ai("POST", "$url/authenticate", null, JSONObject().put("apiKey", key)) as JSONObject

    /**
     * The sessions list must come back as a JSON array. The other AI calls expect JSON objects.
     */
    fun aiChatGetSessions(url: String, token: String): JSONArray = ai("GET", "$url/sessions", token, null) as JSONArray

    fun aiChatCreateSession(url: String, token: String, contentId: String?, type: String?): JSONObject =
        ai("POST", "$url/sessions", token, JSONObject().put("contentId", contentId).put("contentType", type)) as JSONObject

    fun aiChatGetSession(url: String, token: String, sessionId: String?): JSONObject =
        ai("GET", "$url/sessions/$sessionId", token, null) as JSONObject

    fun aiChatUpdateSession(url: String, token: String, contentId: String?, sessionId: String?, type: String?): JSONObject =
        ai("PUT", "$url/sessions/$sessionId", token, JSONObject().put("contentId", contentId).put("contentType", type)) as JSONObject

    fun aiChatOnboarding(url: String, token: String, sessionId: String?, userName: String?): JSONObject =
        ai("POST", "$url/sessions/$sessionId/onboarding", token, JSONObject().put("userName", userName)) as JSONObject

    fun aiChatGetPromptsList(url: String, token: String?, contentId: String?, type: String?): JSONObject =
        ai("GET", "$url/prompts" + postfix(mapOf("contentId" to contentId, "contentType" to type)), token, null) as JSONObject

    /**
     * url and uri are joined exactly as given, with no separator added, and no token is sent.
     */
    fun aiChatGetSportPrompt(url: String, uri: String?): JSONObject = ai("GET", url + uri, null, null) as JSONObject

    fun aiChatGetChatPrompt(url: String, token: String, sessionId: String?, userName: String?, uri: String?): JSONObject =
        ai("POST", url + uri, token, JSONObject().put("sessionId", sessionId).put("userName", userName)) as JSONObject

    /**
     * Goes straight to send, not request. Only an Authorization header is set, with no
     * Content-Type, and a POST or PUT without a body still sends "{}". Errors become
     * EdgeCommException, but a 401 does not end the app's session.
     */
    private fun ai(method: String, url: String, token: String?, body: JSONObject?): Any? =
        send(method, url, token?.let { mapOf("Authorization" to "Bearer $it") } ?: emptyMap(), body?.toString())

    // ---------------------------------------------------------------- M11 transport

    /**
     * The signed-in M11 client, made on first use from the server's /sdkConfig. The Edge server
     * serves the same config for the collections the app asks on every API level (prm, rs, mscs,
     * analytics, client). Every request carries the session's Authorization header.
     */
    private suspend fun m11(): M11Client {
        // The cached client is returned as long as the last login succeeded. getSession clears it
        // to force a new one.
        m11Client?.let { return it }
        // The SDK's permanent store is initialised with the app context before the client is made.
        PermanentStore.initialize(session.context)
        // Only the scheme, host and port of the server address are used: (true, "tv.host", "8443")
        // gives host "tv.host:8443" with secure set, and an empty port leaves the colon out.
        val split = splitAddress(serverAddress(), false)
        val device = mapOf<String, Any>("deviceType" to session.serviceDeviceType, "appVersion" to APP_VERSION,
            "operator" to (loginData?.operator ?: ""), "os" to "android")
        // The options handler is a function, so the headers come from authHeaders when the SDK
        // calls it, not when the client is built.
        val client = M11Client(SDKOptions(device = device,
            configOptions = SDKConfigOptions(host = split.second + (if (split.third.isEmpty()) "" else ":" + split.third), secure = split.first),
            requestOptionsHandler = { RequestOptions(headers = authHeaders(null)) }))
        // initialize runs before login. The login body is the same credentials JSON as the Edge
        // login, turned into a map.
        client.initialize(null)
        try {
            client.login(jsonToMap(credentials()))
        } catch (e: ResponseError) {
            // SDK errors become EdgeCommException, so callers handle one error type. The client is
            // not kept after a failed login, so the next call starts over.
            throw e.toEdgeCommException()
        }
        m11Client = client
        return client
    }

    /** Requests an M11 collection "namespace.name" and gives back what the SDK returns. */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> suspendRequestCollection(namespace: String, name: String, params: Map<String, Any?>? = null): T {
        try {
            // The answer is cast unchecked to T, so a mismatch shows only where the caller uses
            // the value.
            return m11().request(namespace, name, params).await() as T
        } catch (e: ResponseError) {
            // An unauthorised answer ends the session through emergencyRelease before the
            // converted error is thrown.
            throw e.toEdgeCommException().also { if (it.responseCode == EdgeCommError.UNAUTHORIZED) ItvFusionApp.emergencyRelease() }
        }
    }

    suspend fun suspendRequestM11Array(namespace: String, name: String, params: Map<String, Any?>?): JSONArray =
        (suspendRequestCollection<Any?>(namespace, name, params) as? List<*>)?.let { JSONArray(Serializer.serialize(it)) } ?: JSONArray()

    suspend fun suspendRequestM11Object(namespace: String, name: String, params: Map<String, Any?>?): JSONObject =
        suspendRequestM11ObjectNullable(namespace, name, params) ?: throw EdgeCommException(404, "$namespace.$name: no data")

    suspend fun suspendRequestM11ObjectNullable(namespace: String, name: String, params: Map<String, Any?>?): JSONObject? =
        suspendRequestCollection<Any?>(namespace, name, params)?.let { convertToJsonObject(it) }

    /** Blocking form for Java callers; whole numbers come back as Long. */
    @Throws(EdgeCommException::class)
    fun requestCollection(namespace: String, name: String, params: Map<String, Any?>?): Any? =
        runBlocking { suspendRequestCollection<Any?>(namespace, name, params) }.let {
            // Numbers may arrive as Double. Whole values become Long (3.0 gives 3L), while others
            // such as 3.5 stay Double.
            if (it is Double && it == Math.floor(it)) it.toLong() else it
        }

    fun requestCollectionAsync(namespace: String, name: String, params: Map<String, Any?>? = null, callback: (M11Result<Any?>) -> Unit) {
        // This path never creates or signs in a client. Without one, the callback gets a failure
        // at once and nothing is sent.
        val client = m11Client ?: return callback(M11Result.failure(EdgeCommException(EdgeCommError.SERVER_UNREACHABLE, "M11 client not initialized")))
        client.request(namespace, name, params, null, callback)
    }

    // ---------------------------------------------------------------- HTTP

    private fun getObject(path: String): JSONObject = request("GET", url(path), null) as JSONObject

    private fun getArray(path: String): JSONArray = request("GET", url(path), null).let {
        // An array answer is used as is. An object answer is treated as a list and its "content"
        // array is returned, empty when that array is missing.
        it as? JSONArray ?: parseList(it as JSONObject)
    }

    /**
     * Full http URLs pass through unchanged; paths are joined to baseUrl.
     */
    private fun url(path: String) = if (path.startsWith("http")) path else baseUrl + path

    private fun request(method: String, url: String, body: String?, auth: Boolean = true): Any? = try {
        // Each authorised call copies the session header map and adds Content-Type, leaving the
        // session's map unchanged. The login passes auth false and sends Content-Type only.
        send(method, url, if (auth) HashMap(authHeaders(null)).apply { put("Content-Type", "application/json") } else
            mapOf("Content-Type" to "application/json"), body)
    } catch (e: EdgeCommException) {
        // an authorised call refused: the session expired, the screens go back to login
        if (auth && e.responseCode == EdgeCommError.UNAUTHORIZED) ItvFusionApp.emergencyRelease()
        // The error is rethrown after the release, so the caller still sees it.
        throw e
    }

    /** One request through the app's communicator; an error status becomes an [EdgeCommException]. */
    private fun send(method: String, url: String, headers: Map<String, String>, body: String?): Any? {
        // The communicator is read from the bus on each call. Any method other than GET, POST or
        // PUT is sent as DELETE, and a POST or PUT without a body sends "{}".
        val http: Communicator = bus.http
        val target = URL(url)
        val response = when (method) {
            "GET" -> http.get(target, headers, null)
            "POST" -> http.post(target, headers, body ?: "{}")
            "PUT" -> http.put(target, headers, body ?: "{}")
            else -> http.delete(target, headers)
        }
        val text = response.read()
        // Every status outside 200..299 throws, and makeError decides the reported code from the
        // body.
        if (response.code !in 200..299) throw EdgeCommException(makeError(response.code, text))
        val trimmed = text.trim()
        // The first non-blank character decides the result: "{" parses an object, "[" parses an
        // array, and anything else, empty included, comes back as trimmed text. Invalid JSON after
        // "{" or "[" throws JSONException.
        return when {
            trimmed.startsWith("{") -> JSONObject(trimmed)
            trimmed.startsWith("[") -> JSONArray(trimmed)
            else -> trimmed
        }
    }

    /**
     * Process-wide state and helpers shared by every manager: the API level, the learned levels,
     * the DRM and CAS base URLs, and URL building.
     */
    companion object {
        private const val TAG = "ItvEdgeManager"
        private const val COLLECTION = "collection://"
        private const val LOGIN_COLLECTION = "auth.login"
        /**
         * One day in milliseconds, 86,400,000, the unit of the EPG windows.
         */
        private const val DAY = 24 * 60 * 60 * 1000L
        private const val APP_VERSION = "3.3.2"
        /**
         * Learned levels keyed by "host:port", with the port empty when absent, so http and https
         * of one host share an entry.
         */
        private val knownApiLevels = ConcurrentHashMap<String, Int>()

        /** Lists and pages are cached this long. */
        const val CACHE_EXPIRE_MILLIS = 5 * 60 * 1000L

        /**
         * Set by getSession from the session's cas endpoint, and null until a session names one.
         */
        @JvmField
        var CAS_SERVER: String? = null

        /**
         * Base of the URL built by getWidevineLicenseUrl, set by getSession; while it is null,
         * that function returns null.
         */
        @JvmField
        var WIDEVINE_BASE_URL: String? = null

        /** API level of the server signed in to: below 8 the Edge REST server, from 8 on M11. */
        @JvmStatic
        var apiLevel = 4

        /**
         * Level 7 means the Edge server and 8 or above means M11. The default 4 holds until
         * getSession or a caller sets the level.
         */
        @JvmStatic
        @get:JvmName("isM11Level")
        val isM11: Boolean
            get() = apiLevel >= 8

        /** The call form of [isM11] (Java and part of the Kotlin callers use it). */
        @JvmStatic
        fun isM11(): Boolean = isM11

        @JvmStatic
        fun getProtocol(): PlayableResource.Protocol = PlayableResource.Protocol.HLS

        /**
         * A relative path that carries no host.
         */
        @JvmStatic
        fun getPROGRAM_INFO_URL(): String = "/api/content/item/tv_schedule/"

        /** "http[s]://host[:port]"; a blank port is left out. */
        @JvmStatic
        fun makeAddress(host: String?, port: String?, https: Boolean): String =
            (if (https) "https://" else "http://") + (host ?: "") + (if (port.isNullOrBlank()) "" else ":$port")

        /** (https, host, port) of an address typed with or without scheme; port is "" when absent. */
        @JvmStatic
        fun splitAddress(address: String, defaultHttps: Boolean): Triple<Boolean, String, String> {
            var rest = address.trim()
            val https = when {
                rest.startsWith("https://", true) -> true
                rest.startsWith("http://", true) -> false
                else -> defaultHttps
            }
            rest = rest.substringAfter("://").substringBefore('/').substringBefore('?')
            val colon = rest.lastIndexOf(':')
            // The part after the last colon counts as a port only when it is all digits.
            // "tv.host:abc" stays whole as the host, while "tv.host:" gives an empty port, because
            // all is true on an empty string.
            return if (colon > 0 && rest.substring(colon + 1).all { it.isDigit() })
                Triple(https, rest.substring(0, colon), rest.substring(colon + 1))
            else Triple(https, rest, "")
        }

        /**
         * The API level of a server without asking it: a level already learned for it, 8 for an M11
         * config address (".../sdkConfig"), else the Edge default 4.
         */
        @JvmStatic
        fun guessApiLevelByUrl(address: String?, fullServerUrl: String?): Int {
            // fullServerUrl is tried before address, and for each candidate a learned level beats
            // the suffix rule.
            for (candidate in listOf(fullServerUrl, address)) {
                if (candidate.isNullOrBlank()) continue
                knownApiLevels[key(candidate)]?.let { return it }
                if (candidate.trimEnd('/').endsWith(M11Client.CONFIG_BASE_PATH)) return 8
            }
            return 4
        }

        /** Asks a server for its API level (GET /api/version) and remembers it for [guessApiLevelByUrl]. */
        @JvmStatic
        fun requestApiLevel(address: String): Int {
            // Unlike guessApiLevelByUrl, this goes to the network. A body without apiLevel throws
            // JSONException, and only a successful answer is remembered.
            val level = JSONObject(readUrl(address, "/api/version")).getInt("apiLevel")
            knownApiLevels[key(address)] = level
            return level
        }

        private fun readUrl(address: String, path: String): String {
            val split = splitAddress(address, true)
            // The address is reduced to scheme, host and port first, so any path in it is dropped
            // before path is appended, with https assumed when no scheme is given. An HTTP error
            // status surfaces as an IOException from getInputStream.
            val connection = URL(makeAddress(split.second, split.third, split.first) + path).openConnection()
            connection.connectTimeout = Communicator.SHORT_TIMEOUT
            connection.readTimeout = Communicator.SHORT_TIMEOUT
            return connection.getInputStream().bufferedReader().use { it.readText() }
        }

        private fun key(address: String) = splitAddress(address, true).let { "${it.second}:${it.third}" }

        /**
         * An error answer of the server as the app reports it: a login status body ("errorCode" /
         * "provisionStatus") or a classic error body with a known "code" keeps the server's code,
         * anything else the HTTP status.
         */
        @JvmStatic
        fun makeError(status: Int, body: String?): EdgeCommError {
            // A null body, or one that is not JSON object text, skips both JSON checks.
            val json = try { body?.let { JSONObject(it) } } catch (e: Exception) { null }
            // Login status bodies are checked first and keep the server's own login error.
            if (json != null && (json.has(EdgeCommError.NEW_LOGIN_ERROR_CODE) || json.has(EdgeCommError.NEW_LOGIN_PROVISION_STATUS))) {
                return EdgeCommError(json, true)
            }
            if (json != null && json.has("code")) {
                val error = EdgeCommError(json)
                // A classic error whose code maps to SERVER_UNREACHABLE falls through to the HTTP
                // status.
                if (error.returnCode != EdgeCommError.SERVER_UNREACHABLE) return error
            }
            // Last resort: the HTTP status together with the raw body.
            return EdgeCommError(status, body)
        }

        /** A JSON object of whatever the M11 SDK returned (maps, lists, JSON text). */
        @JvmStatic
        fun convertToJsonObject(value: Any?): JSONObject = when (value) {
            // null gives {}, and a list is put under "content" so that parseList(JSONObject) can
            // read it. A string must itself be JSON object text, or JSONException is thrown.
            null -> JSONObject()
            is JSONObject -> value
            is String -> JSONObject(value)
            is List<*> -> JSONObject().put("content", JSONArray(Serializer.serialize(value)))
            else -> JSONObject(Serializer.serialize(value))
        }

        /** The items of a list response: its "content" array. */
        @JvmStatic
        fun parseList(json: JSONObject): JSONArray = json.optJSONArray("content") ?: JSONArray()

        /** Adds the object type to a list's query when the uri does not already name it. */
        @JvmStatic
        fun getParamsForType(type: ItvObjectType?, uri: String?, postfix: Map<String, Any?>): Map<String, Any?> =
            if (type == null || uri == null || uri.contains("type=")) postfix
            else LinkedHashMap(postfix).apply { put("type", type.name) }

        /** url with the non-null params appended as a query. */
        @JvmStatic
        fun getURLString(url: String, params: Map<String, String?>): String = url + postfix(params, url.contains('?'))

        /**
         * A null url becomes "". The query is joined with & when the url already has one.
         */
        @JvmStatic
        fun joinUrlString(url: String?, params: Map<String, *>): String = (url ?: "") + postfix(params, url?.contains('?') == true)

        @JvmStatic
        fun getWidevineLicenseUrl(vuid: String?): String? =
            WIDEVINE_BASE_URL?.let { getURLString(it, mapOf("vuid" to vuid)) }

        /**
         * The name followed by the current nanoTime, for example "load#123456789".
         */
        @JvmStatic
        fun debugId(name: String): String = "$name#${System.nanoTime()}"

        private fun postfix(params: Map<String, *>, hasQuery: Boolean = false): String {
            // Null values are dropped, and keys and values are URL-encoded, so spaces become "+".
            // {from=10, to=null} gives "?from=10", or "&from=10" when hasQuery is set.
            val query = params.filterValues { it != null }.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
            }
            // When nothing is left, no "?" is added at all.
            return if (query.isEmpty()) "" else (if (hasQuery) "&" else "?") + query
        }

        /**
         * Round-trips through JSON text so the SDK login gets plain maps and lists.
         */
        private fun jsonToMap(json: JSONObject): Map<String, Any?> = Serializer.deserialize(json.toString())
    }
}
