/*
 * Builds M11 navigation items from a nav item JSON object and the JSON of the panel that contains
 * it. parseM11NavItem is the entry point: it delegates to parseM11NavItemExceptional, and if that
 * throws a JSONException it logs a warning and returns null, while a TimeoutException from the
 * suspended target lookup still reaches the caller. The parser classifies the raw type string with
 * getItemType and looks up the referenced page through the session's configurations manager. It
 * then picks a content type through a fixed order of checks, deducing a stripe button target when
 * the page has stripes.
 */
package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.AppLibraryItem
import com.vallenex.android.ItvSession
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.SyncAdapter
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeoutException

class M11NavItem(
    id: String,
    contentType: Stripe.ContentType,
    isHome: Boolean,
    isVod: Boolean,
    names: ArrayMap<String, String>,
    val navItemType: Companion.M11NavItemType,
    svgId: Char,
    page: NavigationPage?,
    isGOP: Boolean,
    isAdvertisement: Boolean,
    appId: String
) : NavItem(id, contentType, isHome, isVod, names, -1, NavItem.Type.M11, svgId, page, isGOP, isAdvertisement, appId) {

    companion object {
        private const val TAG = "M11NavItem"

        /**
         * Each suffix is compared against the end of the raw type string, and UNKNOWN's empty
         * suffix matches any string.
         */
        enum class M11NavItemType(val suffix: String) {
            ADVERTISEMENT("ad-nav-item"),
            PAGE("page-nav-item"),
            PARENTAL("parental-nav-item"),
            UNKNOWN("")
        }

        /**
         * Returns the first value in declaration order whose suffix ends the string, so
         * "x-page-nav-item" gives PAGE; because UNKNOWN comes last and its empty suffix always
         * matches, every other string gets UNKNOWN inside the loop.
         */
        fun getItemType(type: String): M11NavItemType {
            for (v in M11NavItemType.values()) {
                if (type.endsWith(v.suffix)) {
                    return v
                }
            }
            return M11NavItemType.UNKNOWN
        }

        @Throws(TimeoutException::class)
        suspend fun parseM11NavItem(jsonObject: JSONObject, navPanel: JSONObject, session: ItvSession): NavItem? = try {
            parseM11NavItemExceptional(jsonObject, navPanel, session)
        } catch (e: JSONException) {
            ItvLog.w(TAG, "Throw away M11NavItem $jsonObject", e)
            null
        }

        @Throws(JSONException::class, TimeoutException::class)
        private suspend fun parseM11NavItemExceptional(jsonObject: JSONObject, navPanel: JSONObject, session: ItvSession): NavItem {
            val id: String = jsonObject.getString("id")
            val type: String = jsonObject.getString("type")
            val itemType = getItemType(type)
            // The panel's fields hold the page ids of special pages, and the checks below compare
            // those ids with this item's page id.
            val fields = navPanel.getJSONObject("fields")

            val itemFields: JSONObject = jsonObject.getJSONObject("fields")
            val pageId: String = itemFields.optString("page")
            // pageHome is required, so a panel without it rejects the item, while the other page
            // keys are optional. An empty pageId never matches the optional keys.
            val isHome = fields.getString("pageHome") == pageId
            val isVod = pageId.isNotEmpty() && fields.optString("pageVod") == pageId
            val isEpg = pageId.isNotEmpty() && fields.optString("pageEpg") == pageId
            val isRecordings = pageId.isNotEmpty() && fields.optString("pageRecordings") == pageId
            val names: ArrayMap<String, String> = ConfigurationManager.getM11StringsForLocales(itemFields.getJSONObject("name"))
            val isTop10 = "Top 10" == UIUtils.getStringForLanguageCode(names, "en")
            val gridOfPosters = jsonObject.optBoolean("gridOfPosters")
            // A page is looked up only when the item names one, and the item's localized names are
            // copied onto the page that is found.
            val page: NavigationPage? = if (pageId.isEmpty()) {
                null
            } else {
                val configurationsManager = session.configurationsManager!!
                configurationsManager.getPage(pageId).also { it?.setNames(names) }
            }
            // Search is flagged either when the panel's pageSearch id matches or when any stripe
            // on the page has slot type "search".
            val hasSearch = (pageId.isNotEmpty() && fields.optString("pageSearch") == pageId) || page?.stripes?.find { it.slotType ==  "search"} != null

            var appId = ""
            val contentType = try {
                // Only PAGE items get a specific content type; PARENTAL, ADVERTISEMENT and UNKNOWN
                // items all get UNKNOWN.
                when (itemType) {
                    M11NavItemType.PARENTAL -> Stripe.ContentType.UNKNOWN
                    // The checks run in order and the first match wins, so a page that is both the
                    // panel's EPG page and has a search stripe becomes EPG; TOP10 also needs
                    // support from the session.
                    M11NavItemType.PAGE -> when {
                        isEpg -> Stripe.ContentType.EPG
                        isRecordings || page?.isRecordingsPage == true -> Stripe.ContentType.RECORDINGS
                        hasSearch -> Stripe.ContentType.SEARCH
                        isTop10 && Stripe.ContentType.TOP10.isSupported(session) -> Stripe.ContentType.TOP10
                        page == null -> Stripe.ContentType.M11_PAGE
                        page.purchasePageItem != null -> Stripe.ContentType.PURCHASE_PAGE
                        !page.stripes.isNullOrEmpty() -> {
                            // The target is deduced from the first stripe only, and the call
                            // suspends until the promise resolves; its result is asserted
                            // non-null.
                            val targetPromise = StripeButton.deduceTarget(page, page.stripes?.get(0), null)
                            val target: StripeButton.DeducedTarget = SyncAdapter.suspendValueForPromise(targetPromise, taskName = "deduceTarget pageId: ${page.id}")!!

                            // deduced target type codes
                            when (target.targetType) {
                                8 -> Stripe.ContentType.CONTENT_DETAILS
                                6 -> {
                                    val app = target.targetObject
                                    // appId is set only on this branch, so every other item keeps
                                    // the empty default.
                                    if (app is AppLibraryItem) {
                                        appId = app.id
                                        Stripe.ContentType.CUSTOM_APP
                                    } else Stripe.ContentType.M11_PAGE
                                }
                                5 -> Stripe.ContentType.EPG
                                10 -> Stripe.ContentType.DOWNLOADS
                                9 -> Stripe.ContentType.PLAYBACK_CONTROL
                                11 -> Stripe.ContentType.SETTINGS
                                else -> Stripe.ContentType.M11_PAGE
                            }
                        }
                        else -> Stripe.ContentType.M11_PAGE
                    }
                    else -> Stripe.ContentType.UNKNOWN
                }
            } catch (e: Exception) {
                // A JSON failure wrapped two levels deep is rethrown as a plain JSONException, so
                // parseM11NavItem turns it into null; any other exception propagates unchanged.
                if (e.cause?.cause is JSONException) {
                    throw JSONException(e.message)
                }
                throw e
            }

            // A missing svgId falls back to the fixed default before it is parsed.
            val svgId = NavItem.parseSvgId(itemFields.optString("svgId", "e97f"))
            // The gridOfPosters flag fills the isGOP argument, and the advertisement flag follows
            // from the item type.
            return M11NavItem(id, contentType, isHome, isVod, names, itemType, svgId, page, gridOfPosters, itemType == M11NavItemType.ADVERTISEMENT, appId)
        }
    }
}
