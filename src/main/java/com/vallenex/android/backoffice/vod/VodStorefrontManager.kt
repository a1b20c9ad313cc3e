/*
 * Keeps the storefront's VOD filter groups and the IDs of filters flagged adult, and defines the
 * parcelable stripe categories that storefront rows are built from. The constructor stores the
 * given groups and derives the adult ID list from them. Lookups, containsAdultFilter and the
 * filter stripe's filters property all read these two lists, so they reflect what was passed in
 * until cleanup empties them or resync copies another manager's. Each stripe class writes its own
 * fields after its parent's in the parcel and reads them back in the same order. The companion
 * classifies parent objects by stripe type and picks a progress bar state.
 */
package com.vallenex.android.backoffice.vod

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvPresetObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.configurables.M11ParentObject
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.ItvLog
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * This class will handle storefront functionalities
 */
class VodStorefrontManager : AbsDataManager {

    // List of available filters
    private var availableFilters: List<VodFilterGroup> = emptyList()

    // List of adult filter ID's
    private var adultFilterIds: List<String> = emptyList()

    /**
     * Both nullable arguments are forced with !!, so a null session or edge manager throws before
     * the try block; an exception while deriving adult IDs is only logged, leaving
     * availableFilters set and adultFilterIds empty.
     */
    constructor(itvSession: ItvSession?, edgeManager: ItvEdgeManager?, filtersAvailable : List<VodFilterGroup>) : super(itvSession!!, edgeManager!!) {
        try {
            this.availableFilters = filtersAvailable
            adultFilterIds = getAdultFilterIds()
            ItvLog.d(TAG, "availableFilters count: " + availableFilters.size)
        } catch (e: Exception) {
            ItvLog.e(TAG, "Unable to get availableFilters", e)
        }
    }

    /**
     * This manager fetches and parses nothing itself: get and parse always return null and there
     * is no cache to invalidate.
     */
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? = null

    override fun <T : CommonInfo?> parse(parent: JSONObject): T? = null

    override fun invalidateCache() {
    }

    /**
     * Find a filter object by ID
     */
    fun findFilter(filterId: String): VodFilterItem? {
        // Scans the groups in order, so if an ID repeats across groups the first match wins; null
        // comes back when nothing matches or no filters were given.
        for (group in availableFilters) {
            for (item in group.filters) {
                if (item.id == filterId) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Find a filter object by name
     */
    fun findFilterByName(filterName: String): VodFilterItem? {
        // Same first-match scan as findFilter, but it compares the name exactly and
        // case-sensitively.
        for (group in availableFilters) {
            for (item in group.filters) {
                if (item.name == filterName) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Search a comma separated list of filter id's (commaSeparatedFilterIds param) to see if any of them is an adult filter
     */
    fun containsAdultFilter(commaSeparatedFilterIds: String?): Boolean {
        if (commaSeparatedFilterIds == null) {
            return false
        }
        // split keeps empty pieces, so "3,,7," gives "3", "", "7", "" and the empty ones are
        // skipped below; nothing is trimmed, so " 7" does not match "7".
        val filterIds = commaSeparatedFilterIds.split(",").toTypedArray()
        for (id in filterIds) {
            if (id.isNotEmpty() && adultFilterIds.contains(id)) {
                return true
            }
        }
        return false
    }

    /**
     * Get a list of adult filter id's
     */
    private fun getAdultFilterIds(): List<String> {
        // Called once, from the constructor; IDs are collected in group order and duplicates are
        // kept.
        val result = ArrayList<String>()
        for (group in availableFilters) {
            for (item in group.filters) {
                if (item.isAdult) {
                    result.add(item.id)
                }
            }
        }
        return result
    }

    /**
     * Empties both lists, after which every lookup returns null and every adult check returns
     * false.
     */
    public override fun cleanup() {
        availableFilters = emptyList()
        adultFilterIds = emptyList()
    }

    fun resync(vodStorefrontManager: VodStorefrontManager) {
        // Copies the lists into new ArrayLists, so this manager keeps its own list objects rather
        // than the other manager's.
        availableFilters = ArrayList(vodStorefrontManager.availableFilters)
        adultFilterIds = ArrayList(vodStorefrontManager.adultFilterIds)
    }

    open class VodStorefrontCategoryStripe : VodStorefrontParentCategory, Parcelable, Stripe.Holder {
        /**
         * Must be assigned before it is read, or the lateinit access throws.
         */
        override lateinit var stripe: Stripe

        constructor(input: Parcel) : super(input)
        constructor(children: String?, titleResId: Int, type: StripeType) : super(children, titleResId, type)

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        companion object {

            // Parcelable needs this creator to rebuild the type; each subclass declares its own so
            // that unparceling yields the concrete class.
            @JvmField
            val CREATOR: Parcelable.Creator<VodStorefrontCategoryStripe> = object : Parcelable.Creator<VodStorefrontCategoryStripe> {

                override fun createFromParcel(input: Parcel): VodStorefrontCategoryStripe = VodStorefrontCategoryStripe(input)

                override fun newArray(size: Int): Array<VodStorefrontCategoryStripe?> = arrayOfNulls(size)
            }
        }
    }

    open class VodStorefrontParentCategory : ItvPresetObject {
        var stripeType: StripeType
            private set

        /**
         * Reads the ordinal that writeToParcel wrote after the superclass fields, so both sides
         * must use the same StripeType declaration order.
         */
        constructor(input: Parcel) : super(input) {
            stripeType = StripeType.values()[input.readInt()]
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            // Written last, matching the read order in the Parcel constructor.
            dest.writeInt(stripeType.ordinal)
        }

        /**
         * children is forced with !!, so passing null throws NullPointerException.
         */
        constructor(children: String?, titleResId: Int, type: StripeType) : super(children!!, titleResId) {
            this.stripeType = type
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<VodStorefrontParentCategory> = object : Parcelable.Creator<VodStorefrontParentCategory> {

                override fun createFromParcel(input: Parcel): VodStorefrontParentCategory = VodStorefrontParentCategory(input)

                override fun newArray(size: Int): Array<VodStorefrontParentCategory?> = arrayOfNulls(size)
            }

            @JvmStatic
            fun isChannelList(info: CommonInfo?) =
                    info is VodStorefrontParentCategory && info.stripeType == StripeType.CHANNELS

            @JvmStatic
            fun isContinueWatching(info: CommonInfo?) =
                     info is VodStorefrontParentCategory && info.stripeType == StripeType.BOOKMARK
        }
    }

    class VodStorefrontFilterStripe : VodStorefrontParentCategory, Parcelable {

        val filterName: String

        constructor(input: Parcel) : super(input) {
            // Read after the parent's fields, mirroring writeToParcel; a null string here throws.
            filterName = input.readString()!!
        }

        constructor(children: String?, titleResId: Int, filterName: String, type: StripeType) :
                super(children, titleResId, type) {
            this.filterName = filterName
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        /**
         * An empty filter name falls back to the parent's title.
         */
        override fun getTitle() = if (TextUtils.isEmpty(filterName)) super.getTitle() else filterName

        /**
         * Writes the name after the parent's fields, the order the Parcel constructor reads them
         * back in.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            super.writeToParcel(this, flags)
            writeString(filterName)
        }

        /**
         * Recomputed from children on every access.
         */
        val filterIds: Array<String>
            get() = getFilterIds(children)

        val filters: List<VodFilterItem>
            /**
             * Builds items from the IDs alone and sets the adult flag through the session's
             * storefront manager, counting a missing manager as not adult. For example children
             * "12,40" gives two items, and 40 is marked adult only if it appears in that manager's
             * adultFilterIds.
             */
            get () {
                val result = ArrayList<VodFilterItem>(1)
                val vodStorefrontManager = ItvSession.getInstance().vodStorefrontManager

                filterIds.forEach { filterId ->
                    result.add(VodFilterItem (
                        filterId,
                        "",
                        0,
                        true,
                        vodStorefrontManager?.containsAdultFilter(filterId) == true
                    ))
                }

                return result
            }

        /**
         * Pages are loaded by the filter stripe factory using the items built by filters.
         */
        override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
            val itvSession = ItvSession.getInstance()
            return PagerPromise.VodFilterStripePageFactory(
                    itvSession,
                    this,
                    filters
            )
        }


        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<VodStorefrontFilterStripe> = object : Parcelable.Creator<VodStorefrontFilterStripe> {

                override fun createFromParcel(input: Parcel): VodStorefrontFilterStripe = VodStorefrontFilterStripe(input)

                override fun newArray(size: Int): Array<VodStorefrontFilterStripe?> = arrayOfNulls(size)
            }


            @JvmStatic
            fun getFilterIds(filterList: String): Array<String> = if (TextUtils.isEmpty(filterList)) {
                arrayOf()
            } else {
                filterList.split(",").toTypedArray()
            }
        }
    }

    /**
     * Parcels store these ordinals, so the declaration order matters.
     */
    enum class StripeType {
        AD_BANNER,
        ALL_FILTERS,
        BOOKMARK,
        CATCHUP_TV,
        CHANNELS,
        FAVORITES,
        FILTER,
        FIXED_LIVE_TV,
        FIXED_LIVE_TV_SMARTHIGHLIGHTS,
        FIXED_VOD,
        MINERVA_POPULAR_CATCHUP,
        PPV,
        RECOMMENDATIONS,
        SUBSCRIPTION,
        TRAILER
    }

    open class M11VodStorefrontCategoryStripe : VodStorefrontCategoryStripe, Parcelable, M11ParentObject {
        /**
         * Configuration input, parceled after the category stripe fields.
         */
        final override val input: Map<String, Any?>

        constructor(datasource: String?, titleResId: Int, type: StripeType, input: Map<String, Any?>) :
                super(datasource, titleResId, type) {
            this.input = input
        }

        constructor(input: Parcel) : super(input) {
            // The cast is unchecked: entries keep whatever types writeMap wrote.
            this.input = input.readHashMap(Map::class.java.classLoader) as Map<String, Any?>
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeMap(input)
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        /**
         * Reports uri as the data source type.
         */
        override val dataSourceType: String get() = uri

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<M11VodStorefrontCategoryStripe> = object : Parcelable.Creator<M11VodStorefrontCategoryStripe> {

                override fun createFromParcel(input: Parcel): M11VodStorefrontCategoryStripe = M11VodStorefrontCategoryStripe(input)

                override fun newArray(size: Int): Array<M11VodStorefrontCategoryStripe?> = arrayOfNulls(size)
            }
        }

    }


    class M11VodStorefrontNoRestrictedCategoryStripe :  M11VodStorefrontCategoryStripe {

        /**
         * Copies children, title resource, stripe type and the same input map reference from an
         * existing stripe.
         */
        constructor(parent: M11VodStorefrontCategoryStripe) : this(
            parent.getChildren(),
            parent.titleResId,
            parent.stripeType,
            parent.input)

        constructor(datasource: String?, titleResId: Int, type: StripeType, input: Map<String, Any?>) :
                super(datasource, titleResId, type, input)

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any = super.clone()

        /**
         * Differs from its parent only in paging through the no-restricted category factory.
         */
        override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
            return PagerPromise.CategoryNoRestrictedPageFactory(
                ItvSession.getInstance(),
                this
            )
        }

    }


    companion object {
        private const val TAG = "VodStorefrontManager"

        fun isPpvStripe(parentObject: ItvParentObject?): Boolean {
            // Each of these type checks needs a VodStorefrontCategoryStripe; a plain parent
            // category or a filter stripe with the same type returns false.
            return parentObject is VodStorefrontCategoryStripe && parentObject.stripeType == StripeType.PPV
        }

        fun isSmartHighlightParentObject(parentObject: Any?): Boolean {
            return parentObject is VodStorefrontCategoryStripe && parentObject.stripeType == StripeType.FIXED_LIVE_TV_SMARTHIGHLIGHTS
        }

        @JvmStatic
        fun isFavoriteStripe(parentObject: ItvParentObject?): Boolean {
            return parentObject is VodStorefrontCategoryStripe && parentObject.stripeType == StripeType.FAVORITES
        }

        @JvmStatic
        fun isBannerStripe(parentObject: Any?) = parentObject is Stripe.Holder && parentObject.stripe.style.isBanner()

        @JvmStatic
        fun isSmartHighlightLiveStripe(stripe: Stripe): Boolean {
            // Tests the category the stripe points to, not the stripe itself.
            return isSmartHighlightParentObject(stripe.category)
        }

        /**
         * Receives a list of VodFilterItem and checks if any of them is adult
         */
        @JvmStatic
        fun containsAdultFiler(filterItems: List<VodFilterItem>?): Boolean {
            // A null list and an empty list both give false.
            return filterItems?.any { it.isAdult } ?: false
        }

        /**
         * True for continue-watching categories, or when children exactly equals one of the two
         * fixed data-source strings.
         */
        private fun isShowProgressBar(subCategory: CommonInfo) =
                VodStorefrontParentCategory.isContinueWatching(subCategory) ||
                        subCategory.children == "CHANNELS_ROOT" ||
                        subCategory.children == "collection://recordings.singleRecordings"

        // 65536 when the progress bar is shown, 131072 otherwise
        @JvmStatic
        fun getProgressBarState(subCategory: CommonInfo) = if (isShowProgressBar(subCategory)) {
            65536
        } else {
            131072
        }
    }
}
