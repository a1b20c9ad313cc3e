/*
 * Builds and holds the app's navigation panel and the pages behind it. initNavigation fetches page
 * and navigation JSON through the edge manager and accepts it only if a home item resolves to a
 * cached page. Otherwise it reuses the live manager's navigation during a resync, or parses
 * bundled asset JSON. It then adds header and footer items, removes downloads and adult home
 * stripes, and only then reports itself parsed. pagesResult is the shared page cache: getPage
 * reads it and fills it on demand, dynamic roots are turned into pages in it, and the search
 * page's stripes are parsed into edgeManager.searchList.
 */
package com.vallenex.android.backoffice.configurables

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvDynamicRoot
import com.vallenex.android.ItvList
import com.vallenex.android.ItvRootObject
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.ppv.Ppv
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.io.IOException
import java.util.concurrent.TimeoutException
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Derives from AbsDataManager, so edgeManager and session come from the base class, and
 * invalidateCache overrides its hook.
 */
class ConfigurationManager : AbsDataManager {
    /**
     * Set to false at the start of initNavigation and to true only after every step has run, so a
     * caller polling isNavigationParsed never sees a half-built list as finished.
     */
    private var navigationParsed: Boolean = false
    /**
     * Replaced as a whole by initNavigation and resync rather than copied, so after a resync reuse
     * it can be the same list object another manager holds.
     */
    var navigation: MutableList<NavItem> = arrayListOf()
        private set
    /**
     * Raw server navigation JSON. It is assigned before navPanel is read, so it can be non-null
     * even when parsing that JSON later fails, and the search population still sees it.
     */
    private var configurableNavigationJson: JSONObject? = null
    private var configurablePagesJson: JSONObject? = null
    /**
     * Roots waiting to become pages, keyed by uri. The map is drained into pagesResult on each
     * initNavigation.
     */
    private val dynamicRootsByUri = HashMap<String, ItvDynamicRoot>()
    /**
     * Page cache keyed by page id. It starts as a LinkedHashMap, but the fallback branch and
     * resync swap in an ArrayMap or another manager's map.
     */
    private var pagesResult: MutableMap<String, NavigationPage> = LinkedHashMap()
    /**
     * Stays "0" and "" until a server navPanel with id and name has been read.
     */
    var activeNavPanelId: String = "0"
        private set
    var activeNavPanelName: String = ""
        private set


    /**
     * Requires session.edgeManager to be set before construction; the !! throws otherwise.
     */
    constructor(session: ItvSession) : super(session, session.edgeManager!!)

    @Throws(IOException::class, JSONException::class)
    suspend fun initNavigation() {
        navigationParsed = false
        try {
            // Cleared first so that pages from an earlier run cannot satisfy the home-page check
            // below.
            pagesResult.clear()
            pagesResult.putAll(getM11Pages())
            navigation = getM11NavItems().toMutableList()
            // The home check fails unless some isHome item's page id is a key in pagesResult. The
            // exception is caught just below, so an empty navigation sends control to the fallback
            // branch.
            if (!hasHomePage(navigation, pagesResult)) {
                navigation.clear()
                throw RuntimeException("No homepage found!!!!")
            }
            ItvLog.d(TAG, "Finished successfully fetch/parse the server configuration!")
        } catch (e: Exception) {
            ItvLog.w(TAG, "Failed to fetch/parse the server configuration, falling back to local config.", e)
        }

        // Runs whether or not the server navigation parsed, because it only needs
        // configurableNavigationJson to be non-null.
        tryPopulateSearchPageDate()
        // Dynamic pages are written into pagesResult here, before the fallback branch, which may
        // replace that map.
        populateDynamicRootPages()
        // A session other than the global instance means this manager is being rebuilt during a
        // resync.
        val isResync: Boolean = this.session != ItvSession.instance
        var reusedNavigation = false
        if (navigation.isEmpty()) {
            if (isResync) {
                ItvLog.d(TAG, "Navigation empty and in resync, will use existing one")
                // Assigns the live manager's list and map by reference, so both managers share the
                // same objects from here on.
                val configurationsManager = ItvSession.instance.configurationsManager!!
                pagesResult = configurationsManager.pagesResult
                navigation = configurationsManager.navigation
                reusedNavigation = true
            } else {
                // Pages must be loaded before the local nav items, because getM10NavItems resolves
                // each item's page through pagesResult.
                val localPages = getLocalContent("itv-pages.json")
                pagesResult = getM10Pages(localPages)
                val localNav = getLocalContent("itv-navigation.json")
                navigation = getM10NavItems(localNav).toMutableList()
            }
        }
        // Only non-mobile devices get a default search item added when the panel lacks one.
        if (!session.isMobileDevice) {
            checkSearchItemExistInNavPanel(navigation)
        }

        // The header is inserted at index 0 in its own order after the fallback, so it appears
        // whichever source supplied the navigation. A reused list already holds them.
        if (!reusedNavigation) {
            // Header items keep their file order, ahead of everything else. Footer items go
            // through addPostItems' duplicate rule.
            val localNavHeader = getLocalContent("itv-navigation-header.json")
            navigation.addAll(0, getM10NavItems(localNavHeader))
            val localNavFooter = getLocalContent("itv-navigation-footer.json")
            addPostItems(getM10NavItems(localNavFooter))
        }
        // Reads the downloads flag from the global session instance, not from this manager's
        // session.
        if (!ItvSession.instance.isDownloadsEnabled) {
            // Removes only the first DOWNLOADS item.
            removeItem(navigation, Stripe.ContentType.DOWNLOADS)
        }
        // Runs last so the adult filter applies whichever source supplied the pages.
        removeAdultStripesFromHome(navigation, pagesResult)
        navigationParsed = true
    }

    /**
     * Removes just the first item with the given content type and reports whether one was found.
     */
    private fun removeItem(navItems: MutableList<NavItem>, contentType: Stripe.ContentType): Boolean {
        val match = navItems.firstOrNull({ item -> item.contentType == contentType })
        if (match != null) {
            navItems.remove(match)
            return true
        }
        return false
    }

    /**
     * Appends footer items to navigation. SETTINGS and PARENTAL are skipped if navigation already
     * has that type, so a server-supplied settings item is not doubled. Any other type is always
     * appended, even if already present.
     */
    private fun addPostItems(navItems: List<NavItem>) {
        navItems.forEach {
            val contentType = it.contentType
            val shouldAdd = when (contentType) {
                Stripe.ContentType.SETTINGS, Stripe.ContentType.PARENTAL -> {
                    navigation.none { item -> item.contentType == contentType }
                }

                else -> {
                    true
                }
            }
            if (shouldAdd) {
                navigation.add(it)
            }
        }
    }

    /**
     * Filters each home item's cached page in place, keeping the stripes not flagged adult. For
     * example, 5 stripes with 2 adult leave 3 and log "Remove 2". The page is reassigned only when
     * the count changes, and the change is visible to every holder of that page object.
     */
    private fun removeAdultStripesFromHome(navItems: List<NavItem>, pagesCache: Map<String, NavigationPage>) {
        navItems.forEach { navItem ->
            val navItemPage = navItem.page
            if (navItem.isHome && null != navItemPage) {
                val segmentPage = pagesCache.get(navItemPage.id)
                segmentPage?.apply {
                    stripes?.let { stripes ->
                        val adultStripes = stripes.filter { stripe -> !stripe.isAdult }
                        if (adultStripes.size != stripes.size) {
                            ItvLog.d(TAG, "Remove ${stripes.size - adultStripes.size} adult stripes from home page.")
                            segmentPage.stripes = adultStripes
                        }
                    }
                }
            }
        }
    }

    /**
     * True when at least one isHome item has a page whose id is a key in pagesCache. A home item
     * whose page is missing from the cache does not count.
     */
    private fun hasHomePage(navItems: List<NavItem>, pagesCache: Map<String, NavigationPage>): Boolean {
        return navItems.any { navItem ->
            val navItemPage = navItem.page
            navItem.isHome && null != navItemPage && null != pagesCache[navItemPage.id]
        }
    }

    /**
     * Appends the bundled default search item only when no SEARCH item exists. Asset or JSON
     * failures are logged and leave the panel without a search item.
     */
    private suspend fun checkSearchItemExistInNavPanel(navItems: MutableList<NavItem>) {
        val searchItem = navItems.firstOrNull({ item -> item.contentType == Stripe.ContentType.SEARCH })
        if (searchItem != null)
            return
        ItvLog.w(TAG, "Search item not exist in nav panel")
        try {
            val defaultSearchNavItem = getLocalSearchItem("itv-navigation-search-item.json")
            val item = NavItem.parseNavItem(defaultSearchNavItem, pagesResult, session)!!
            navItems.add(item)
            ItvLog.w(TAG, "Add local default search item - $defaultSearchNavItem")
        } catch (e: IOException) {
            ItvLog.w(TAG, "Failed add LocalSearchItem")
        } catch (e: JSONException) {
            ItvLog.w(TAG, "Failed to parse LocalSearchItem")
        }
    }

    /**
     * Stores the raw pages JSON on the manager before parsing it; edge or JSON errors propagate to
     * initNavigation's catch.
     */
    @Throws(IOException::class, EdgeCommException::class, JSONException::class)
    private suspend fun getM11Pages(): MutableMap<String, NavigationPage> {
        configurablePagesJson = edgeManager.getConfigurablePages()
        return getM11Pages(configurablePagesJson!!)
    }

    @Throws(JSONException::class)
    private suspend fun getM10Pages(jsonObject: JSONObject): ArrayMap<String, NavigationPage> {
        val jsonPages = jsonObject.getJSONArray("pages")
        var page: NavigationPage
        val segments = ArrayMap<String, NavigationPage>(jsonPages.length())
        for (i in 0 until jsonPages.length()) {
            try {
                // Unlike the server format, parsing here passes null as the second argument and
                // resolves no links.
                page = NavigationPage.parse(jsonPages.getJSONObject(i), null, session)
                segments[page.id] = page
            } catch (e: JSONException) {
                ItvLog.w(TAG, "Failed to parse page", e)
            }
        }
        return segments
    }

    @Throws(JSONException::class)
    private suspend fun getM11Pages(json: JSONObject): MutableMap<String, NavigationPage> {
        val jsonPages = json.getJSONArray("pages")
        var page: NavigationPage
        val segments = ArrayMap<String, NavigationPage>(jsonPages.length())
        for (i in 0 until jsonPages.length()) {
            try {
                page = M11NavigationPageUtils.parse(jsonPages.getJSONObject(i), session)

                segments[page.id] = page
            } catch (e: JSONException) {
                ItvLog.w(TAG, "Failed to parse page", e)
            }
        }
        for (seg in segments.values) {
            with(M11NavigationPageUtils) { seg.resolveLinks(session) }
        }

        return segments
    }

    @Throws(IOException::class, EdgeCommException::class, JSONException::class, TimeoutException::class)
    private suspend fun getM11NavItems(): MutableList<NavItem> {
        configurableNavigationJson = edgeManager.getConfigurableNavigation()
        val navPanelJsonObject = configurableNavigationJson!!
                .getJSONObject("navPanel")

        activeNavPanelId = navPanelJsonObject.getString("id")
        activeNavPanelName = navPanelJsonObject.getString("name")
        ItvLog.d(TAG, "activeNavId : %s,  activeNavPanelName : %s ",activeNavPanelId, activeNavPanelName)
        return getM11NavItems(configurableNavigationJson!!)
    }


    @Throws(JSONException::class, TimeoutException::class)
    private suspend fun getM11NavItems(json: JSONObject): MutableList<NavItem> {
        val navPanelJsonObject = json.getJSONObject("navPanel")
        val jsonPages = navPanelJsonObject
                .getJSONArray("slots")
        val pages: MutableList<NavItem> = ArrayList(jsonPages.length())
        var page: NavItem?
        for (i in 0 until jsonPages.length()) {
            val pageJsonObject = jsonPages.getJSONObject(i)
            page = M11NavItem.parseM11NavItem(pageJsonObject, navPanelJsonObject, session)

            // add depending if its null
            if (page != null && page.isValid(session) && !page.isAdvertisement) {
                pages.add(page)
            }
        }
        return pages
    }

    @Throws(JSONException::class)
    private suspend fun getM10NavItems(navigation: JSONObject): MutableList<NavItem> {
        val navPanel = navigation.getJSONObject("navPanel")

        val jsonColumns = navPanel.getJSONArray("navItems")
        val columns= ArrayList<NavItem>(jsonColumns.length())
        for (i in 0 until jsonColumns.length()) {
            val column = jsonColumns.getJSONObject(i).getJSONObject("item")
            val navItem = NavItem.parseNavItem(column, pagesResult, session)
            if (navItem != null && navItem.isValid(session) && !navItem.isAdvertisement) {
                columns.add(navItem)
            }

        }

        return columns
    }

    /**
     * Reads search stripes from the older navPanel "pages" layout, keeping pages whose type is
     * "Search" or "System Search". It sets the no-result strings, builds root objects from valid
     * stripes, and replaces searchList with them at the end. Any other exception is logged and
     * leaves searchList untouched.
     */
    private fun getSearchPageStripes() {
        try {
            if (configurableNavigationJson != null) {
                val rootObjects = ItvList<ItvRootObject>()
                val jsonPages = configurableNavigationJson!!.getJSONObject("navPanel")
                        .getJSONArray("pages")
                for (i in 0 until jsonPages.length()) {

                    try {
                        val jsonPage = jsonPages.getJSONObject(i)
                        val jsonContent = jsonPage.getJSONObject("page")
                        val pageType = jsonContent.optString("type")
                        if (pageType != null && (pageType == "Search" || pageType == "System Search")) {

                            val noResult = jsonContent.getJSONArray("noResults")
                            // Localised texts here are arrays of language and text objects, read
                            // with the "text" key.
                            val noResultLocal = getStringsForLocales(noResult, "text")
                            UIUtils.setNoResult(UIUtils.getStringForCurrentLocale(noResultLocal))

                            val noDefaultResult = jsonContent.getJSONArray("noDefaultResults")
                            val noDefaultResultLocal = getStringsForLocales(noDefaultResult, "text")
                            UIUtils.setNoDefaultResult(UIUtils.getStringForCurrentLocale(noDefaultResultLocal))

                            edgeManager.searchList.clear()
                            val stripes = jsonContent.getJSONArray("stripes")
                            for (j in 0 until stripes.length()) {
                                try {
                                    val stripe = stripes.getJSONObject(j)
                                            .getJSONObject("stripe")
                                    val titles = stripe.optJSONArray("titles")
                                    val titleMap = getStringsForLocales(titles)
                                    val sourceInfo = stripe.getJSONObject("sourceInfo")
                                    val sourceType = sourceInfo.optString("sourceType", "")
                                    val contentType = stripe.optString("contentType", "")
                                    var uri = sourceInfo.optString("uri", "")
                                    // When pay-per-view is enabled for the session, the stripe uri
                                    // is rewritten through Ppv before it is validated.
                                    if (session.sessionData != null && session.sessionData!!.isPpvEnabled()) {
                                        uri = Ppv.getPpvLiveSearchUrl(uri)
                                    }

                                    if (isValidSearchStripe(contentType, sourceType, uri)) {
                                        val type = getObjectTypeBySourceType(sourceType)
                                        val isSearchable = SEARCHABLE_SOURCE_TYPES.contains(sourceType)
                                        val haFallback = stripe.optBoolean("isFallback", false)
                                        val stripeObject = SearchStripeObject(titleMap ,stripe)
                                        rootObjects.add(ItvRootObject(type, uri, isSearchable, haFallback, stripeObject))

                                    }

                                } catch (e: JSONException) {
                                    ItvLog.w(TAG, "Failed to parse navigation page ", e)
                                    // A stripe that fails to parse stops the remaining stripes of
                                    // this page, but later pages are still read.
                                    break
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        ItvLog.w(TAG, "Failed to parse navigation page ", e)
                    }

                }
                // Cleared again so the list holds only the root objects built in this pass.
                edgeManager.searchList.clear()
                edgeManager.searchList.addAll(rootObjects)
            }
        } catch (e: Exception) {
            ItvLog.w(TAG, "Failed to parse navigation pages ", e)
        }

    }

    /**
     * Rejects a source type from the second list when its uri is empty or null. Otherwise it needs
     * a listed content type plus a source type from any of the three lists. For example, "VOD"
     * with "fixed_vod" and an empty uri gives false, while "VOD" with "search" gives true.
     */
    private fun isValidSearchStripe(contentType: String, sourceType: String, uri: String?): Boolean {
        if ((uri == null || "" == uri) && NO_SEARCHABLE_SOURCE_TYPES_2.contains(sourceType)) {
            return false
        }
        return CONFIGURABLE_SEARCH_CONTENT_TYPES.contains(contentType) && (SEARCHABLE_SOURCE_TYPES.contains(sourceType) || NO_SEARCHABLE_SOURCE_TYPES_1.contains(sourceType) || NO_SEARCHABLE_SOURCE_TYPES_2.contains(sourceType))
    }

    private suspend fun tryPopulateSearchPageDate() {
        // Does nothing when no server navigation JSON was stored.
        configurableNavigationJson?.apply { tryPopulateSearchPageStripesM11(this) }
    }

    /**
     * Loads the page named by navPanel.fields.pageSearch. The first slot typed "search" supplies
     * the fallback ids and UI strings, and every other slot becomes a stripe. Any Throwable is
     * logged. Since searchList is cleared only after parsing, an early failure keeps the previous
     * list.
     */
    private suspend fun tryPopulateSearchPageStripesM11(configurableNavigationJson: JSONObject) {
        try {
            val navPanel = configurableNavigationJson.getJSONObject("navPanel")
            val fields = navPanel.optJSONObject("fields")
            val pageSearchId = fields?.optString("pageSearch")
            // No search page is configured, so searchList is left untouched.
            if (pageSearchId.isNullOrEmpty()) {
                return
            }
            val pageSearchJson = requestPageJson(pageSearchId)
            val pageSearchSlots = pageSearchJson.getJSONArray("slots")
            var pageSearchSlot: JSONObject? = null // the slot that will be used as the source of fallback strings
            for (i in 0 until pageSearchSlots.length()) {
                val pageSearchSlotJson = pageSearchSlots.getJSONObject(i)
                val pageSearchSlotType = pageSearchSlotJson.getString("type")
                if ("search" == pageSearchSlotType) {
                    pageSearchSlot = pageSearchSlotJson
                    break
                }
            }
            if (pageSearchSlot == null) {
                return // no search slot for the search page
            }
            // parse stripes
            val stripes = ArrayList<Stripe>()
            for (i in 0 until pageSearchSlots.length()) {
                val pageSearchSlotJson = pageSearchSlots.getJSONObject(i)
                // Identity comparison skips exactly the chosen search slot object, not other slots
                // that look equal to it.
                if (pageSearchSlotJson === pageSearchSlot) {
                    continue
                }
                val stripe = M11StripeUtils.parseM11Stripe(pageSearchSlotJson, session)
                if (stripe != null) {
                    // A stripe whose links fail to resolve is left out of the list instead of
                    // aborting the whole search page.
                    try {
                        M11StripeUtils.resolveLinks(stripe, session)
                        stripes.add(stripe)
                    } catch (t: Exception) {
                        t.printStackTrace()
                    }
                }
            }
            // parse fallback stripes and UI strings
            val fallbackStripeLiteralIds = ArrayList<String>()
            val searchSlotFields = pageSearchSlot.optJSONObject("fields")
            if (searchSlotFields != null) {
                val fallbacks = searchSlotFields.optJSONArray("fallbacks")
                if (fallbacks != null) {
                    for (i in 0 until fallbacks.length()) {
                        val fallbackJson = fallbacks.getString(i)
                        fallbackStripeLiteralIds.add(fallbackJson)
                    }
                }
                // populate the localized strings (placeholders) for various types of screen to show
                UIUtils.setNoResult(
                    UIUtils.getStringForCurrentLocale(getM11StringsForLocales(searchSlotFields.optJSONObject("noResults")))
                )
                // Both strings come from locale-keyed objects; a missing object yields an empty
                // map before the current-locale lookup.
                UIUtils.setNoDefaultResult(
                    UIUtils.getStringForCurrentLocale(getM11StringsForLocales(searchSlotFields.optJSONObject("noDefaultResults")))
                )
            }
            // initialize the "searchList" used by the search page
            edgeManager.searchList.clear()
            for (stripe in stripes) {
                @Suppress("NAME_SHADOWING")
                var stripe = stripe
                // Live channel stripes are rebuilt with hidden buttons and no header before they
                // are added to the search list.
                if (stripe.category.type === ItvObjectType.LIVE_CHANNEL) {
                    stripe = Stripe.Builder(stripe).buttonVisibility(StripeButton.Visibility.HIDDEN)
                        .showStripeHeader(false).build()
                }
                val stripeCategory = stripe.category
                // A category that is already an ItvRootObject is reused and updated in place. Any
                // other category is wrapped in a new ItvRootObject. In both cases isFallback is
                // true only if the stripe id appears in the search slot's fallbacks.
                if (stripeCategory is ItvRootObject) {
                    val stripes = stripeCategory.isSearchable
                    if (stripes) {
                        stripeCategory.stripe = stripe
                    }
                    (stripeCategory).isFallback = (fallbackStripeLiteralIds.contains(stripe.id))
                    edgeManager.searchList.add(stripeCategory)
                } else {
                    val isFallback = fallbackStripeLiteralIds.contains(stripe.id)
                    val rootObject =
                        ItvRootObject(stripeCategory.type, stripe, "", false, isFallback)
                    edgeManager.searchList.add(rootObject)
                }
            }
        } catch (e: Throwable) {
            ItvLog.w(TAG, "tryPopulateSearchPageStripesM11 failed", e)
        }
    }

    /**
     * Turns each registered root into a page keyed by its target page id, overwriting any cached
     * page with that id. The map is then cleared, so roots registered later wait for the next
     * initNavigation.
     */
    private fun populateDynamicRootPages() {
        for (dynamicRoot in dynamicRootsByUri.values) {
            val genericPageId = dynamicRoot.targetPageId
            val genericPage = NavigationPage(genericPageId, null, -1, dynamicRoot.childStripes, null)
            pagesResult[genericPageId] = genericPage
        }
        dynamicRootsByUri.clear()
    }

    /**
     * The first registration for a uri wins; a later root with the same uri is ignored.
     */
    fun registerDynamicRoot(root: ItvDynamicRoot) {
        val uri = root.uri
        if (!dynamicRootsByUri.containsKey(uri)) {
            ItvLog.d(TAG, "registerDynamicRoot: %s", uri)
            dynamicRootsByUri[uri!!] = root
        }
    }

    /**
     * Returns the first DOWNLOADS item, or null once initNavigation has removed it.
     */
    val downloadsItem: NavItem?
        get() {
            for (navItem in navigation) {
                if (navItem.contentType === Stripe.ContentType.DOWNLOADS) {
                    return navItem
                }
            }
            return null
        }
    val vodItem: NavItem?
        get() = NavItem.getIsVodNavItem(navigation)

    fun isNavigationParsed(): Boolean = navigationParsed

    @Throws(IOException::class, JSONException::class)
    private fun getLocalContent(filename: String): JSONObject {
        val `is` = session.context.assets.open(filename)
        val size = `is`.available()
        val buffer = ByteArray(size)
        `is`.read(buffer)
        val json = JSONObject(String(buffer))
        return json.getJSONObject("content")
    }
    @Throws(IOException::class, JSONException::class)
    private fun getLocalSearchItem(filename:String) : JSONObject {
        val `is` = session.context.assets.open(filename)
        val size = `is`.available()
        val buffer = ByteArray(size)
        `is`.read(buffer)
        val json = JSONObject(String(buffer))
        return json.getJSONObject("item")
    }

    private fun getCachedPage(id: String): NavigationPage? = pagesResult[id]

    /**
     * Returns the cached page if present. Otherwise it fetches, parses and caches the page under
     * the requested id before resolving links. Fetch and parse errors propagate to the caller.
     */
    suspend fun getPage(pageId: String): NavigationPage? {
        var navigationPage = getCachedPage(pageId)
        if (navigationPage != null)
            return navigationPage
        // if the requested navigation page is not found
        //      try to request it
        val page = requestPageJson(pageId)
        navigationPage = M11NavigationPageUtils.parse(page, session)
        pagesResult[pageId] = navigationPage
        with(M11NavigationPageUtils) { navigationPage.resolveLinks(session) }
        return navigationPage
    }
    @Throws(JSONException::class)
    private suspend fun requestPageJson(pageId: String): JSONObject {
        val args = HashMap<String, String>()
        args["id"] = pageId

        try {
            val pageEdgeCache =
                edgeManager.suspendRequestCollection<Any?>("edge-cache", "getPage", args)
            return ItvEdgeManager.convertToJsonObject(pageEdgeCache)
        } catch (t: Throwable) {
            throw JSONException(t.message)
        }
    }

    fun promisePage(pageId: String): Promise<NavigationPage?> {
        // Wraps the suspend getPage in a session promise whose key includes the page id.
        return session.makePromise("promisePage:$pageId", SuspendCallable.create { Promise.forValue(getPage(pageId)) })
    }

    /**
     * Matches on the page id of each item's page and returns the first match, or null.
     */
    fun getNavItemByPageId(pageId: String): NavItem? {
        for (item in navigation) {
            if (item.page?.id == pageId) {
                return item
            }
        }
        return null
    }

    class NavigationChangeException(message: String) : Exception(message)
    /**
     * Gathers pages from the navigation items and the cache into one set, so a page reachable both
     * ways is invalidated once rather than twice.
     */
    override fun invalidateCache() {
        val pages: MutableSet<NavigationPage> = HashSet()
        for (item in navigation) {
            item.page?.let { pages.add(it) }
        }
        pages.addAll(pagesResult.values)
        for (page in pages) {
            page.invalidateChildren()
        }
    }

    /**
     * Invalidates the stripes of this manager's own cached pages, then adopts the other manager's
     * list and map by reference rather than copying them.
     */
    fun resync(configManager: ConfigurationManager) {
        for (page in pagesResult.values) {
            if (null != page.stripes) {
                for (stripe in page.stripes!!) {
                    stripe.invalidateChildren()
                }
            }
        }
        navigation = configManager.navigation
        pagesResult = configManager.pagesResult
    }

    companion object {
        private const val TAG = "ConfigurationManager"

        /**
         * Source types a search stripe can query; isSearchable and the search-list builders test
         * membership here.
         */
        private val SEARCHABLE_SOURCE_TYPES = arrayOf(
            "live_tv_search_results",
            "channel_search_results",
            "vod_search_results",
            "recordings_search_results",
            "search"
        )
        private val NO_SEARCHABLE_SOURCE_TYPES_1 = arrayOf(
            "filters",
            "continue_watching",
            "application",
            "Advertisement",
            "mixed",
            "favorites"
        )
        /**
         * Source types that need a non-empty uri before isValidSearchStripe accepts them.
         */
        private val NO_SEARCHABLE_SOURCE_TYPES_2 = arrayOf(
            "recom_partner",
            "minerva_trending",
            "fixed_vod",
            "fixed_live_tv",
            "single_live_tv",
            "catchup_tv",
            "minerva_popular_catchup",
            "operator_defined_channels"
        )

        /**
         * Content types accepted by isValidSearchStripe. The matching is exact and case-sensitive.
         */
        private val CONFIGURABLE_SEARCH_CONTENT_TYPES = arrayOf(
            "VOD",
            "LiveTV",
            "Continue Watching",
            "Channels",
            "Application",
            "Favorites",
            "Live TV Search Results",
            "Recordings Search Results",
            "Channel Search Results",
            "VOD Search Results",
            "advertisement",
            "Mixed")

        /**
         * Maps the three live, channel and recordings search sources. Everything else, including
         * "vod_search_results" and "search", falls through to VOD.
         */
        fun getObjectTypeBySourceType(sourceType: String): ItvObjectType {
            return when (sourceType) {
                "live_tv_search_results" -> ItvObjectType.LIVE_TV
                "channel_search_results" -> ItvObjectType.LIVE_CHANNEL
                "recordings_search_results" -> ItvObjectType.DVR
                else -> ItvObjectType.VOD
            }
        }

        fun isSearchable(sourceType: String): Boolean {
            return SEARCHABLE_SOURCE_TYPES.contains(sourceType)
        }

        @JvmStatic
        @JvmOverloads
        @Throws(JSONException::class)
        fun getStringsForLocales(array: JSONArray?, titleKey: String = "title"): ArrayMap<String, String> {
            val size = array?.length() ?: 0
            val mapResult = ArrayMap<String, String>(size)
            for (i in 0 until size) {
                val obj = array!!.getJSONObject(i)
                val locale = obj.getString("language")
                val title = obj.getString(titleKey)
                if ("" != title) {
                    mapResult[locale] = title
                }
            }
            return mapResult
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getM11StringsForLocales(stringByLocale: JSONObject?): ArrayMap<String, String> {
            val size = stringByLocale?.length() ?: 0
            val mapResult = ArrayMap<String, String>(size)
            if (size > 0) {
                val keys = stringByLocale!!.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = stringByLocale.getString(key)
                    if (TextUtils.isEmpty(value)) {
                        continue
                    }
                    mapResult[key] = value
                }
            }
            return mapResult
        }
    }
}
