/*
 * Describes a top-level content root read from JSON, built in code for stripes, or restored from a
 * Parcel. It keeps bulk strings, a search string and a searchable flag, plus an optional Stripe
 * and SearchStripeObject. Searching goes through SearchRoot, which wraps a root with a query and
 * filters and writes both into the root's SearchStripeObject. SearchRoot then picks a pager
 * factory. A normal stripe reuses its category's factory. Otherwise SearchPageFactory loads pages
 * from the edge manager or the EPG, chosen by the root's type.
 */
package com.vallenex.android

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.vallenex.android.PagerPromise.CategoryPageFactory
import com.vallenex.android.PagerPromise.PageFactory
import com.vallenex.android.backoffice.configurables.SearchStripeObject
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.ParentallyRestrictedUnit
import com.vallenex.android.interfaces.RootAccessInfo
import com.vallenex.android.interfaces.TvProgram
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

open class ItvRootObject : ItvCategoryObject, RootAccessInfo, Parcelable {
    /**
     * Stays null after the no-argument constructor, so every read goes through getType, which
     * falls back to the superclass value.
     */
    private var type: ItvObjectType? = null
    private val itemBulk: String
    private val listBulk: String
    private var search: String
    private var searchable: Boolean
    var isFallback: Boolean = false
    var stripe: Stripe? = null
    @JvmField
    var searchStripeObject: SearchStripeObject? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    constructor() {
        itemBulk = ""
        listBulk = ""
        search = ""
        searchable = false
    }

    constructor(type: ItvObjectType?) : super(type) {
        this.type = type
        itemBulk = ""
        listBulk = ""
        search = ""
        searchable = false
        isFallback = false
    }

    /**
     * Setting uri to the search string matters because SearchRoot passes root.uri to
     * ItvPresetObject as its address.
     */
    constructor(type: ItvObjectType?, search: String, searchable: Boolean, fallback: Boolean, searchStripeObject: SearchStripeObject?) : super(type) {
        this.type = type
        itemBulk = ""
        listBulk = ""
        this.search = search
        this.searchable = searchable
        isFallback = fallback
        this.searchStripeObject = searchStripeObject
        uri = search
    }

    /**
     * A fresh SearchStripeObject is created here, so a SearchRoot built on this root always has
     * somewhere to store its query and filters.
     */
    constructor(type: ItvObjectType?, stripe: Stripe?, search: String, searchable: Boolean, fallback: Boolean) : this(type) {
        this.stripe = stripe
        this.search = search
        this.searchable = searchable
        isFallback = fallback
        uri = search
        searchStripeObject = SearchStripeObject()
    }

    constructor(parser: ItvJSONParser<*>, itvObject: JSONObject) : super(parser, itvObject) {
        type = super.getType()
        itemBulk = parser.getString(itvObject, "itemBulk")
        listBulk = parser.getString(itvObject, "listBulk")
        // The flag depends only on the key being present. For example, {"search":""} gives
        // searchable true with an empty search string.
        searchable = itvObject.has("search")
        search = parser.getString(itvObject, "search")
    }

    /**
     * Fields are read in the same order writeToParcel writes them: superclass data, type ordinal,
     * itemBulk, listBulk, search, then the searchable byte. stripe, searchStripeObject and
     * isFallback are not in the parcel, so they come back as their defaults.
     */
    protected constructor(parcel: Parcel) : super(parcel) {
        type = ItvObjectType.values()[parcel.readInt()]
        itemBulk = parcel.readString()!!
        listBulk = parcel.readString()!!
        search = parcel.readString()!!
        searchable = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Stored as the enum ordinal, so reordering or inserting ItvObjectType constants changes
        // which type a parcel decodes to. A null type, which the no-argument constructor can
        // leave behind, is written using the getType fallback.
        dest.writeInt(getType().ordinal)
        dest.writeString(itemBulk)
        dest.writeString(listBulk)
        dest.writeString(search)
        dest.writeByte((if (searchable) 1 else 0).toByte())
    }

    override fun getItemBulk(): String {
        return itemBulk
    }

    override fun getListBulk(): String {
        return listBulk
    }

    override fun getSearch(): String {
        return search
    }

    fun setSearch(search: String) {
        this.search = search
    }

    /**
     * Every call builds a new SearchRoot. Building it overwrites the query and filters held in
     * this root's searchStripeObject.
     */
    fun getSearch(query: String, searchFilters: String?): ItvParentObject? {
        return SearchRoot(this, query, searchFilters)
    }

    override fun isSearchable(): Boolean {
        return searchable
    }

    override fun getType(): ItvObjectType {
        return if (type == null) super.getType() else type!!
    }

    /**
     * True only for a stripe root that is not searchable. For example, the stripe constructor with
     * a non-null stripe and searchable=false gives true.
     */
    val isForNormalStripe: Boolean
        get() = stripe != null && !searchable

    override fun toString(): String {
        return "ItvRootObject [itemBulk=" + itemBulk + ", listBulk=" + listBulk +
                ", search=" + search + ", searchable=" + searchable + "]"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both session and parentObject are force-unwrapped, so passing null for either throws at
     * construction.
     */
    class SearchPageFactory(session: ItvSession?, parentObject: ItvParentObject?, val query: String) : CategoryPageFactory(session!!, parentObject!!) {
        /**
         * Set on page 0 and reused for every later page, so all pages of one search send the same
         * timestamp. If page 0 is never requested, it stays 0.
         */
        private var searchTime: Long = 0

        @Throws(Exception::class)
        override suspend fun suspendGetPage(page: Int, pageSize: Int, currentContent: List<CommonInfo>?, skippedItemsCount: AtomicInteger): List<CommonInfo> {
            if (TextUtils.isEmpty(query)) {
                throw AssertionError("Empty search query")
            }
            if (page == 0) {
                searchTime = System.currentTimeMillis()
            }
            // The parent is expected to be a SearchRoot, whose type is its root's type. That type
            // decides which backend answers the query.
            when ((parentObject as ItvParentObject).getType()) {
                ItvObjectType.DVR, ItvObjectType.LIVE_TV, ItvObjectType.VOD -> {
                    val nextPage = ItvList<CommonInfo>()
                    // The cast needs parentObject to be a SearchRoot. filterRestricted comes from
                    // the base factory and is passed through unchanged.
                    val allData: Any = session.getEdgeManager()!!.getNextSearchPage(query, filterRestricted, (parentObject as SearchRoot).getRoot(), page, pageSize, searchTime, parentObject.searchFilters)
                    return filter(nextPage.parseFromJSONArray(allData as JSONArray))
                }
                ItvObjectType.LIVE_CHANNEL -> {
                    // Channel search delivers all results with the first page
                    if (page > 0) {
                        // Any page after the first returns an empty list, which ends paging for
                        // channel results.
                        return emptyList()
                    }
                    return session.getEpg()!!.searchChannels(query, filterRestricted)
                }
                else -> throw AssertionError(String.format(Locale.ROOT, "Search for %s is not implemented", parentObject.getType()))
            }
        }

        /**
         * Only LIVE_TV results are changed. Adult items are removed in place through the iterator,
         * and each remaining TvProgram gets its channel attached when an EPG is available. Every
         * item must implement ParentallyRestrictedUnit, or the cast fails.
         */
        private fun filter(nextPage: ItvList<CommonInfo>): List<CommonInfo> {
            if ((parentObject as ItvParentObject).getType() == ItvObjectType.LIVE_TV) {
                // Parental control is read from the ItvSession singleton, not from this factory's
                // session field.
                val parental: ParentalControlManager? = ItvSession.getInstance().getParental()
                val epg: EpgDataManager? = session.getEpg()
                val iter: MutableIterator<CommonInfo> = nextPage.iterator()
                while (iter.hasNext()) {
                    val m = iter.next()
                    if (parental!!.isAdult(m as ParentallyRestrictedUnit)) {
                        iter.remove()
                    } else if (epg != null && m is TvProgram) {
                        val program: TvProgram = m
                        epg.setChannelForProgram(program)
                    }
                }
            }
            return nextPage
        }
    }

    /**
     * The title resource is worked out from the root before the init block runs, so an unsupported
     * root fails before any search state is written.
     */
    class SearchRoot(private val root: ItvRootObject, private val query: String, val searchFilters: String?) : ItvPresetObject(root.uri, getTitleRes(root)) {
        init {
            // The root's searchStripeObject is shared, so when several SearchRoots exist, the last
            // one created decides the stored query and filters.
            if (getRoot().searchStripeObject != null) {
                getRoot().searchStripeObject!!.query = query
                getRoot().searchStripeObject!!.searchFilters = searchFilters
            }
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): Any {
            return super.clone()
        }

        override fun getRoot(): ItvRootObject {
            return root
        }

        override fun makePagerFactory(): PageFactory<List<CommonInfo>> {
            // Normal stripe roots ignore the query and page through the stripe's own category. All
            // other roots get a SearchPageFactory with this SearchRoot as parent.
            return if (root.isForNormalStripe)
                root.stripe!!.category.makePagerFactory() else SearchPageFactory(ItvSession.getInstance(), this, query)
        }

        override fun getType(): ItvObjectType? {
            return getRoot().getType()
        }

        companion object {
            /**
             * Maps the four searchable types to their stripe titles. Any other type gives -1 if
             * the root is a normal stripe, and otherwise throws. For example, a stripe root of
             * some other type with searchable=false returns -1.
             */
            private fun getTitleRes(root: ItvRootObject): Int {
                val titleRes: Int
                when (root.getType()) {
                    ItvObjectType.LIVE_TV -> titleRes = R.string.default_ui_lbl_nav_item_name_livetv
                    ItvObjectType.VOD -> titleRes = R.string.default_ui_lbl_nav_item_name_on_demand
                    ItvObjectType.DVR -> titleRes = R.string.default_ui_lbl_search_rec_stripe_name
                    ItvObjectType.LIVE_CHANNEL -> titleRes = R.string.search_lbl_stripe_channels_title
                    else -> {
                        titleRes = -1
                        if (!root.isForNormalStripe) {
                            throw IllegalArgumentException("Unknow root object: " + root.getType())
                        }
                    }
                }
                return titleRes
            }
        }

    }

    companion object {
        private const val TAG = "ItvRootObject"
        @JvmField
        val CREATOR: Parcelable.Creator<ItvRootObject> = object : Parcelable.Creator<ItvRootObject> {
            override fun createFromParcel(`in`: Parcel): ItvRootObject {
                return ItvRootObject(`in`)
            }

            override fun newArray(size: Int): Array<ItvRootObject?> {
                return arrayOfNulls(size)
            }
        }
    }
}
