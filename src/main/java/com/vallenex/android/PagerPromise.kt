package com.vallenex.android

import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.configurables.M11ParentObject
import com.vallenex.android.backoffice.configurables.Stripe
import com.vallenex.android.backoffice.configurables.StripeItemParent
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject
import com.vallenex.android.backoffice.vod.VodFilterItem
import com.vallenex.android.backoffice.vod.VodFilterResult
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.LayoutUtils
import com.vallenex.android.utils.async.ImagePromise
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter
import java.net.MalformedURLException
import java.util.concurrent.Future
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Promise whose content is accumulated from the pages provided by [pageFactory].
 * New pages are loaded when items close to the end of the loaded content are hit via [itemHit].
 */
open class PagerPromise<T>(
    @JvmField protected val session: ItvSession,
    /** Factory used to get pages. */
    private val pageFactory: PageFactory<T>
) : Promise<T>(null) {

    /**
     * Used for paged API calls on an [ItvParentObject].
     * Will save and discard results based on the parental state or the expiration of the parent object.
     */
    open class CategoryPageFactory(
        session: ItvSession,
        parentObject: ItvParentObject
    ) :
        SuspendPageFactory<List<CommonInfo>>(session, parentObject) {
        @Throws(Exception::class)
        override fun getPage(
            page: Int, pageSize: Int,
            currentContent: List<CommonInfo>?, skippedItemsCount: AtomicInteger
        ): List<CommonInfo> {
            // This factory works only through suspendGetPage; suspendGetFactoryPage picks that
            // path because callSuspend is true.
            throw IllegalStateException("CategoryPageFactory.getPage() must NOT be called! Instead call suspendGetPage().")
        }

        @Throws(Throwable::class)
        override suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: List<CommonInfo>?,
            skippedItemsCount: AtomicInteger
        ): List<CommonInfo> {
            val commonInfos = PagerPromise.suspendGetPage(
                session,
                parentObject as ItvParentObject,
                filterRestricted,
                page,
                pageSize
            )

            val content: List<CommonInfo>
            if (VodStorefrontManager.isSmartHighlightParentObject(parentObject)) {
                val filteredContent = filterSmartHighlight(commonInfos)
                // The number of filtered-out highlights is recorded so that the pager does not
                // mistake a filtered page for the last page.
                skippedItemsCount.set(commonInfos.size - filteredContent.size)
                content = filteredContent
            } else {
                // Cleared on every call, because the counter is shared and reused between pages.
                skippedItemsCount.set(0)
                content = commonInfos
            }

            return content
        }

        override fun accumulate(pageData: List<CommonInfo>, collected: List<CommonInfo>): List<CommonInfo> {
            // A new list is returned and items already collected are not added again. The
            // collected list is never modified.
            val result = ArrayList(collected)
            Functions.addNonDuplicates(pageData, result)
            return result
        }

        override fun size(data: List<CommonInfo>): Int {
            return data.size
        }
    }

    /**
     * Same as [CategoryPageFactory] but restricted content is not filtered.
     */
    class CategoryNoRestrictedPageFactory(
        session: ItvSession,
        parentObject: ItvParentObject
    ) : CategoryPageFactory(session, parentObject) {
        override val filterRestricted: Boolean
            get() = false
    }

    /**
     * Same as [CategoryPageFactory] but wraps the pages in a [VodFilterResult].
     */
    class CategoryGOPPageFactory(
        session: ItvSession,
        parentObject: ItvParentObject
    ) : SuspendPageFactory<VodFilterResult>(session, parentObject) {

        @Throws(Exception::class)
        override suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: VodFilterResult?,
            skippedItemsCount: AtomicInteger
        ): VodFilterResult {
            val commonInfos = PagerPromise.suspendGetPage(
                session,
                parentObject as ItvParentObject,
                filterRestricted,
                page,
                pageSize
            )

            if (VodStorefrontManager.isSmartHighlightParentObject(parentObject)) {
                val filteredContent = filterSmartHighlight(commonInfos)
                skippedItemsCount.set(commonInfos.size - filteredContent.size)
                return VodFilterResult(filteredContent)
            }
            skippedItemsCount.set(0)
            return VodFilterResult(commonInfos)
        }

        override fun accumulate(pageData: VodFilterResult, collected: VodFilterResult): VodFilterResult {
            collected.addNextPage(pageData)
            return collected
        }

        override fun size(data: VodFilterResult): Int {
            return data.filteredVodList.size
        }
    }

    /**
     * Wraps the pages of the page factory created by the [StripeItemParent] in a [VodFilterResult].
     */
    class MixedStripeGOPPagerFactory(session: ItvSession, parentObject: StripeItemParent) :
        BasePageFactory<VodFilterResult>(session, parentObject) {

        var internalPageFactory: PageFactory<List<CommonInfo>>

        init {
            internalPageFactory = parentObject.createPagerFactory()
        }

        override fun getNextPagePromise(
            pager: PagerPromise<out VodFilterResult>,
            page: Int,
            pageSize: Int,
            currentContent: VodFilterResult?,
            skippedItemsCount: AtomicInteger
        ): Promise<VodFilterResult> {

            // A throwaway inner pager is used only to drive the inner factory. The current content
            // is not passed on, because accumulate here returns collected unchanged.
            return internalPageFactory.getNextPagePromise(
                PagerPromise(session, internalPageFactory),
                page,
                pageSize,
                emptyList(),
                skippedItemsCount
            ).then { t -> VodFilterResult(t) }
        }

        override fun accumulate(pageData: VodFilterResult, collected: VodFilterResult): VodFilterResult {
            // New page data is ignored, so only the first page's result is kept as content.
            return collected
        }

        override fun size(data: VodFilterResult): Int {
            return data.filteredVodList.size
        }
    }

    /**
     * Used to get paged content related to the given [VodFilterItem]s.
     * Will save and discard results based on the parental state [ParentalControlManager] or other information.
     */
    class VodFilterPageFactory(
        session: ItvSession,
        parentObject: Cacheable.Parent<*>,
        private val items: List<VodFilterItem>
    ) :
        SuspendPageFactory<VodFilterResult>(session, parentObject) {
        @Throws(Exception::class)
        override suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: VodFilterResult?,
            skippedItemsCount: AtomicInteger
        ): VodFilterResult {
            return session.edgeManager!!.suspendGetVodFilterResult(
                items,
                page,
                session.parental!!.isLocked,
                pageSize,
                parentObject as Cacheable,
                false
            )
        }

        override fun accumulate(pageData: VodFilterResult, collected: VodFilterResult): VodFilterResult {
            collected.addNextPage(pageData)
            return collected
        }

        override fun getState(lastRequestedTime: Long): Any? {
            val locked = session.parental!!.isLocked
            // The state is the query postfix, so any change to the parental lock or the filter
            // items invalidates the pager.
            return session.edgeManager!!.getFiltersPostfix(0, locked, PAGE_SIZE, items, false)
        }

        override fun size(data: VodFilterResult): Int {
            return data.filteredVodList.size
        }

        companion object {
            private const val PAGE_SIZE = 50
        }
    }

    /**
     * Used to get paged content related to the given [VodFilterItem]s for the [ItvParentObject].
     * Will save and discard results based on the parental state [ParentalControlManager] or other information.
     */
    class VodFilterStripePageFactory(
        session: ItvSession,
        parentObject: ItvParentObject,
        private val items: List<VodFilterItem>
    ) : CategoryPageFactory(session, parentObject) {

        @Throws(Exception::class)
        override suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: List<CommonInfo>?,
            skippedItemsCount: AtomicInteger
        ): List<CommonInfo> {
            val locked = session.parental!!.isLocked
            val cacheable = parentObject as Cacheable
            return session.edgeManager!!
                .suspendGetVodFilterResult(items, page, locked, pageSize, cacheable, false)
                .filteredVodList
        }
    }

    /**
     * Base factory whose state changes when [baseState] changes or when [parentObject] expires.
     */
    abstract class BasePageFactory<T>(
        @JvmField protected val session: ItvSession,
        /**
         * The object which needs to implement the Cacheable interface and provide the cache life cycle (cache time)
         */
        @JvmField val parentObject: Cacheable.Parent<*>
    ) : PageFactory<T> {

        /** Last seen [baseState] */
        private var savedBaseState: Any? = null

        private var savedState: Any? = null

        protected open val filterRestricted: Boolean
            get() = ItvEdgeManager.apiLevel >= 4 && session.parental != null && session.parental!!.isLocked

        protected open val baseState: Any?
            get() = filterRestricted

        override fun getState(lastRequestedTime: Long): Any? {
            val time = System.currentTimeMillis()
            val baseState = baseState
            // A new timestamp becomes the state whenever the base state changes or the parent has
            // expired since lastRequestedTime. Comparing that state against the saved refreshState
            // then marks the pager as invalid.
            if (baseState != savedBaseState || parentObject.isExpired(lastRequestedTime)) {
                savedBaseState = baseState
                savedState = time
            }
            return savedState
        }
    }

    /**
     * Used to get paged content related to the AppLibraryItem's GOP in the [ItvParentObject].
     * Will save and discard results based on the parental state [ParentalControlManager] or other information.
     */
    @Suppress("unused")
    class AppItemGOPPageFactory(session: ItvSession, parentObject: ItvParentObject) :
        BasePageFactory<VodFilterResult>(session, parentObject) {
        override fun getNextPagePromise(
            pager: PagerPromise<out VodFilterResult>,
            page: Int,
            pageSize: Int,
            currentContent: VodFilterResult?,
            skippedItemsCount: AtomicInteger
        ): Promise<VodFilterResult> {
            // App items arrive as a single list, so every page after 0 is empty. This ends paging.
            if (page != 0) {
                return Promise.forValue(VodFilterResult(emptyList()))
            } else {
                return session.sessionData!!.getApplicationLibraryItems()
                    .then(session.bus.cpu, Functions.F1 { values ->
                        ItvLog.d(TAG, "AppLibraryItem AppItemGOPPageFactory.getPage() - all apps unfiltered size: " + values.size)

                        val result = ArrayList(values)
                        val iterator = result.iterator()
                        while (iterator.hasNext()) {
                            // Apps with a stripe order below 1 are left out of the stripe.
                            if ((iterator.next() as AppLibraryItem).stripeOrder < 1) {
                                iterator.remove()
                            }
                        }
                        VodFilterResult(result)
                    })
            }
        }

        override fun size(data: VodFilterResult): Int {
            return data.filteredVodList.size
        }

        override fun accumulate(pageData: VodFilterResult, collected: VodFilterResult): VodFilterResult {
            return collected
        }
    }

    /**
     * This factory method can be used for easier implementation for suspending methods.
     */
    abstract class SuspendPageFactory<T>(session: ItvSession, parentObject: Cacheable.Parent<*>) :
        BasePageFactory<T>(session, parentObject) {
        @Throws(Throwable::class)
        abstract suspend fun suspendGetPage(
            page: Int,
            pageSize: Int,
            currentContent: T?,
            skippedItemsCount: AtomicInteger
        ): T

        open val callSuspend: Boolean
            get() = true
    }

    /**
     * Methods to control pager instances.
     */
    interface PageFactory<T> {

        /**
         * Called to get a promise for accumulated page [T] content.
         * By default delegates to [PagerPromise.getNextPagePromise], which ends up calling [getPage].
         *
         * @param pager to pull content from.
         * @param page (starting at 0) that is requested
         * @param pageSize being requested
         * @param currentContent content we have cached for this pager.
         * @param skippedItemsCount keeps track of items count that were skipped
         * @return the next [T] page content given the page index.
         */
        fun getNextPagePromise(
            pager: PagerPromise<out T>,
            page: Int, pageSize: Int,
            currentContent: T?, skippedItemsCount: AtomicInteger
        ): Promise<T> {
            @Suppress("UNCHECKED_CAST")
            return (pager as PagerPromise<T>).getNextPagePromise(page, pageSize, currentContent, skippedItemsCount)
        }

        /**
         * Called to load accumulated content for the pager.
         *
         * @param page (starting at 0) that is requested
         * @param pageSize being requested
         * @param currentContent content we have cached for this pager.
         * @param skippedItemsCount keeps track of items count that were skipped
         * @return the next [T] page content given the page index.
         */
        @Throws(Exception::class)
        fun getPage(page: Int, pageSize: Int, currentContent: T?, skippedItemsCount: AtomicInteger): T {
            throw UnsupportedOperationException(
                "PageFactory implementation must override either getPage() or getNextPagePromise()"
            )
        }

        /** @return the state used to detect that the paged content has become invalid */
        fun getState(lastRequestedTime: Long): Any?

        /** Merges the [collected] content with [pageData]. */
        fun accumulate(pageData: T, collected: T): T

        /** @return the number of item in data */
        fun size(data: T): Int

        /**
         * Notifies that content has been updated.
         */
        @Suppress("UNUSED_PARAMETER")
        fun contentUpdated(content: T?, pagerPromise: PagerPromise<out T>) {
        }
    }

    /** User requested first page number */
    var initialPageIndex: Int = 0
        set(index) {
            if (index != initialPageIndex) {
                // Changing the first page resets or refreshes the paging state; setting the same
                // value does nothing.
                field = index
                wipeState()
            }
        }

    private var nextPagePromise: Promise<T>? = null

    /** @return last page number requested/being requested */
    var requestedPageNumber: Int = 0
        protected set

    private var nextPageNumber: Int = 0

    private var prevPageNumber: Int = 0

    private var minRemainingItems: Int = 0

    /** De-indexing of the max hit item known by the user */
    @JvmField
    protected var maxHitIndex: Int = 0

    /** Gets index of the first item requested by client. Negative means no active paging at index 0. */
    protected var minHitIndex: Int = 0

    /** Gets timestamp in ms of when the request was created */
    var requestTimestamp: Long = 0
        private set

    /**
     * Counts the items skipped by the factory while filtering a page.
     */
    private val skippedItems = AtomicInteger(0)

    /** State the current request was made with, used to check validity of paging calls */
    private var refreshState: Any? = null

    /** Is the last page received without errors? */
    @JvmField
    protected var isEndPageFetched: Boolean = false

    var isNextPageFailed: Boolean = false
        private set

    /** Gets timestamp in ms of when the last response page was received */
    var responseTimestamp: Long = 0
        private set

    private var mAllowPageNormalization = true

    /** True once page 0 has been received. */
    protected var isFirstPageReached: Boolean = false

    /**
     * The default page size is 50. The minRemainingItems - is calculated with formula
     * minRemainingItems = Min(5, Max(1, pageSize * 2 / 5)).
     * In this formula case we calculate what percent is the pageSize of minRemainingItems and
     * then we make sure minRemainingItems is not greater than 5.
     */
    open var pageSize: Int = 0
        set(size) {
            // store new page size
            if (field != size) {
                field = size

                // Adjust minRemainingItems to keep pager working with smaller page sizes
                setMinRemainingItems(Math.min(5, Math.max(1, size * 2 / 5)))

                wipeState()
            }
        }

    init {
        // applies the default page size together with the derived minRemainingItems
        pageSize = 50
    }

    //----------------------------------------------------------------------------------------------

    fun setMinRemainingItems(minRemainingItems: Int) {
        this.minRemainingItems = minRemainingItems
    }

    /**
     * @return offset of the first loaded item, based on the earliest loaded page.
     */
    val currentOffset: Int
        get() = (1 + prevPageNumber) * pageSize

    override fun reset() {
        super.reset()
        resetPaging()
    }

    /**
     * Reset paging data back to zero hit.
     * Most access of paging calls should come through [poke] or be invoked by [itemHit].
     */
    protected open fun resetPaging() {
        // start with first page wanted, and count back
        nextPageNumber = initialPageIndex
        prevPageNumber = initialPageIndex - 1

        requestedPageNumber = -1

        maxHitIndex = 0
        // -1 marks that paging starts past page 0, so the first hit simply sets the minimum
        // instead of being compared against 0.
        minHitIndex = if (initialPageIndex == 0) 0 else -1

        isFirstPageReached = false
        isEndPageFetched = false
        isNextPageFailed = false
        responseTimestamp = 0
    }

    /**
     * Calls the [pageFactory] and caches the request time in order to properly handle past/present calls.
     *
     * @param pageNumber page number to request
     * @param urgency of the page request
     */
    private fun doRequest(pageNumber: Int, urgency: Pipeline.Priority) {
        val now = System.currentTimeMillis()
        val expectedContent = content
        if (pageNumber == initialPageIndex) {
            val newRefreshState = state

            // initial page is already being requested with the same state
            if (newRefreshState == refreshState && requestedPageNumber == initialPageIndex && nextPagePromise != null) {
                return
            }

            // reset timeout
            requestTimestamp = now

            // refresh timestamp so old loads prevented
            refreshState = newRefreshState
        }
        // Only one request per page number; a repeated request for the page already in flight is
        // ignored.
        if (pageNumber != requestedPageNumber) {
            requestedPageNumber = pageNumber
            nextPagePromise = pageFactory.getNextPagePromise(
                this@PagerPromise,
                pageNumber,
                pageSize,
                expectedContent,
                skippedItems
            )
            nextPagePromise!!
                .subscribe(
                    urgency,
                    makePageCallback(
                        nextPagePromise, pageNumber, getPageSize(pageNumber),
                        now, refreshState
                    )
                )
        }
    }

    /**
     * This method should be called with data slices. The result should contain the initialPageSize
     * starting from pageNumber to pageNumber + (initialPageSize / pageSize).
     *
     * @param pageNumber The requested page number. If time came to return multiple pages with a single request,
     * then the page number should be the first page number in the result.
     * @param pageSize The number of chunks requested. Note if time came to return multiple pages with a single request,
     * then the page number should the number of all pages, if all pages were requested one by one.
     * @param savedContent The saved content by this time
     * @param skippedItemsCount The skipped items count. When filtering data, the number of filtered items should be written
     * here as new value. Otherwise, it should be cleared.
     * @return A promise with accumulated data slice.
     */
    protected fun getNextPagePromise(
        pageNumber: Int, pageSize: Int,
        savedContent: T?,
        skippedItemsCount: AtomicInteger
    ): Promise<T> {
        return session.bus.network.makePromise(
            SuspendCallable.create {
                Promise.forValue<T>(
                    if (allowPageNormalization()) {
                        getPageWithNormalizedRequests(
                            pageNumber,
                            getPageSize(pageNumber),
                            savedContent,
                            skippedItems
                        )
                    } else {
                        suspendGetFactoryPage(
                            pageFactory,
                            pageNumber,
                            getPageSize(pageNumber),
                            savedContent,
                            skippedItems
                        )
                    }
                )
            }
        )
    }

    override var tag: String?
        get() = super.tag
        set(tag) {
            super.tag = "[pagerpromise.$tag]"
        }

    /**
     * This method splits the page request in equal pieces with max client page size
     * CLIENT_PAGE_SIZE (50). The reason why CLIENT_PAGE_SIZE = 50 is because this is the
     * number of elements delivered by MWE. If we call a request with page size > 50, only the first
     * 50 elements will be taken.
     *
     * @param pageIndex         The page number to be requested.
     * @param pageSize          The requested page size.
     * @param currentContent    The content we had saved so far, it might be useful for results accumulation.
     * @param skippedItemsCount The skipped items count of the requested sub pages.
     * @return The content of all requested entries accumulated in a single PagedContent object.
     */
    protected suspend fun getPageWithNormalizedRequests(
        pageIndex: Int,
        pageSize: Int,
        currentContent: T?,
        skippedItemsCount: AtomicInteger
    ): T {
        var collectedItems: T? = null
        var getItems = 0
        var fetchedItems = 0
        val clientPageSize = CLIENT_PAGE_SIZE.coerceAtMost(pageSize)
        // Sub-pages per requested page, rounded up. Example: pageSize 120 with client page size 50
        // gives 120/50 = 2, plus 1 for the remainder, so 3 sub-pages.
        val subPageCount =
            pageSize / clientPageSize + if (pageSize % clientPageSize == 0) 0 else 1

        // sub pages are requested from subIndexFrom up to and including subIndexTo
        var subIndexFrom = pageIndex * subPageCount
        val subIndexTo = subIndexFrom + subPageCount
        // The bound is inclusive, so up to subPageCount + 1 sub-pages may be fetched; the
        // fetchedItems >= pageSize check below is what normally stops the loop earlier.
        while (subIndexFrom <= subIndexTo) {
            var page: T? = suspendGetFactoryPage(
                pageFactory,
                subIndexFrom,
                clientPageSize,
                currentContent,
                skippedItemsCount
            )
            // Items removed by the factory's filter are added back, so a page shortened only by
            // filtering still counts as a full page and does not look like the end of the data.
            getItems = size(page) + skippedItemsCount.get()
            if (collectedItems != null) {
                // An empty sub-page after at least one collected sub-page means the source has run
                // out; the empty result is not merged in.
                if (getItems <= 0) {
                    break
                }
                page = accumulate(page, collectedItems)
            }

            // count the page
            collectedItems = page
            // A short sub-page (fewer than clientPageSize items including skipped ones) means
            // there is no more data, so no further sub-pages are requested.
            if (getItems != clientPageSize) {
                break
            }
            fetchedItems += getItems
            if (fetchedItems >= pageSize) {
                break
            }
            subIndexFrom++
        }
        ItvLog.d(
            TAG,
            "%s reached end (page: %d) with (items: %d) (total items: %d). (max page index: %d)",
            tag,
            subIndexFrom,
            getItems,
            size(collectedItems),
            subIndexTo
        )

        @Suppress("UNCHECKED_CAST")
        return collectedItems as T
    }

    /**
     * Invalidates stale content before poking.
     */
    override fun poke(urgency: Pipeline.Priority, forgetFailures: Boolean) {
        checkInvalidate()
        super.poke(urgency, forgetFailures)
    }

    /**
     * Refreshes the pager, assuming we are [Promise.Status.DONE].
     * If we are currently active with pager we attempt to [poke] again.
     * @return this
     */
    open fun refresh(urgency: Pipeline.Priority): Promise<T> {
        when (status) {
            Promise.Status.PENDING ->
                poke(urgency)
            else -> {
                resetPaging()
                doRequest(urgency)
            }
        }
        return this
    }

    /**
     * Check to see if the factory is still valid, and if not, reset the pager.
     * If we are already requesting new data then we will not update.
     *
     * @return true if we were invalid and were [reset]
     */
    open fun checkInvalidate(): Boolean {
        // A running request is never interrupted by invalidation.
        if (status == Promise.Status.PENDING) {
            return false
        }

        // drop failures so that they can be retried
        forgetResult(Promise.Amnesia.FAILURES_ONLY)

        // clear last requested state compared to current
        val invalid = (!isRunning && !isFullfilled) || state != refreshState
        if (invalid) {
            forgetResult(Promise.Amnesia.FULL)
        }
        return invalid
    }

    /**
     * Same as calling [checkInvalidate] then [refresh]
     *
     * @return true if we were invalid and refreshed.
     */
    fun checkRefresh(): Boolean {
        val refreshed = checkInvalidate()
        if (refreshed) {
            refresh(Pipeline.Priority.CRITICAL)
        }
        return refreshed
    }

    /**
     * Hits the pager at given [index]. Loads new content if close to page end.
     *
     * @param index hit.
     */
    open fun itemHit(index: Int) {
        itemHit(index, content)
    }

    /**
     * Overload to take index from live data. Useful in RecyclerViews.
     *
     * @param obj to find index of.
     */
    fun itemHit(obj: Any?) {
        val content = this.content
        if (content is List<*>) {
            val index = (content as List<Any?>).indexOf(obj)
            itemHit(index, content)
        }
    }

    /**
     * @param index of item hit.
     * @param content the current content.
     */
    protected open fun itemHit(index: Int, content: T?) {
        // Hits on empty content are ignored, so paging never starts before the first page has
        // arrived.
        if (size(content) == 0) {
            return
        }

        maxHitIndex = Math.max(index, maxHitIndex)
        // A negative minimum means no hit has been recorded yet, so the first index replaces it
        // instead of being compared.
        minHitIndex = if (minHitIndex >= 0) Math.min(index, minHitIndex) else index
        // New loads start only when idle and no page request is outstanding; otherwise onFinish
        // calls ensureContent later.
        if (!isRunning && nextPagePromise == null) {
            ensureContent()
        }
    }

    val isEndPageReached: Boolean
        /**
         * Note that [isEndPageFetched] is true if all pages have been loaded and does
         * not refer to the view being at end of list.
         *
         * @return true if the last page has been received or if next page continously fails.
         */
        get() = isEndPageFetched || isNextPageFailed

    /**
     * First page wanted must be [initialPageIndex].
     */
    override fun doRequest(urgency: Pipeline.Priority) {
        doRequest(initialPageIndex, urgency)
    }

    /**
     * If we are already pending ensure we poke instead of continuously requesting.
     * Otherwise requests the next or the previous page when close to it.
     */
    private fun ensureContent() {
        if (status == Promise.Status.PENDING) {
            poke()
        } else if (!isEndPageFetched && isNearNextPage && !isNextPageFailed) {
            doRequest(nextPageNumber, bestPriority)
        } else if (isNearPreviousPage) {
            doRequest(prevPageNumber, bestPriority)
        }
    }

    protected val isNearPreviousPage: Boolean
        /** @return true if less than [minRemainingItems] are before current hit index */
        get() = (!isFirstPageReached && !isNextPageFailed
            && minHitIndex >= 0 && minHitIndex < minRemainingItems)

    protected val isNearNextPage: Boolean
        /**
         * @return true if the max hit index is close to the end of the loaded content.
         */
        get() {
            var dataSize = size(content)
            val lastSize = getFirstItemIndex(nextPageNumber)
            val nearMin: Int
            // When the loaded content reaches the expected end of the next page, the fixed
            // threshold is used. Otherwise, after a short or filtered page, 2/5 of the current
            // size is used. Example: 10 items gives a threshold of 4, so any hit at index 6 or
            // above triggers a load.
            if (dataSize >= lastSize && dataSize != 0) {
                dataSize = getFirstItemIndex(nextPageNumber)
                nearMin = minRemainingItems
            } else {
                nearMin = Math.max(1, dataSize * 2 / 5)
            }
            val nearMax = dataSize - nearMin
            return maxHitIndex >= nearMax
        }

    /**
     * Index of the first item in the provided page.
     * Does *NOT* check that this index is within page range.
     *
     * @param pageNumber to get first index of.
     * @return first item in page, unknown if valid.
     */
    protected open fun getFirstItemIndex(pageNumber: Int): Int {
        return pageNumber * pageSize
    }

    /**
     * Returns the page size wanted by the data source.
     * May override to support dynamic page sizes. Default is fixed const [pageSize].
     * @param pageNum being requested.
     * @return for page number requested.
     */
    protected open fun getPageSize(pageNum: Int): Int {
        return pageSize
    }

    /**
     * @return pager state, or null if not validatable.
     * @see PageFactory.getState
     */
    val state: Any?
        get() = pageFactory.getState(requestTimestamp)

    /**
     * Checks the time to validate that last response time is older than the last stored version of the parent object.
     */
    fun isExpired(): Boolean {
        if (isFullfilled && pageFactory is BasePageFactory<*>) {
            val paging = pageFactory
            return paging.parentObject.isExpired(responseTimestamp)
        }
        return false
    }

    /** @return a callback for given page */
    private fun makePageCallback(
        pagePromise: Promise<T>?,
        page: Int, pageSize: Int, requestTime: Long,
        processState: Any?
    ): Promise.Callback<T> {
        return object : Promise.Callback<T> {
            override fun onFinish(promise: Future<T>) {
                onPage(pagePromise, page, pageSize, requestTime, processState, promise)
            }
        }
    }

    /**
     * Incoming pages are accumulated.
     *
     * @param nextPage the promise of the page
     * @param page     that succeeded or failed
     * @param pageSize of expected response. (Shortened at page end).
     */
    private fun onPage(
        nextPage: Promise<T>?,
        page: Int, pageSize: Int, requestTime: Long,
        processState: Any?,
        promise: Future<T>
    ) {
        // clear if current - other requests assume created after
        if (nextPagePromise === nextPage) {
            nextPagePromise = null
        }

        // ignore old requests
        if (requestTimestamp > requestTime || (nextPageNumber != page && prevPageNumber != page)) {
            return
        }

        // check pager refresh was equal to starting
        if (refreshState != null && refreshState != processState) {
            return
        }

        val previousContent = content
        val precount = size(previousContent)
        var success = false
        var content: T? = null
        try {
            content = promise.get()
            // Skipped items are included so that filtering does not make a full page look like the
            // last one.
            val postcount = size(content) + skippedItems.get()

            // check we are there
            if (isEndOfPageReached(postcount, pageSize, page)) {
                // TODO better way to determine this endPageFetched.
                isEndPageFetched = precount == 0 || page > 0
            }
            if (nextPageNumber == page) {
                // noop'ing accumulation of initial page
                if (initialPageIndex != page) {
                    content = accumulate(content, previousContent)
                }
                ++nextPageNumber
            } else if (prevPageNumber == page) {
                if (initialPageIndex != page) {
                    // A previous page is put in front of the current content, so the argument
                    // order is the reverse of the next-page case.
                    content = accumulate(previousContent, content)

                    // increase minHit index also due to adding items from last page
                    val newItemDelta = size(content) - precount
                    minHitIndex += newItemDelta
                    maxHitIndex += newItemDelta
                }
                --prevPageNumber
            }
            success = true
        } catch (e: Exception) {
            ItvLog.d(TAG, "$tag: Bad page: ", e)
            // A failed page stops any further next-page requests until paging is reset.
            isNextPageFailed = true
        } finally {
            // set end page if not already set
            if (responseTimestamp == 0L) {
                responseTimestamp = requestTime
            }

            // if editing first page mark we processed items
            if (page == 0 && !isFirstPageReached) {
                isFirstPageReached = true
            }
        }

        // check if we haven't cancelled this pager factory
        if (requestedPageNumber != page) {
            return
        }

        // bounce user waiting on initial response
        if (page == initialPageIndex) {
            // forward to listeners
            sendResult(promise)
        } else {
            // send to user pipeline if success on later page
            if (success) {
                @Suppress("UNCHECKED_CAST")
                sendResult(Present<T>(content as T))
            }
        }
    }

    /** @return the size of given [content] or zero. */
    private fun size(content: T?): Int {
        return if (content == null) 0 else pageFactory.size(content)
    }

    /** Merges [content] into [accumulator] using the factory. Returns the non-null one if the other is null. */
    private fun accumulate(content: T?, accumulator: T?): T? {
        if (content != null && accumulator != null) {
            return pageFactory.accumulate(content, accumulator)
        } else if (accumulator != null) {
            return accumulator
        }
        return content
    }

    /**
     * If we have finished we notify the factory that content has been updated.
     * If the current content is pending we will also hit the event to trigger page load.
     */
    override fun onFinish() {
        super.onFinish()
        if (isFullfilled) {
            pageFactory.contentUpdated(content, this)
        }
        ensureContent()
    }

    /**
     * Forces an internal callback, as if this was the call to & execution of the promise.
     * @see getInternalCallback
     */
    protected fun sendResult(promise: Future<T>) {
        internalCallback.onFinish(promise, true)
    }

    protected fun allowPageNormalization(): Boolean {
        return mAllowPageNormalization
    }

    fun setAllowPageNormalization(allowed: Boolean) {
        mAllowPageNormalization = allowed
    }

    /**
     * This method will count the fetched items versus page size and will find whether this is
     * the last page available.
     *
     * @param valuesOnPage The number of entries from requested pageSize available on this page
     * @param pageSize         The requested page size
     * @return true if the page contains less than pageSize items
     */
    protected open fun isEndOfPageReached(valuesOnPage: Int, pageSize: Int, pageNumber: Int): Boolean {
        // Compares against the page's configured size, not the pageSize argument, so subclasses
        // with dynamic sizes must override getPageSize.
        return valuesOnPage < getPageSize(pageNumber)
    }

    /**
     * Forgets finished content, refreshes a running request with CRITICAL urgency,
     * otherwise resets the paging data.
     */
    private fun wipeState() {
        if (isFinished) {
            forgetResult(Promise.Amnesia.FULL)
        } else if (isRunning) {
            refresh(Pipeline.Priority.CRITICAL)
        } else {
            resetPaging()
        }
    }

    companion object {
        private const val TAG = "PagerPromise"

        private const val CLIENT_PAGE_SIZE = 50

        @Deprecated(
            "Use Kotlin coroutines.",
            ReplaceWith(
                "suspendGetPage(session, parentObject, filterRestricted, pageIndex, pageSize)",
                "com.vallenex.android.PagerPromise.Companion.suspendGetPage"
            )
        )
        @JvmStatic
        @Throws(MalformedURLException::class, EdgeCommException::class, InterruptedException::class)
        fun getPage(
            session: ItvSession, parentObject: ItvParentObject,
            filterRestricted: Boolean, pageIndex: Int, pageSize: Int
        ): List<CommonInfo> {
            // Blocks the calling thread until the page is loaded, so this must not be called on
            // the main thread.
            return runBlocking {
                suspendGetPage(
                    session,
                    parentObject,
                    filterRestricted,
                    pageIndex,
                    pageSize
                )
            }
        }

        @Throws(
            MalformedURLException::class,
            EdgeCommException::class,
            InterruptedException::class,
            TimeoutException::class
        )
        suspend fun suspendGetPage(
            session: ItvSession, parentObject: ItvParentObject,
            filterRestricted: Boolean, pageIndex: Int, pageSize: Int
        ): List<CommonInfo> {
            if (VodStorefrontManager.isPpvStripe(parentObject)) { // purchases stripe
                // The purchases stripe ignores paging parameters and always returns the whole
                // bought list.
                return ItvSession.getInstance().ppvController.getBoughtPpvList()
            }

            val isSmartHighlight = VodStorefrontManager.isSmartHighlightParentObject(parentObject)

            if (isSmartHighlight && !session.isSmartHighlightEnabled) {
                return emptyList()
            }

            if (parentObject is M11ParentObject) {
                return getM11Page(session, parentObject, filterRestricted, pageIndex, pageSize)
            }

            var searchQuery = ""
            var searchFilters = ""
            var isLiveChannelSearch = false
            val itvObject = parentObject.getRoot()
            if (itvObject != null && itvObject.isSearchable) {
                val searchSetup = itvObject.searchStripeObject
                if (searchSetup != null) {
                    searchQuery = searchSetup.query
                    searchFilters = searchSetup.searchFilters
                    if (itvObject.type == ItvObjectType.LIVE_CHANNEL) {
                        // perform custom EPG search
                        isLiveChannelSearch = true
                    }
                }
            }
            val postfix = session.edgeManager!!.getPagingPostfixWithParams(
                pageIndex,
                filterRestricted,
                pageSize,
                true,
                false,
                false,
                searchQuery,
                searchFilters
            )
            if (isLiveChannelSearch) {
                // Channel search returns all results on page 0, so later pages are empty.
                if (pageIndex > 0) {
                    // there is no useful data for pages > 0
                    return emptyList()
                }
                // do channel search in epg
                return session.epg!!.searchChannels(searchQuery, filterRestricted)
            }
            val jsonArray = session.edgeManager!!.suspendListByUrlContent(
                parentObject.uri,
                ItvEdgeManager.getParamsForType(parentObject.type, parentObject.uri, postfix)
            )

            if (isSmartHighlight) {
                ItvLog.d(
                    TAG,
                    "SmartHighlight Live: Collect program information for smart highlight stripe : " + parentObject.uri
                )
                return ItvList<ItvSmartHighlightObject>().parseFromJSONArray(
                    jsonArray,
                    ItvSmartHighlightObject::class.java
                )
            }
            return ItvList<CommonInfo>().parseFromJSONArray(jsonArray)
        }

        /**
         * Gets a page from the [factory], calling it as a suspend function when it supports it.
         *
         * @param factory           The factory where the page is requested
         * @param pageNumber        The requested page number.
         * @param pageSize          The requested page size.
         * @param savedContent      The saved content by this time
         * @param skippedItemsCount The skipped items count. When filtering data, the number of filtered items should be written
         * here as new value. Otherwise it should be cleared.
         * @return The requested page.
         */
        private suspend fun <T> suspendGetFactoryPage(
            factory: PageFactory<T>,
            pageNumber: Int,
            pageSize: Int,
            savedContent: T?,
            skippedItemsCount: AtomicInteger
        ): T {
            // Suspend factories are called directly; for the others, the blocking getPage is moved
            // onto the IO dispatcher.
            if (factory is SuspendPageFactory<*> && factory.callSuspend) {
                @Suppress("UNCHECKED_CAST")
                val f = factory as SuspendPageFactory<T>
                return f.suspendGetPage(pageNumber, pageSize, savedContent, skippedItemsCount)
            }

            // factory method might not be suspend function, so call it in a context of dispatcher thread
            return withContext(Dispatchers.IO) {
                factory.getPage(pageNumber, pageSize, savedContent, skippedItemsCount)
            }
        }

        @Throws(EdgeCommException::class, InterruptedException::class, TimeoutException::class)
        private suspend fun getM11Page(
            session: ItvSession, parentObject: M11ParentObject,
            filterRestricted: Boolean, page: Int, pageSize: Int
        ): List<CommonInfo> {
            val postfix = session.edgeManager!!.getPagingPostfixWithParams(
                page,
                filterRestricted,
                pageSize,
                true,
                false,
                false,
                null,
                null
            )
            postfix.putAll(parentObject.input)

            val responseData = session.edgeManager!!
                .suspendRequestCollection<Any?>(
                    "config-ui",
                    parentObject.dataSourceType,
                    postfix
                )
            val jsonArray = ItvEdgeManager.parseList(ItvEdgeManager.convertToJsonObject(responseData))

            if (VodStorefrontManager.isSmartHighlightParentObject(parentObject)) {
                return ItvList<ItvSmartHighlightObject>().parseFromJSONArray(
                    jsonArray,
                    ItvSmartHighlightObject::class.java
                )
            }

            val result = ItvList<CommonInfo>().parseFromJSONArray(jsonArray)

            if (VodStorefrontManager.isBannerStripe(parentObject) && result.isNotEmpty()) {
                val bannerStripe = (parentObject as Stripe.Holder).stripe
                val bannerStripeStyle = bannerStripe.style
                val size = LayoutUtils.getScreenWidth()
                val imagePromise = ImagePromise.forAssociatedAsset(
                    result[0],
                    size,
                    size,
                    bannerStripeStyle.imageTagsMandatory,
                    bannerStripeStyle.imageTagsOptional
                )
                // wait for the banner image of the first item
                SyncAdapter.suspendValueForPromise(imagePromise)
            }

            return result
        }

        /**
         * Keeps only the smart highlights that start after smart highlights were enabled.
         */
        private fun filterSmartHighlight(initialList: List<CommonInfo>): List<CommonInfo> {
            val session = ItvSession.getInstance()
            // When this resource flag is set, the timestamp filter is skipped and every item is
            // kept.
            val value = session.context.resources.getBoolean(R.bool.disable_smart_highlights_time_stamp)
            if (value) {
                return initialList
            }
            val filteredList = ArrayList<CommonInfo>()

            // smart highlight enabled timestamp
            val smartHighlightEnabledTimestamp = session.smartHighlightEnabledTimestamp

            for (itvObject in initialList) {
                // This cast assumes every item in the list is a smart highlight object; any other
                // type throws ClassCastException.
                val smartHighlightObject = itvObject as ItvSmartHighlightObject
                // Only highlights that start strictly after the enable time are kept.
                if (smartHighlightObject.startDateTime > smartHighlightEnabledTimestamp) {
                    filteredList.add(smartHighlightObject)
                }
            }
            return filteredList
        }

        /** @return a page factory which provides no content. */
        fun <T> emptyPageFactory(): PageFactory<List<T>> {
            return object : PageFactory<List<T>> {
                override fun getState(lastRequestedTime: Long): Any? {
                    // The state is constant, so the empty pager is never invalidated by a state
                    // change.
                    return true
                }

                override fun getPage(
                    page: Int,
                    pageSize: Int,
                    currentContent: List<T>?,
                    skippedItemsCount: AtomicInteger
                ): List<T> {
                    return emptyList()
                }

                override fun accumulate(pageData: List<T>, collected: List<T>): List<T> {
                    return collected
                }

                override fun size(data: List<T>): Int {
                    return 0
                }
            }
        }
    }
}
