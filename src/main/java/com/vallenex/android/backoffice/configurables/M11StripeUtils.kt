package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.ItvDynamicRoot
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvPresetObject
import com.vallenex.android.ItvSession
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.toM11Object
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds stripes from the slots of M11 pages:
 * `{id, type, fields: {name, showTitle, maxItems, adult, svgId, header, dataSourceType, input,
 * button: {visibility, text, target, page | stripeId | appId}, appId, stripeItems, maxStripes},
 * style: {itemStyle, posterScaling, metadataVisibility, contentTitleVisibility, progressBar,
 * showExpandedMetadata, wrap, autoAdvance, rotationFrequency, onClick, imageTagsMandatory,
 * imageTagsOptional}}`. The slot type names the stripe type (see [StripeStyle.getM11StripeType]);
 * the data source type names the config-ui collection the stripe pages, with the given input.
 */
object M11StripeUtils {
    private const val TAG = "M11StripeUtils"
    private const val DEFAULT_MAX_STRIPES = 10

    /** The rule of a subscription slot: what its page sells (one purchase item, or `purchaseItems`). */
    @JvmStatic
    @Throws(JSONException::class)
    fun getDataSource(slot: JSONObject): JSONObject = slot.getJSONObject("fields").getJSONObject("dataSource")

    /** The stripe of a page slot; null for slots of unknown or unsupported types and slots that can't be parsed. */
    suspend fun parseM11Stripe(slot: JSONObject, session: ItvSession): Stripe? = try {
        parseM11StripeExceptional(slot, session)
    } catch (e: JSONException) {
        // Only JSONException is caught here. Any other exception thrown while parsing reaches the
        // caller.
        ItvLog.w(TAG, "Throw away M11 slot $slot", e)
        null
    }

    @Throws(JSONException::class)
    private suspend fun parseM11StripeExceptional(slot: JSONObject, session: ItvSession): Stripe? {
        // "id" and "type" are required, so a slot missing either one throws and is dropped.
        val id = slot.getString("id")
        val slotType = slot.getString("type")
        val stripeType = StripeStyle.getM11StripeType(slotType)
        // An unsupported stripe type is an expected case, so it returns null and logs at debug
        // level instead of throwing.
        if (!StripeStyle.isStripeStyleSupported(stripeType, session)) {
            ItvLog.d(TAG, "Skip slot $id of unsupported type $slotType")
            return null
        }
        // A page ad also needs the VOD service, even when the page-ad stripe type itself is
        // supported.
        if (stripeType == StripeStyle.PAGEAD && !Stripe.isPageAdSupported(session)) {
            return null
        }
        // A missing "fields" or "style" counts as empty, so every later opt read falls back to its
        // default.
        val fields = slot.optJSONObject("fields") ?: JSONObject()
        val styleJson = slot.optJSONObject("style") ?: JSONObject()
        // An empty data source counts as none. Later, none makes a content slot M11_CONTEXT and
        // its category an empty ItvParentObject.
        val dataSourceType = fields.optString("dataSourceType").ifEmpty { null }
        val contentType = getContentType(slotType, dataSourceType)
        val titles: ArrayMap<String, String> = ConfigurationManager.getM11StringsForLocales(fields.optJSONObject("name"))
        val isSuperhero = StripeStyle.isSuperhero(stripeType)
        val itemStyle = StripeStyle.getItemStyle(styleJson.optString("itemStyle", "Portrait"), isSuperhero, contentType)

        // The order of branches matters. "stripe-item" slots use their own items before content
        // type is looked at, and app launchers need "appId".
        val category: ItvParentObject = when {
            slotType == "stripe-item" -> {
                val items = fields.optJSONArray("stripeItems") ?: JSONArray()
                StripeItemParent(titles, (0 until items.length()).mapNotNull {
                    StripeItem.parse(session, items.getJSONObject(it), stripeType, itemStyle)
                }, session)
            }
            // "appId" is read with getString, so an app launcher without one throws and the whole
            // slot is dropped.
            contentType == Stripe.ContentType.APP_LAUNCHER -> ItvPresetObject(fields.getString("appId"), -1)
            dataSourceType == null -> ItvParentObject()
            // The dynamic root makes up to "maxStripes" stripes, 10 when the key is absent.
            dataSourceType == "vod_dynamic_list" -> ItvDynamicRoot(session, dataSourceType, UIUtils.getStringForCurrentLocale(titles),
                ItvEdgeManager.CACHE_EXPIRE_MILLIS, fields.optInt("maxStripes", DEFAULT_MAX_STRIPES), input(fields))
            else -> VodStorefrontManager.M11VodStorefrontCategoryStripe(dataSourceType, -1,
                Stripe.getStripeType(dataSourceType, contentType), input(fields))
        }

        // Built after the category because a style without "progressBar" takes its progress bar
        // state from the category.
        val style = Stripe.parseStyle(styleJson, stripeType, itemStyle, category,
            styleJson.optBoolean("showExpandedMetadata"))

        val buttonJson = fields.optJSONObject("button") ?: JSONObject()
        // Without a "button" object the button is "Off" and its target is the default target type.
        val targetType = StripeButton.getTargetType(buttonJson.optString("target", "default"))
        val button = StripeButton(StripeButton.Visibility.getVisibility(buttonJson.optString("visibility", "Off")),
            ConfigurationManager.getM11StringsForLocales(buttonJson.optJSONObject("text")),
            targetType, StripeButton.getTargetObjectId(buttonJson, targetType, session))
        // The header gets its own copy of the titles, so changing header titles leaves the stripe
        // title alone.
        val header = StripeHeader(fields.optBoolean("header"), ArrayMap(titles),
            NavItem.parseSvgId(fields.optString("svgId", NavItem.DEFAULT_SVG_ID)))

        // A missing "maxItems" means Int.MAX_VALUE, which is no limit, and a missing "showTitle"
        // shows the title. Holder categories are linked back to this stripe right after it is
        // built.
        val stripe = Stripe(id, category, contentType, fields.optInt("maxItems", Int.MAX_VALUE), style, button,
            StripeTitle(fields.optBoolean("showTitle", true), titles), header, false, dataSourceType, slotType,
            fields.optBoolean("adult"))
        (category as? Stripe.Holder)?.stripe = stripe
        return stripe
    }

    /**
     * A missing "input" gives an empty map, so data sources always receive a map.
     */
    private fun input(fields: JSONObject): Map<String, Any?> =
        fields.optJSONObject("input")?.toM11Object() ?: emptyMap()

    /**
     * Screens have their own content type; a content slot without a data source shows the content
     * of the stripe that led to its page (context); the others show VOD or live TV.
     */
    internal fun getContentType(slotType: String, dataSourceType: String?): Stripe.ContentType = when (slotType) {
        "epg" -> Stripe.ContentType.EPG
        "recordings" -> Stripe.ContentType.RECORDINGS
        "search" -> Stripe.ContentType.SEARCH
        "settings" -> Stripe.ContentType.SETTINGS
        "downloads" -> Stripe.ContentType.DOWNLOADS
        "app-launcher" -> Stripe.ContentType.APP_LAUNCHER
        "storefront-details", "storefront-fullscreen" -> Stripe.ContentType.SUBSCRIPTION
        "stripe-item" -> Stripe.ContentType.UNKNOWN
        else -> when {
            // This is checked before the slot names below, so a "content-details" slot without a
            // data source gives M11_CONTEXT, not CONTENT_DETAILS.
            dataSourceType == null -> Stripe.ContentType.M11_CONTEXT
            slotType == "playback-control" -> Stripe.ContentType.PLAYBACK_CONTROL
            slotType == "content-details" -> Stripe.ContentType.CONTENT_DETAILS
            // Any data source name that contains "live", as well as "channels", counts as live TV.
            // All other names give VOD.
            dataSourceType.contains("live") || dataSourceType == "channels" -> Stripe.ContentType.LIVE_TV
            else -> Stripe.ContentType.VOD
        }
    }

    /**
     * A stripe whose button leads to a page is kept only when that page can be loaded.
     *
     * @throws JSONException for a dead link
     */
    @Throws(JSONException::class)
    suspend fun resolveLinks(stripe: Stripe, session: ItvSession) {
        // Only page navigation is checked. Buttons with any other target are kept without a check.
        if (stripe.button.targetType != StripeButton.NAVIGATE_TO_PAGE) {
            return
        }
        val pageId = stripe.button.targetObjectId
        // A null or empty page id is a dead link and throws.
        if (pageId.isNullOrEmpty()) {
            throw JSONException("Stripe ${stripe.id} links to no page")
        }
        // Without a configurations manager nothing can be checked, and the stripe is kept.
        val configurationsManager = session.configurationsManager ?: return
        val page = try {
            configurationsManager.getPage(pageId)
        } catch (e: Exception) {
            throw JSONException("Stripe ${stripe.id} links to page $pageId that can't be loaded: ${e.message}")
        }
        // A page that loads as null is also a dead link.
        page ?: throw JSONException("Stripe ${stripe.id} links to missing page $pageId")
    }
}
