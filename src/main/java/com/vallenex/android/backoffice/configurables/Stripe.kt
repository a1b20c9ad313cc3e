/*
 * Holds one row's configuration and hands its paging, expiry and invalidation to the category it
 * wraps, so stripes over the same category object share that state. The companion turns backoffice
 * stripe JSON into stripes, builds synthetic ones through Builder for plain categories, search
 * providers and navigation targets, and expands dynamic roots into their child stripes.
 * parseStyle, getStripeType and isPageAdSupported are also called by M11StripeUtils, so both slot
 * formats resolve style and storefront kind the same way. A category that is a Holder gets its
 * stripe assigned after the Stripe is constructed, because the constructor needs the category
 * first.
 */
package com.vallenex.android.backoffice.configurables

import android.content.Context
import androidx.collection.ArrayMap
import com.vallenex.android.ItvDynamicRoot
import com.vallenex.android.ItvPageAd
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.PurchasePageItem
import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager.StripeType
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.UIUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One row of a page: the category whose children it shows, how it looks ([style]), its title,
 * header and "see all" button, and what kind of content it holds. Its paging is the category's.
 */
class Stripe(
    @JvmField val id: String,
    @JvmField val category: ItvParentObject,
    @JvmField val contentType: ContentType,
    @JvmField val maxItems: Int,
    @JvmField val style: StripeStyle,
    @JvmField val button: StripeButton,
    @JvmField val title: StripeTitle,
    @JvmField val header: StripeHeader,
    @JvmField var isFallback: Boolean,
    @JvmField val dataSourceType: String?,
    @JvmField val slotType: String?,
    @JvmField val isAdult: Boolean = false
) : Cacheable.Parent<List<*>> {

    /** Set for stripes that stand for a navigation item of their own (grid of posters). */
    @get:JvmName("isFromNavigation")
    var fromNavigation = false

    private var isSeeAllShown = false

    /**
     * Reads and writes go through the StripeTitle, so assigning a new map here changes what
     * getTitle returns.
     */
    var titles: ArrayMap<String, String>
        get() = title.titles
        set(value) = title.setTitles(value)

    /** The title for the current locale; a stripe without titles shows its category's title. */
    fun getTitle(): String = title.getTitle()?.takeIf { it.isNotEmpty() } ?: category.title ?: ""

    fun isTitleShown(): Boolean = title.isShown

    fun setIsSeeAllShown(isSeeAllShown: Boolean) {
        this.isSeeAllShown = isSeeAllShown
    }

    /**
     * Generic types are erased at runtime, so this cast does not check element types; the stripe
     * hands out the category's own pager object.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getPagingPromise(): PagerPromise<List<*>> = category.pagingPromise as PagerPromise<List<*>>

    /**
     * Expiry is the category's, so a stripe is stale exactly when its category is.
     */
    override fun isExpired(now: Long): Boolean = category.isExpired(now)

    override fun invalidateChildren() = category.invalidateChildren()

    override fun toString(): String = "Stripe(id=$id, contentType=$contentType, category=$category)"

    /** A category that shows its stripe (ads, dynamic roots, storefront categories). */
    interface Holder {
        /**
         * Set by parseStripeExceptional and the M11 slot parser right after the Stripe exists, so
         * the category and its stripe point at each other.
         */
        var stripe: Stripe
    }

    /**
     * jsonName is the backoffice spelling matched by getContentType; UNKNOWN's empty name is
     * excluded from matching, so it is only a fallback.
     */
    enum class ContentType(private val jsonName: String) {
        UNKNOWN(""),
        EPG("EPG"),
        LIVE_TV("LiveTV"),
        CHANNELS("Channels"),
        VOD("VOD"),
        RECORDINGS("Recordings"),
        DOWNLOADS("Downloads"),
        SETTINGS("Settings"),
        PARENTAL("Parental"),
        SEARCH("Search"),
        TOP10("Top 10"),
        CONTINUE_WATCHING("Continue Watching"),
        CUSTOM_APP("Custom App"),
        APPLICATION("Application"),
        APP_LAUNCHER("App Launcher"),
        APPS_MENU("Apps Menu"),
        PURCHASE_PAGE("Purchase Page"),
        SUBSCRIPTION("Subscription"),
        CONTENT_DETAILS("Content Details"),
        FULLSCREEN("Fullscreen"),
        PLAYBACK_CONTROL("Playback Control"),
        DIVIDER("Divider"),
        M11_PAGE("M11 Page"),
        M11_CONTEXT("M11 Context");

        /** Whether the session's services offer this kind of content. */
        fun isSupported(session: ItvSession): Boolean {
            // Without session data every content type is unsupported, including those that the
            // else branch would otherwise allow.
            val sessionData = session.sessionData ?: return false
            return when (this) {
                EPG, LIVE_TV, CHANNELS -> sessionData.hasLiveTv()
                VOD, CONTINUE_WATCHING -> sessionData.hasVod()
                RECORDINGS -> sessionData.hasRS()
                // Downloads depend on the session flag rather than a service, but still need
                // session data to get past the check above.
                DOWNLOADS -> session.isDownloadsEnabled
                TOP10 -> sessionData.hasTop10()
                SEARCH -> sessionData.hasAnyService()
                PURCHASE_PAGE, SUBSCRIPTION -> sessionData.hasPurchaseAllowed()
                else -> true
            }
        }

        /**
         * getContentType scans all 24 constants on each call; a null, empty or unknown name gives
         * UNKNOWN, e.g. "Continue Watching" gives CONTINUE_WATCHING and "continue watching" gives
         * UNKNOWN.
         */
        companion object {
            /** The backoffice name of a content type, e.g. "Continue Watching"; unknown names give UNKNOWN. */
            @JvmStatic
            fun getContentType(name: String?): ContentType =
                values().firstOrNull { it.jsonName.isNotEmpty() && it.jsonName == name } ?: UNKNOWN
        }
    }

    /**
     * The private constructor unpacks a StripeStyle into separate fields so that build makes a
     * fresh StripeStyle; of these fields, only progress bar visibility and image tags have setters
     * here.
     */
    class Builder private constructor(private var id: String, private var category: ItvParentObject, style: StripeStyle) {
        private var contentType = ContentType.UNKNOWN
        /**
         * maxItems, button and isTitleShown are internal so the companion's factories set them
         * directly instead of through setters.
         */
        internal var maxItems = Int.MAX_VALUE
        private var stripeType = style.stripeType
        private var metadataVisibility = style.metadataVisibility
        private var progressBarVisibility = style.progressBarVisibility
        private var itemStyle = style.itemStyle
        private var posterScaling = style.posterScaling
        private var contentTitleVisibility = style.contentTitleVisibility
        private var wrap = style.wrap
        private var autoAdvance = style.autoAdvance
        private var rotationFrequency = style.rotationFrequency
        /**
         * Tag collections are kept by reference until build copies them into new sets.
         */
        private var imageTagsMandatory: Collection<String> = style.imageTagsMandatory
        private var imageTagsOptional: Collection<String> = style.imageTagsOptional
        private var showExpandedMetadataFlag = style.showExpandedMetadataFlag
        private var onClick: StripeStyle.OnClick = style.onClick
        /**
         * By default the button is hidden and targets nothing.
         */
        internal var button = StripeButton(StripeButton.Visibility.HIDDEN, ArrayMap(), StripeButton.NONE, null)
        internal var isTitleShown = true
        var titles = ArrayMap<String, String>()
        /**
         * By default no header item is shown and there is no image.
         */
        private var header = StripeHeader(false, ArrayMap(), StripeHeader.NO_IMAGE)
        private var isFallback = false
        private var dataSourceType: String? = null
        private var slotType: String? = null
        private var isAdult = false

        /** A regular stripe of the default style for the given category, titled by nothing yet. */
        constructor(category: ItvParentObject, id: String) : this(id, category, StripeStyle.DEFUALT_STYLE)

        /** A copy of [stripe] under another id and category; the copy's style and titles are its own. */
        @JvmOverloads
        constructor(stripe: Stripe, id: String = stripe.id, category: ItvParentObject = stripe.category) : this(id, category, stripe.style) {
            // The copy keeps the source's content type, limits, flags and data source; titles and
            // header titles go into new ArrayMaps so builder edits don't reach the source stripe,
            // while the button object itself is reused.
            contentType = stripe.contentType
            maxItems = stripe.maxItems
            button = stripe.button
            isTitleShown = stripe.title.isShown
            titles = ArrayMap(stripe.titles)
            header = StripeHeader(stripe.header.isHeaderItemPresented, ArrayMap(stripe.header.titles), stripe.header.svgId)
            isFallback = stripe.isFallback
            dataSourceType = stripe.dataSourceType
            slotType = stripe.slotType
            isAdult = stripe.isAdult
        }

        /**
         * Replaces the category; the id stays whatever the constructor got.
         */
        fun category(category: ItvParentObject) = apply { this.category = category }

        fun progressBarVisibility(@StripeStyle.ProgressBarVisibility visibility: Int) = apply { progressBarVisibility = visibility }

        fun imageTagsMandatory(tags: Collection<String>) = apply { imageTagsMandatory = tags }

        fun imageTagsOptional(tags: Collection<String>) = apply { imageTagsOptional = tags }

        fun addStripeTitle(languageCode: String, title: String) = apply { titles[languageCode] = title }

        /**
         * Mutates the current header in place; after the copy constructor that header is already a
         * separate object, so the source stripe's header is unaffected.
         */
        fun addStripeHeaderTitles(headerTitles: Map<String, String>) = apply { header.updateTitles(headerTitles) }

        /**
         * Rebuilds the header with a new visibility, copying its titles and keeping its svg id.
         */
        fun showStripeHeader(show: Boolean) =
            apply { header = StripeHeader(show, ArrayMap(header.titles), header.svgId) }

        /**
         * Only the visibility changes; titles, target type and target id carry over from the
         * current button.
         */
        fun buttonVisibility(visibility: StripeButton.Visibility) =
            apply { button = StripeButton(visibility, button.titles, button.targetType, button.targetObjectId) }

        /**
         * The image tag sets are copied here, so collections passed to the setters can change
         * later without affecting the built stripe.
         */
        fun build(): Stripe {
            val style = StripeStyle(stripeType, metadataVisibility, progressBarVisibility, itemStyle, posterScaling,
                contentTitleVisibility, wrap, autoAdvance, rotationFrequency, HashSet(imageTagsMandatory),
                HashSet(imageTagsOptional), showExpandedMetadataFlag, onClick)
            return Stripe(id, category, contentType, maxItems, style, button, StripeTitle(isTitleShown, titles),
                header, isFallback, dataSourceType, slotType, isAdult)
        }
    }

    companion object {
        private const val TAG = "Stripe"
        /**
         * Used when a vod_dynamic_list stripe gives no maxStripes.
         */
        private const val DEFAULT_MAX_STRIPES = 10

        /** Like [parseStripeExceptional], but a stripe that can't be parsed is dropped (null). */
        suspend fun parseStripe(json: JSONObject, session: ItvSession, provider: ItvParentObject?): Stripe? = try {
            // Only JSONException is turned into null; any other exception thrown while parsing
            // reaches the caller.
            parseStripeExceptional(json, session, provider)
        } catch (e: JSONException) {
            ItvLog.w(TAG, "Throw away Stripe $json", e)
            null
        }

        /**
         * Parses a backoffice (M10) stripe:
         * `{id, titles, showStripeTitle, contentType, maxItems, isFallback, isAdult, stripeType, itemStyle,
         * posterScaling, metadataVisibility, contentTitleVisibility, progressBar, showExpandedMetadata, wrap,
         * autoAdvance, rotationFrequency, onClick, imageTagsMandatory, imageTagsOptional, rowHeader, svgId,
         * showAll, showAllText, targetType (+ pageId / stripeId / appId), sourceInfo{sourceType, uri},
         * stripeItems}`. A search [provider] is the category of a search results stripe.
         */
        @Throws(JSONException::class)
        suspend fun parseStripeExceptional(json: JSONObject, session: ItvSession, provider: ItvParentObject?): Stripe {
            // A stripe without an id fails the whole parse.
            val id = json.getString("id")
            // A missing contentType reads as an empty string and so becomes UNKNOWN.
            val contentType = ContentType.getContentType(json.optString("contentType"))
            val stripeType = StripeStyle.getStripeType(json.optString("stripeType", "default"))
            // Unsupported styles throw instead of returning null, so parseStripe logs them and
            // drops the stripe.
            if (!StripeStyle.isStripeStyleSupported(stripeType, session)) {
                throw JSONException("Unsupported stripe type: ${json.optString("stripeType")}")
            }
            if (stripeType == StripeStyle.PAGEAD && !isPageAdSupported(session)) {
                throw JSONException("Page ads are not supported")
            }
            val isSuperhero = StripeStyle.isSuperhero(stripeType)
            // The item style depends on whether the stripe is a superhero and on the content type,
            // so both must be resolved before this line.
            val itemStyle = StripeStyle.getItemStyle(json.optString("itemStyle", "Portrait"), isSuperhero, contentType)
            val titles = ConfigurationManager.getStringsForLocales(json.optJSONArray("titles"))
            // A missing sourceInfo gives an empty sourceType, which falls to the storefront branch
            // below, e.g. with content type VOD it pages a FIXED_VOD list over an empty uri.
            val sourceInfo = json.optJSONObject("sourceInfo") ?: JSONObject()
            val sourceType = sourceInfo.optString("sourceType")
            val maxItems = json.optInt("maxItems", Int.MAX_VALUE)

            // A search provider overrides whatever source the JSON names; a vod_dynamic_list
            // source must carry a uri, or getString throws and the stripe is dropped.
            val category: ItvParentObject = provider ?: when (sourceType) {
                "mixed" -> {
                    // A missing stripeItems array gives a stripe item parent with no items.
                    val items = json.optJSONArray("stripeItems") ?: JSONArray()
                    // Items that StripeItem.parse returns null for are skipped, but an entry that
                    // is not an object throws and drops the whole stripe.
                    val stripeItems = (0 until items.length()).mapNotNull {
                        StripeItem.parse(session, items.getJSONObject(it), stripeType, itemStyle)
                    }
                    StripeItemParent(titles, stripeItems, session)
                }
                "application" -> session.sessionData!!.getAppsRoot()
                "vod_dynamic_list" -> ItvDynamicRoot(session, sourceInfo.getString("uri"), UIUtils.getStringForCurrentLocale(titles),
                    ItvEdgeManager.CACHE_EXPIRE_MILLIS, json.optInt("maxStripes", DEFAULT_MAX_STRIPES))
                "Advertisement" -> ItvPageAd(sourceInfo.optString("uri"), json.optString("imageId"))
                "filters" -> VodStorefrontManager.VodStorefrontFilterStripe(sourceInfo.optString("uri"), -1,
                    sourceInfo.optString("filterName"), StripeType.FILTER)
                else -> VodStorefrontManager.VodStorefrontCategoryStripe(sourceInfo.optString("uri"), -1, getStripeType(sourceType, contentType))
            }

            // This format reads showExpandedMetadata as an "On" string, while M11 slots read it as
            // a boolean.
            val style = parseStyle(json, stripeType, itemStyle, category,
                StripeStyle.isOn(json.optString("showExpandedMetadata")))

            // Without targetType or showAll the button gets the "default" target and "Off"
            // visibility.
            val targetType = StripeButton.getTargetType(json.optString("targetType", "default"))
            val button = StripeButton(StripeButton.Visibility.getVisibility(json.optString("showAll", "Off")),
                ConfigurationManager.getStringsForLocales(json.optJSONArray("showAllText"), "text"),
                targetType, StripeButton.getTargetObjectId(json, targetType, session))
            // The header gets its own copy of the titles, so later edits to either map stay
            // separate.
            val header = StripeHeader(json.optBoolean("rowHeader"), ArrayMap(titles),
                NavItem.parseSvgId(json.optString("svgId", NavItem.DEFAULT_SVG_ID)))
            // The title is shown unless showStripeTitle says something other than "On".
            val title = StripeTitle(StripeStyle.isOn(json.optString("showStripeTitle", "On")), titles)

            // The source type is stored as the data source type; these stripes have no slot type,
            // which only M11 slots set.
            val stripe = Stripe(id, category, contentType, maxItems, style, button, title, header,
                json.optBoolean("isFallback"), sourceType, null, json.optBoolean("isAdult"))
            (category as? Holder)?.stripe = stripe
            return stripe
        }

        /** The three visibilities of a content title: "On" (default), "On Selected" or anything else for never. */
        internal fun getContentTitleVisibility(value: String?): Int = when {
            // Missing, empty or "On" values all give always-visible titles.
            value.isNullOrEmpty() || StripeStyle.isOn(value) -> StripeStyle.CONTENT_TITLE_VISIBLE_ALWAYS
            value == StripeStyle.ITEM_ON_FOCUS -> StripeStyle.CONTENT_TITLE_VISIBLE_ON_FOCUS
            else -> StripeStyle.CONTENT_TITLE_VISIBLE_NEVER
        }

        /** The storefront kind of a stripe's source; sources of no special kind page a fixed VOD list. */
        internal fun getStripeType(sourceType: String, contentType: ContentType): StripeType = when (sourceType) {
            "continue_watching" -> StripeType.BOOKMARK
            "favorites" -> StripeType.FAVORITES
            "fixed_live_tv", "single_live_tv" -> StripeType.FIXED_LIVE_TV
            "smart_highlights" -> StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS
            "catchup_tv" -> StripeType.CATCHUP_TV
            "minerva_popular_catchup" -> StripeType.MINERVA_POPULAR_CATCHUP
            "recom_partner", "minerva_trending" -> StripeType.RECOMMENDATIONS
            "operator_defined_channels", "channels" -> StripeType.CHANNELS
            "ppv" -> StripeType.PPV
            "subscription" -> StripeType.SUBSCRIPTION
            "trailer" -> StripeType.TRAILER
            else -> when (contentType) {
                // Sources of no special kind fall back on the content type; for example, a "fixed"
                // source with content type LIVE_TV pages FIXED_LIVE_TV, and with VOD it pages
                // FIXED_VOD.
                ContentType.CONTINUE_WATCHING -> StripeType.BOOKMARK
                ContentType.CHANNELS -> StripeType.CHANNELS
                ContentType.LIVE_TV -> StripeType.FIXED_LIVE_TV
                else -> StripeType.FIXED_VOD
            }
        }

        /**
         * The style keys that both stripe formats share; each format reads [showExpandedMetadata] its own way.
         */
        internal fun parseStyle(json: JSONObject, stripeType: Int, itemStyle: Int, category: ItvParentObject,
                                showExpandedMetadata: Boolean): StripeStyle = StripeStyle(
            stripeType,
            StripeStyle.getMetadataVisibility(json.optString("metadataVisibility")),
            if (json.has("progressBar")) StripeStyle.getProgressBarVisibility(json.optString("progressBar"))
            else VodStorefrontManager.getProgressBarState(category),
            itemStyle,
            StripeStyle.getPosterScaling(json.optString("posterScaling", "Medium")),
            getContentTitleVisibility(json.optString("contentTitleVisibility")),
            json.optBoolean("wrap"),
            json.optBoolean("autoAdvance"),
            json.optInt("rotationFrequency"),
            toSet(json.optJSONArray("imageTagsMandatory")),
            toSet(json.optJSONArray("imageTagsOptional")),
            StripeStyle.getShowExpandedMetadataFlag(showExpandedMetadata),
            StripeStyle.OnClick.getAction(json.optString("onClick")))

        /**
         * A null array gives an empty set; duplicate tags collapse into one entry.
         */
        internal fun toSet(array: JSONArray?): Set<String> {
            val result = HashSet<String>()
            for (i in 0 until (array?.length() ?: 0)) {
                result.add(array!!.getString(i))
            }
            return result
        }

        /**
         * One regular stripe per category (other entries are skipped), titled by the category and
         * limited to [maxItems] items.
         */
        @JvmStatic
        fun buildStripes(context: Context, categories: List<*>, isTitleShown: Boolean, isSeeAllShown: Boolean,
                         maxItems: Int, isProgressBarShown: Boolean): List<Stripe> =
            categories.filterIsInstance<ItvParentObject>().mapIndexed { index, category ->
                val builder = Builder(category, "${category.uri}_$index")
                    .progressBarVisibility(if (isProgressBarShown) StripeStyle.PROGRESS_BAR_SHOWN else StripeStyle.PROGRESS_BAR_HIDDEN)
                    .buttonVisibility(if (isSeeAllShown) StripeButton.Visibility.CONDITIONAL else StripeButton.Visibility.HIDDEN)
                // Set directly because Builder has no chained setter for these two fields.
                builder.maxItems = maxItems
                builder.isTitleShown = isTitleShown
                // Ids count only the categories kept by the filter: for [a, "x", b] the ids are
                // a's uri + "_0" and b's uri + "_1". Only the current language gets a title, which
                // is empty for an untitled category.
                builder.addStripeTitle(UIUtils.getCurrentLanguageCode(), category.title ?: "").build()
            }

        /** The stripe of a search provider that came without a configured stripe. */
        @JvmStatic
        fun buildSearchStripe(provider: ItvParentObject, index: Int): Stripe =
            Builder(provider, "search_$index")
                .addStripeTitle(UIUtils.getCurrentLanguageCode(), provider.title ?: "")
                .build()

        /**
         * A dynamic stripe stands for as many stripes as its list has entries (one per slot) and
         * registers its page; any other stripe is itself.
         */
        @JvmStatic
        fun expandDynamic(stripe: Stripe): List<Stripe> {
            // A stripe whose category is not a dynamic root expands to just itself.
            val root = stripe.category as? ItvDynamicRoot ?: return listOf(stripe)
            // Registration goes through the singleton session and is skipped when it has no
            // configurations manager.
            ItvSession.getInstance().configurationsManager?.registerDynamicRoot(root)
            // The dynamic stripe itself is not in the result; only its child stripes replace it.
            return root.childStripes
        }

        /** A stripe that only carries a navigation target (see [StripeButton.TargetType]). */
        @JvmStatic
        fun navigateTo(@StripeButton.TargetType targetType: Int, targetId: String?, titles: ArrayMap<String, String>?): Stripe {
            // The id combines target type and target id, e.g. a null target gives "navigate-" +
            // type + "-"; the category is an empty parent with no content.
            val builder = Builder(ItvParentObject(), "navigate-$targetType-${targetId ?: ""}")
            builder.titles = titles ?: ArrayMap()
            // The hidden button uses the same titles map as the stripe, so the titles it carries
            // match the stripe's.
            builder.button = StripeButton(StripeButton.Visibility.HIDDEN, builder.titles, targetType, targetId)
            return builder.build()
        }

        /** Page ads lead to VOD content, so they need the VOD service. */
        @JvmStatic
        fun isPageAdSupported(session: ItvSession): Boolean = session.sessionData?.hasVod() == true

        /**
         * A campaign that sells packages (`purchaseItems`, like a purchase page) is shown only to
         * customers who don't own them yet; a campaign that sells nothing is shown to everyone.
         */
        @JvmStatic
        fun checkEntitlement(session: ItvSession, campaign: JSONObject): Boolean {
            // An absent purchaseItems key means the campaign sells nothing; an empty array is not
            // null and still goes to the entitlement check.
            if (campaign.optJSONArray("purchaseItems") == null) {
                return true
            }
            return try {
                // Re-parsing the campaign's text makes a copy, so adding the id key leaves the
                // caller's object untouched; a campaign without an id gets an empty one.
                val page = JSONObject(campaign.toString()).put("id", campaign.optString("id"))
                PurchasePageItem(page, emptyMap()).checkEntitlement(session)
            } catch (e: JSONException) {
                // A campaign whose purchase items can't be read is hidden rather than shown.
                ItvLog.w(TAG, "Throw away campaign with bad purchase items", e)
                false
            }
        }
    }
}
