/*
 * Turns one navigation entry of the backoffice JSON into an immutable NavItem, and later decides
 * at runtime what that item shows and whether it appears. parseNavItem delegates to
 * parseNavItemExceptional, which reads the raw fields and resolves an optional NavigationPage. The
 * content type comes first from the stripe, then from itemType, then from the 'Top 10' fallback,
 * and it picks a fallback title resource from SystemNavItem. At runtime, title works out the label
 * and isValid decides visibility. isValid first runs isAvailable for app-based entries, then
 * checks the page or the matching SystemNavItem.
 */
package com.vallenex.android.backoffice.configurables

import android.text.TextUtils

import androidx.collection.ArrayMap

import com.vallenex.android.ItvFusionApp
import com.vallenex.android.ItvSession
import com.vallenex.android.PurchasePageItem
import com.vallenex.android.R
import com.vallenex.android.backoffice.configurables.Stripe.ContentType
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is protected, so instances here come from parseNavItemExceptional.
 * titleResourceId is either a SystemNavItem string resource or -1; only values above zero are used
 * by title.
 */
open class NavItem protected constructor(
    @JvmField val id: String,
    @JvmField val contentType: Stripe.ContentType,
    @JvmField val isHome: Boolean,
    @JvmField val isVod: Boolean,
    private val names: ArrayMap<String, String>,
    private val titleResourceId: Int,
    @JvmField val type: NavItem.Type,
    @JvmField val svgId: Char,
    val page: NavigationPage?,
    @JvmField val isGOP: Boolean,
    @JvmField val isAdvertisement: Boolean,
    @JvmField val appId: String
)  {

    companion object {
        /**
         * The ids below are the ones given to the SystemNavItem entries.
         */
        private const val TAG = "NavItem"
        private const val HOME_ID = "1"
        private const val LIVE_TV_ID = "2"
        private const val ON_DEMAND_ID = "3"
        private const val RECORDINGS_ID = "4"
        private const val APPS_MENU_ID = "-1"
        private const val CUSTOM_APP_ID = "-2"
        private const val SEARCH_ID = "-3"
        private const val FULLSCREEN_ID = "-7"
        private const val PARENTAL_ID = "-6"
        private const val SETTINGS_ID = "-5"
        private const val DIVIDER_ID = "-4"
        private const val DOWNLOADS_ID = "-8"
        const val DEFAULT_SVG_ID = "e97f"
        /**
         * Computed once when the companion initialises, through the same hex parsing used for JSON
         * values.
         */
        val DEFAULT_SVG_ID_CHAR = parseSvgId(DEFAULT_SVG_ID)
        const val TOP_10_NAME = "Top 10"

        /**
         * Any JSONException from a missing required key (id, type, itemType, page id, stripe
         * contentType) is logged, and null is returned instead of an item. Other exception types
         * are not caught and propagate.
         */
        suspend fun parseNavItem(
            jsonObject: JSONObject,
            knownPages: Map<String, NavigationPage>,
            session: ItvSession
        ): NavItem? {
            return try {
                parseNavItemExceptional(jsonObject, knownPages, session)
            } catch (ex: JSONException) {
                ItvLog.w(TAG, "Throw away NavItem $jsonObject", ex)
                null
            }
        }

        @Throws(JSONException::class)
        private suspend fun parseNavItemExceptional(
            jsonObject: JSONObject,
            knownPages: Map<String, NavigationPage>,
            session: ItvSession
        ): NavItem {
            val id = jsonObject.getString("id")
            val type =
                Type.getType(jsonObject.getString("type"))
            // optBoolean yields false when the key is absent, so home, vod, gop and advertisement
            // default to false.
            val home = jsonObject.optBoolean("isHome")
            val vod = jsonObject.optBoolean("isVod")
            val names = ConfigurationManager.getStringsForLocales(jsonObject.optJSONArray("name"))
            val gop = jsonObject.optBoolean("gridOfPosters")
            var contentType = Stripe.ContentType.UNKNOWN
            var page: NavigationPage? = null
            var pageID: String? = null
            val jsonPage = jsonObject.optJSONObject("page")
            if (jsonPage != null) {
                pageID = jsonPage.getString("id")
                // A page already in knownPages is reused as the same instance, and this item's
                // names are written into it. If several items reference one page, the last one
                // parsed sets its names.
                page = if (knownPages.containsKey(pageID)) {
                    knownPages[pageID]!!.also { it.setNames(names) }
                } else {
                    NavigationPage.parse(jsonPage, names, session)
                }
            }
            var stripeItem: Stripe? = null
            val jStripe = jsonObject.optJSONObject("stripe")
            if (jStripe != null) {
                // This runs before getContentType, so a stripe whose English name is exactly "Top
                // 10" is resolved as TOP10 whatever contentType it declared. It also rewrites the
                // caller's JSON object in place.
                if (TOP_10_NAME == UIUtils.getStringForLanguageCode(names, "en")
                    && ContentType.TOP10.isSupported(session)) {
                    // Specific mapping for 'Top 10' stripe from the backoffice configuration
                    jStripe.put("contentType", TOP_10_NAME)
                }
                contentType = ContentType.getContentType(jStripe.getString("contentType"))
                // A page is synthesised only when the JSON supplied none and the stripe type is
                // one of those listed. For id "12" the page id becomes "gop-12". If parseStripe
                // returns null, the page still exists with an empty stripe list.
                if (page == null) {
                    when (contentType) {
                        ContentType.VOD, ContentType.LIVE_TV, ContentType.CONTINUE_WATCHING, ContentType.CHANNELS,
                        ContentType.APPLICATION, ContentType.PURCHASE_PAGE, ContentType.TOP10 -> {
                            stripeItem = Stripe.parseStripe(jStripe, session, null)
                            if (stripeItem != null) {
                                stripeItem.fromNavigation = true
                                // For grid-of-posters items, the stripe shows the nav item's own
                                // names instead of its parsed titles.
                                if (gop) {
                                    stripeItem.titles = names
                                }
                            }
                            // expandDynamic may yield more than one stripe; all of them become the
                            // synthesised page's stripes.
                            val titledStripes: List<Stripe> = if (stripeItem != null) {
                                ArrayList(Stripe.expandDynamic(stripeItem))
                            } else {
                                emptyList()
                            }
                            page = NavigationPage("gop-$id", names, -1, titledStripes, null)
                        }
                        else -> {}
                    }
                }
            }
            val jApp = jsonObject.optJSONObject("app")
            var appId: String = ""
            if (jApp != null) {
                appId = jApp.optString("id")
            }
            // itemType is read after the stripe, so it overrides the stripe-derived content type.
            // Unlisted itemType values keep whatever the stripe produced. For "page", the override
            // applies only when the page JSON has enableBuy; it then re-parses the page with null
            // names, replacing the page chosen above.
            when (jsonObject.getString("itemType")) {
                "apps_menu" -> contentType = ContentType.APPS_MENU
                "app" -> contentType = ContentType.CUSTOM_APP
                "page" -> if (jsonPage != null && jsonPage.has("enableBuy")) {
                    contentType = ContentType.PURCHASE_PAGE
                    page = NavigationPage.parse(jsonPage, null, session)
                }
                "settings" -> contentType = ContentType.SETTINGS
                "parental_builtin" -> contentType = ContentType.PARENTAL
                "divider" -> contentType = ContentType.DIVIDER
                "downloads" -> contentType = ContentType.DOWNLOADS
                "fullscreen" -> contentType = ContentType.FULLSCREEN
                "epg" -> contentType = ContentType.EPG
            }
            // This check comes after the itemType switch. An item with itemType "settings" and the
            // English name "Top 10" therefore ends up as TOP10 whenever TOP10 is supported.
            if(contentType != ContentType.TOP10) {
                val topTitle = UIUtils.getStringForLanguageCode(names, "en")
                if (topTitle != null && topTitle == TOP_10_NAME &&
                    ContentType.TOP10.isSupported(session)) {
                    // fallback for 'Top 10' title if configured without stripe
                    contentType = ContentType.TOP10
                }
            }
            // Returns HOME for any home item, whatever its content type.
            val systemNavItem = SystemNavItem.getByNavItem(home, contentType)
            val svgIdChar =
                parseSvgId(jsonObject.optString("svgId", DEFAULT_SVG_ID))
            // A resource title is used only for SYSTEM items without configured names. For
            // example, a "System" item of content type SETTINGS with an empty name array gets
            // R.string.set_lbl_settings; all other items get -1.
            val defaultTitleId =
                if (type == Type.SYSTEM && names.isEmpty() && systemNavItem != null) {
                    systemNavItem.title
                } else
                    -1
            val advertisement = jsonObject.optBoolean("isAdvertisement")
            return NavItem(
                id,
                contentType,
                home,
                vod,
                names,
                defaultTitleId,
                type,
                svgIdChar,
                page,
                gop,
                advertisement,
                appId
            )
        }

        /**
         * When the value fails hex parsing, such as a missing or malformed svgId, the icon falls
         * back to the parsed DEFAULT_SVG_ID.
         */
        fun parseSvgId(value: String): Char {
            return try {
                UIUtils.getCharFromHex(value)
            } catch (x: NumberFormatException) {
                parseSvgId(DEFAULT_SVG_ID)
            }
        }

        /**
         * The flags choose search passes in a fixed order: the first home item, then the first vod
         * item, then the first item with the given content type. If isHome is true but no item is
         * home, the later passes still run. Null is returned only when every active pass fails.
         */
        @JvmStatic
        fun getByContentType(items: List<NavItem>, isHome: Boolean, isVod: Boolean, contentType: Stripe.ContentType): NavItem? {
            if (isHome) {
                // Search for by isHome
                for (item in items) {
                    if (item.isHome) {
                        return item
                    }
                }
            }
            if (isVod) {
                for (item in items) {
                    if (item.isVod) {
                        return item
                    }
                }
            }
            for (item in items) {
                if (item.contentType == contentType) {
                    return item
                }
            }
            return null
        }

        /**
         * The same search as the isVod pass of getByContentType, without the other passes.
         */
        fun getIsVodNavItem(items: List<NavItem>): NavItem? {
            for (item in items) {
                if (item.isVod) {
                    return item
                }
            }
            return null
        }

    }

    /**
     * Recomputed on every read. The string resource is tried first (only when titleResourceId >
     * 0), then names for the current locale, then the first stripe's title. The result is null if
     * all of these are empty.
     */
    val title: String?
        get() {
            var title: String? = null
            if (titleResourceId > 0) {
                title = ItvFusionApp.getInstance().getString(titleResourceId)
            }
            if (TextUtils.isEmpty(title)) {
                title = UIUtils.getStringForCurrentLocale(names)
            }
            if (TextUtils.isEmpty(title)) {
                if (page != null && (page.stripes != null && !page.stripes.isEmpty())) {
                    title = page.stripes[0].getTitle()
                }
            }
            return title
        }

    val purchasePageItem: PurchasePageItem?
        get() {
            return page?.purchasePageItem
        }

    /**
     * Items with a page need a supported content type when they are purchase, TOP10 or SEARCH
     * items, and at least one stripe otherwise. Items without a page need a SystemNavItem for
     * their content type. For example, an item with content type UNKNOWN and no page matches HOME,
     * because HOME declares UNKNOWN, so it is valid only when UNKNOWN is supported.
     */
    suspend fun isValid(session: ItvSession): Boolean {
        return if (!isAvailable(session)) {
            false
        } else if (page != null) {
            if (purchasePageItem != null || contentType == ContentType.TOP10 || contentType == ContentType.SEARCH) {
                contentType.isSupported(session)
            } else {
                page.stripes != null && !page.stripes.isEmpty()
            }
        } else {
            val systemNavItem = SystemNavItem.getByContentType(contentType)
            (systemNavItem != null && systemNavItem.contentType.isSupported(session))
        }
    }

    /**
     * @param [session]
     * @return if all specific part of this NavItem is available at runtime
     */
    private suspend fun isAvailable(session: ItvSession): Boolean {
        // Only CUSTOM_APP and APPLICATION have runtime preconditions; every other content type
        // passes.
        when (contentType) {
            ContentType.CUSTOM_APP -> try {
                // A null sessionData throws here and is caught below like a lookup failure, so the
                // item is reported unavailable.
                val app = session.sessionData!!.getAppById(appId)
                if (app == null) {
                    ItvLog.i(TAG, "Disable 'application' nav item because there is no matching app id in external apps: $appId")
                }
                return app != null
            } catch (e: Exception) {
                ItvLog.i(TAG, "Disable 'application' nav item for appId '$appId' because loading the list of external apps fails!", e)
                return false
            }
            ContentType.APPLICATION -> {
                // A build-time boolean resource, so this result is fixed for a given build.
                val enableAppsNavItem = session.context.resources.getBoolean(R.bool.session_enable_apps_nav_item)
                if (!enableAppsNavItem) {
                    // Logs the first name in map iteration order, or an empty string when there
                    // are no names.
                    ItvLog.i(TAG, "Disable 'apps' nav item build time: %s", if (names.isNotEmpty()) names.values.iterator().next() else "")
                }
                return enableAppsNavItem
            }
            else -> {}
        }
        return true
    }

    override fun toString(): String {
        return super.toString()
    }

    /**
     * Every constructor field is compared except page. Two items that differ only in their page
     * are therefore equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other is NavItem) {
            return Functions.equals(other.id, id) && Functions.equals(other.contentType, contentType)
                    && Functions.equals(other.isHome, isHome)
                    && Functions.equals(other.isVod, isVod)
                    && Functions.equals(other.names, names)
                    && Functions.equals(other.titleResourceId, titleResourceId)
                    && Functions.equals(other.type, type)
                    && Functions.equals(other.svgId, svgId)
                    && Functions.equals(other.isGOP, isGOP)
                    && Functions.equals(other.isAdvertisement, isAdvertisement)
                    && Functions.equals(other.appId, appId)
        }
        return false
    }

    /**
     * getType matches the backoffice string exactly and is case-sensitive. "System" gives SYSTEM,
     * "system" gives UNKNOWN and "" gives M11.
     */
    enum class Type(var type: String) {
        SYSTEM("System"), CUSTOM("Custom"), UNKNOWN("unknown"), M11("");

        companion object {
            fun getType(type: String): Type {
                for (value in values()) {
                    if (value.type == type) {
                        return value
                    }
                }
                return UNKNOWN
            }
        }

    }

    /**
     * Built-in entries that supply default titles and availability checks. Declaration order
     * matters, because getByContentType returns the first entry with a matching content type, and
     * HOME comes first with UNKNOWN.
     */
    enum class SystemNavItem(val id: String, val title: Int, val contentType: ContentType, val svgId: String) {
        HOME(
            HOME_ID,
            R.string.default_ui_btn_nav_item_title_home,
            ContentType.UNKNOWN,
            "e932"
        ),
        LIVE_TV(
            LIVE_TV_ID,
            R.string.default_ui_lbl_nav_item_name_livetv,
            ContentType.EPG,
            "e924"
        ),
        VOD(
            ON_DEMAND_ID,
            R.string.default_ui_lbl_nav_item_name_on_demand,
            ContentType.VOD,
            "e977"
        ),
        RECORDINGS(
            RECORDINGS_ID,
            R.string.default_ui_lbl_nav_item_name_recordings,
            ContentType.RECORDINGS,
            "e954"
        ),
        APPS_MENU(
            APPS_MENU_ID,
            R.string.generic_btn_open_device_apps, ContentType.APPS_MENU, "e902"
        ),
        CUSTOM_APP(
            CUSTOM_APP_ID,
            R.string.generic_btn_open_device_apps, ContentType.CUSTOM_APP, "e902"
        ),
        SEARCH(
            SEARCH_ID,
            R.string.search_lbl_search_page_title, ContentType.SEARCH, "e961"
        ),
        FULLSCREEN(FULLSCREEN_ID, R.string.empty_message, ContentType.FULLSCREEN, "e97f"),
        PARENTAL(PARENTAL_ID, R.string.empty_message, ContentType.PARENTAL, "e980"),
        SETTINGS(SETTINGS_ID, R.string.set_lbl_settings, ContentType.SETTINGS, "e966"),
        DIVIDER(DIVIDER_ID, R.string.empty_message, ContentType.DIVIDER, ""),
        DOWNLOADS(
            DOWNLOADS_ID,
            R.string.default_ui_lbl_nav_item_name_downloads,
            ContentType.DOWNLOADS,
            "e9b8"
        );

        companion object {
            /**
             * isHome takes precedence over contentType. A home item whose stripe resolved to VOD
             * still maps to HOME.
             */
            fun getByNavItem(isHome: Boolean, contentType: ContentType): SystemNavItem? {
                return if (isHome) {
                    HOME
                } else {
                    getByContentType(contentType)
                }
            }

            /**
             * Returns null for content types no entry declares, for example TOP10 or
             * PURCHASE_PAGE.
             */
            fun getByContentType(contentType: ContentType): SystemNavItem? {
                for (item in values()) {
                    if (item.contentType == contentType) {
                        return item
                    }
                }
                return null
            }
        }

    }
}
