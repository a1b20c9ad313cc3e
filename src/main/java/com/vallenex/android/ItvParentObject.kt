/*
 * Models a parent category whose children are loaded page by page through one PagerPromise,
 * created lazily and shared. makePagerFactory picks a page factory for the kind of category. If
 * that factory is Cacheable, it also becomes the expiry policy that isExpired consults.
 * invalidateChildren records a cutoff time and clears the pager, so older responses count as
 * expired. The nested factories tie expiry to edge-manager timestamps, reuse a still-valid first
 * page, or drop channels the EPG does not know.
 */
package com.vallenex.android

import android.os.Parcel
import android.os.Parcelable

import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONObject

open class ItvParentObject : ItvCommonObject, Cacheable.Parent<List<CommonInfo>>, Parcelable {

    /** Not parcelable */
    @Transient
    private var mInvalidateTime = 0L

    /**
     * Starts as Cacheable.DEFAULT and is replaced only when makePagerPromise gets a Cacheable
     * factory.
     */
    @Transient
    private var cachable: Cacheable = Cacheable.DEFAULT

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    open fun getRoot(): ItvRootObject? = null

    constructor() : super()

    constructor(type: ItvObjectType?) : super(type)

    constructor(parser: ItvJSONParser<*>?, json: JSONObject?) : super(parser, json)

    constructor(`in`: Parcel?) : super(`in`)

    open fun hasOwnImage(): Boolean = false

    open fun showContentInRecommendations(): Boolean = true

    fun getRefreshIntervalMillis(): Long = -1

    override fun describeContents(): Int = 0

    @Transient
    @Volatile
    private var pagingPromiseInstance: PagerPromise<List<CommonInfo>>? = null

    /**
     * Runs only inside getPagingPromise's lock, so the factory and cachable are set once per
     * object.
     */
    private fun makePagerPromise(): PagerPromise<List<CommonInfo>> {
        val pageFactory = makePagerFactory()
        if (pageFactory is Cacheable) {
            cachable = pageFactory
        }
        return PagerPromise(ItvSession.getInstance(), pageFactory)
    }

    /**
     * The first matching branch wins, so the storefront checks take precedence over the
     * refresh-interval branch.
     */
    open fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        return when {
            VodStorefrontManager.VodStorefrontParentCategory.isContinueWatching(this) -> VODPagerFactory(ItvSession.getInstance(), this)
            VodStorefrontManager.isFavoriteStripe(this) -> VODFavoritesPagerFactory(ItvSession.getInstance(), this)
            VodStorefrontManager.VodStorefrontParentCategory.isChannelList(this) -> ChannelListPageFactory(ItvSession.getInstance(), this)
            getRefreshIntervalMillis() > 0 -> LazyRefreshPageCategory(ItvSession.getInstance(), this)
            else -> PagerPromise.CategoryPageFactory(ItvSession.getInstance(), this)
        }
    }

    /**
     * Double-checked locking: the volatile read skips the lock once set, and the second check
     * under the lock keeps racing threads from building two pagers.
     */
    override fun getPagingPromise(): PagerPromise<List<CommonInfo>> {
            return pagingPromiseInstance ?: synchronized(this) {
                pagingPromiseInstance ?: makePagerPromise().also {
                    ItvLog.d(TAG, "getPagingPromise with tag '%s' for %s", it.tag, this)
                    pagingPromiseInstance = it
                }
            }
        }

    /**
     * A response counts as expired if it falls at or before the last invalidation, if the adopted
     * policy says so, or if a refresh interval has run out since it arrived.
     */
    override fun isExpired(responseTime: Long): Boolean {
        return mInvalidateTime >= responseTime
                || cachable.isExpired(responseTime)
                || getRefreshIntervalMillis() != -1L && responseTime + getRefreshIntervalMillis() <= System.currentTimeMillis()
    }

    /**
     * Reading pagingPromise here creates the pager on first access.
     */
    val isExpired: Boolean
        get() = pagingPromise.isExpired()

    override fun invalidateChildren() {
        mInvalidateTime = System.currentTimeMillis()
        // The timestamp is set before clearing, so any response stamped no later than this call
        // fails isExpired.
        pagingPromise.forgetResult(Promise.Amnesia.FULL)
    }

    private class LazyRefreshPageCategory(
        apiSession: ItvSession,
        private val category: ItvParentObject
    ) : PagerPromise.CategoryPageFactory(apiSession, category) {

        /**
         * Base state at the last fetch, compared on the next page-0 request to decide whether the
         * held content is still usable.
         */
        private var currentContentBaseState: Any? = null

        override suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: List<CommonInfo>?,
            skippedItemsCount: AtomicInteger
        ): List<CommonInfo> {
            // Reuse the still valid first page when the base state has not changed
            val cached = if (page == 0 && currentContent != null && baseState == currentContentBaseState) {
                // If filtering removes every item, takeIf yields null and a fresh page is fetched.
                filterExpired(currentContent).takeIf { it.isNotEmpty() }
            } else null
            // Only freshly fetched pages get channels attached; reused content was already
            // processed when first fetched.
            val result = cached ?: super.suspendGetPage(page, pageSize, currentContent, skippedItemsCount).also {
                setChannelForPrograms(
                    it,
                    ItvSession.getInstance().getEpg()
                )
            }
            // Updated after reuse as well as after fetches, so the next comparison uses the latest
            // state.
            currentContentBaseState = baseState
            return result
        }

        fun filterExpired(items: List<CommonInfo>): List<CommonInfo> {
            // With now = 10000 and an interval of 60000, programs ending before 70000 are dropped.
            // Items that are not TvProgram are kept.
            val earliestValidEndTime = System.currentTimeMillis() + category.getRefreshIntervalMillis()
            return items.filterNot { it is TvProgram && it.getEndDateTime() < earliestValidEndTime }
        }

        companion object {
            private fun setChannelForPrograms(items: List<CommonInfo>, epgDataManager: EpgDataManager?) {
                // Without an EPG manager the items are left unchanged.
                if (epgDataManager == null) {
                    return
                } else {
                    items.forEach { tvProgram ->
                        if (tvProgram is TvProgram) {
                            epgDataManager.setChannelForProgram(tvProgram)
                        }
                    }
                }
            }
        }
    }

    open class VODPagerFactory(
        apiSession: ItvSession,
        category: ItvParentObject
    ) : PagerPromise.CategoryPageFactory(apiSession, category), Cacheable {
        /**
         * The edge manager is captured once, when the factory is built.
         */
        private val edge = apiSession.getEdgeManager()

        /**
         * Appending the bookmark time changes the base state whenever bookmarks change, for
         * example from base "X" to "X1200".
         */
        override val baseState: Any get() = "${super.baseState}${edge!!.vodBookmarkTime}"

        override fun isExpired(responseTime: Long): Boolean {
            // Expired when bookmarks changed after the response arrived, or when the default
            // policy says so.
            return (responseTime < edge!!.vodBookmarkTime
                    || Cacheable.DEFAULT.isExpired(responseTime))
                .also {
                    ItvLog.d(TAG, "'VODPagerFactory expired: $it")
                }
        }
    }

    protected class VODFavoritesPagerFactory(
        apiSession: ItvSession,
        category: ItvParentObject
    ) : PagerPromise.CategoryPageFactory(apiSession, category), Cacheable {

        private val edge = apiSession.getEdgeManager()

        /**
         * Only the watch-list time feeds the base state, but expiry also reacts to bookmark
         * changes.
         */
        override val baseState: Any get() = "${super.baseState}${edge!!.lastWatchListTime}"

        override fun isExpired(responseTime: Long): Boolean {
            return responseTime < edge!!.lastWatchListTime
                    || responseTime < edge.vodBookmarkTime
                    || Cacheable.DEFAULT.isExpired(responseTime)
        }
    }

    open class ChannelListPageFactory(
        apiSession: ItvSession,
        category: ItvParentObject
    ) : PagerPromise.CategoryPageFactory(apiSession, category) {

        override suspend fun suspendGetPage(
            pageNumber: Int,
            pageSize: Int,
            currentContent: List<CommonInfo>?,
            skippedItemsCount: AtomicInteger
        ): List<CommonInfo> {
            val superResult = super.suspendGetPage(pageNumber, pageSize, currentContent, skippedItemsCount)
            // Without an EPG manager the page is returned unfiltered.
            val epgManager = ItvSession.getInstance().getEpg() ?: return superResult
            // Keeps only items whose channel id the EPG manager resolves to a channel.
            return superResult.filter {
                epgManager.getChannelWithId((it as TvChannel).channelId) != null
            }
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ItvParentObject> = object : Parcelable.Creator<ItvParentObject> {
            // The transient fields are not read from the parcel, so a restored object starts with
            // no pager, default expiry and invalidate time 0.
            override fun createFromParcel(parcel: Parcel): ItvParentObject = ItvParentObject(parcel)
            override fun newArray(size: Int): Array<ItvParentObject?> = arrayOfNulls(size)
        }

        private const val TAG = "ItvParentObject"

        @JvmField
        val DUMMY: ItvParentObject = object : ItvParentObject() {
            init {
                uri = "DUMMY"
            }

            @Throws(CloneNotSupportedException::class)
            public override fun clone(): Any = super.clone()

            override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = PagerPromise.emptyPageFactory()
        }
    }
}
