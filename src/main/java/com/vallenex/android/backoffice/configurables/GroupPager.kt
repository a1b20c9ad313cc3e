package com.vallenex.android.backoffice.configurables

import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.vod.VodStorefrontManager
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Pipeline
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SyncAdapter
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Combinator/wrapper that puts together several Cacheable.Parent objects into one pager
 * that iterates over them to fetch their children.
 */
class GroupPager<T : Cacheable.Parent<List<*>>> private constructor(
        private val parentList: List<T> //The parents whose children are paged
) : Cacheable.Parent<List<T>> {

    /**
     * Built lazily because GroupFactory needs this instance as its parent.
     */
    private val promise: GroupPagerPromise<T> by lazy {
        val session = ItvSession.getInstance()
        @Suppress("UNCHECKED_CAST")
        GroupPagerPromise<T>(session, GroupFactory<T>(session, this) as PagerPromise.PageFactory<MutableList<T>>, this)
    }

    override fun isExpired(responseTime: Long): Boolean {
        // Expiry follows the first parent only; an empty list (a search that found nothing) never expires.
        return parentList.isNotEmpty() && parentList[0].isExpired(responseTime)
    }

    override fun invalidateChildren() {
        for (parent in parentList) {
            parent.invalidateChildren()
        }
    }

    override fun getPagingPromise(): PagerPromise<List<T>> {
        return promise
    }

    @Suppress("UNCHECKED_CAST")
    class GroupPagerPromise<T : Cacheable.Parent<List<*>>>(
            session: ItvSession,
            pageFactory: PagerPromise.PageFactory<MutableList<T>>,
            private val pager: GroupPager<T>
    ) : PagerPromise<List<T>>(session, pageFactory as PagerPromise.PageFactory<List<T>>), Cacheable.Parent<Any?> {

        private var userPageSize: Int = 1
        var isFilterEmptyEnabled = true

        override var pageSize: Int
            get() = super.pageSize
            set(pageSize) {
                super.pageSize = pageSize
                //Fetch the next page before the last remaining items are shown
                setMinRemainingItems(GROUP_PAGER_FIRST_MIN_REMAINING_ITEMS)
                userPageSize = pageSize
            }

        init {
            pageSize = DEFAULT_PAGE_SIZE
        }

        fun setPagerValues(pagerTimeout: Long, firstPageSize: Int) {
            // These are companion fields, so the values apply to every GroupPager, not only this
            // promise.
            groupPagerTimeout  = pagerTimeout
            groupPagerFirstPageSize = firstPageSize
        }

        @Synchronized
        override fun forgetResult(mode: Promise.Amnesia) {
            // Page size is updated before the reset so that the reloaded first page covers what
            // was visible.
            rememberPageSize()

            super.forgetResult(mode)
            //Propagate to children, too.
            for (p in pager.parentList) {
                p.pagingPromise.forgetResult(mode)
            }
        }

        override fun checkInvalidate(): Boolean {
            var isInvalid = super.checkInvalidate()
            val parents = pager.parentList

            var i = 0
            // Only children up to the highest hit index are checked. Later parents have not been
            // requested.
            while (i <= maxHitIndex && i < parents.size) {
                //Evaluate the child first, so that its check always runs.
                isInvalid = parents[i].pagingPromise.checkInvalidate() || isInvalid
                ++i
            }

            return isInvalid
        }

        override fun refresh(urgency: Pipeline.Priority): Promise<List<T>> {
            rememberPageSize()
            return super.refresh(urgency)
        }

        /**
         * Undo the enlarged size from rememberPageSize once paging starts over.
         */
        override fun resetPaging() {
            super.resetPaging()
            //Restore the page size set by the user.
            pageSize = userPageSize
        }

        override fun isExpired(responseTime: Long): Boolean {
            return pager.isExpired(responseTime)
        }

        override fun invalidateChildren() {
            pager.invalidateChildren()
        }

        override fun getPagingPromise(): PagerPromise<Any?> {
            return this as PagerPromise<Any?>
        }

        //When moving the highlight to last remaining item we can request the next page.
        override fun itemHit(index: Int, content: List<T>?) {
            //no hit
            if (index < 0)
                return

            // index should include items after hide
            var realIndex = -1
            if (content != null && content.size > index) {
                val parentAtDisplayedIndex = content[index]
                realIndex = pager.parentList.indexOf(parentAtDisplayedIndex)

                //If user hits the last visible element, then we need to increase the user index
                //So that more pages are fetched. We can mock that with the pager index.
                if (index == content.size - 1 && realIndex >= content.size - 1) {
                    // Pretend the hit sits just before the next page, so the base pager treats the
                    // next page as needed even though hidden stripes shrank the displayed list.
                    val nextPageStartingIndex = getFirstItemIndex(requestedPageNumber + 1)
                    realIndex = nextPageStartingIndex - 1
                }
            }

            ItvLog.d(TAG, String.format(Locale.ROOT,
                    "itemHit() (displayedIndex: %d) (realIndex: %d) (maxRequested: %d) (isEndPageReached: %s)",
                    index, realIndex, maxHitIndex, isEndPageFetched))

            // The base pager is given the full parent list and the larger of the two indices, so
            // hidden stripes still count toward paging.
            super.itemHit(Math.max(realIndex, index), pager.parentList)
        }

        override fun onFinish() {
            super.onFinish()
            // contains all the stripes which have been fetched so far;
            // a stripe that comes with 0 items and has reached its end page is hidden,
            // and so is a stripe whose fetch fails
            val resultList = content ?: return

            // Each stripe fetched so far is subscribed again. It is hidden when it arrives empty
            // at its end page, or when its fetch fails.
            for (parent in resultList) {
                (parent.pagingPromise as Promise<List<*>>).subscribe(object : Promise.AbstractCallback<List<*>>() {
                    override fun onArrival(value: List<*>?) {
                        //response contains data or end of page is not reached so don't hide it!
                        if (value!!.isEmpty() && parent.pagingPromise.isEndPageReached) {
                            hide(parent)
                        } else {
                            ItvLog.d(TAG, "Don't hide $parent")
                        }
                    }

                    override fun onError(cause: Exception) {
                        hide(parent)
                    }
                })
            }
        }

        override fun getFirstItemIndex(page: Int): Int {
            return GroupPager.getFirstItemIndex(page, pageSize)
        }

        override fun getPageSize(page: Int): Int {
            return GroupPager.getPageSize(page, pageSize)
        }

        /**
         * The page size grows to cover every index hit so far, so a refetch after forgetResult or
         * refresh reloads all stripes already shown in one page.
         */
        private fun rememberPageSize() {
            //Remember the last requested page size for the next page
            val hitSize = Math.max(maxHitIndex + 1, pageSize)
            pageSize = hitSize
        }

        internal fun hide(parent: T) {
            if (!isFilterEmptyEnabled) {
                return
            }

            // Favorite stripes stay visible when the session asks to show an empty watch list
            // stripe.
            if (parent is Stripe && VodStorefrontManager.isFavoriteStripe(parent.category)
                    && session.showEmptyWatchListStripe) {
                return
            }

            // Content is copied before removal because the current result list is not edited in
            // place.
            val list = content ?: return // list is immutable
            val result = list.toMutableList()

            val index = result.indexOf(parent)
            ItvLog.d(TAG, String.format(Locale.ROOT, "hide (index: %d) (maxHitIndex: %d) (%s)",
                    index, maxHitIndex, parent))
            if (index != -1) {
                result.removeAt(index)

                // If the removed stripe sat right after the highest hit index, hit that slot again
                // so the next page can still be triggered now that the list is shorter.
                if (index - 1 == maxHitIndex) {
                    itemHit(index)
                }

                sendResult(Present(result)) //notify list of update
            }
        }

        override fun isEndOfPageReached(valueSize: Int, pageSize: Int, pageNum: Int): Boolean {
            ItvLog.d(TAG, "isEndOfPageReached() called with: valueSize = [$valueSize], pageSize = [$pageSize], pageNum = [$pageNum]")
            // The end is reached once the next page would start past the last parent, whatever the
            // size of this page.
            val firstItemIndex = getFirstItemIndex(pageNum + 1)
            return firstItemIndex >= pager.parentList.size
        }

        companion object {
            private const val DEFAULT_PAGE_SIZE = 1
        }
    }

    private class GroupFactory<T : Cacheable.Parent<List<*>>>(
        session: ItvSession,
        parent: Cacheable.Parent<*>
    ) : PagerPromise.SuspendPageFactory<List<T>>(session, parent) {

        @Throws(Exception::class)
        override suspend fun suspendGetPage(page: Int, pageSize: Int, currentContent: List<T>?, skippedItemsCount: AtomicInteger): List<T> {
            val index = GroupPager.getFirstItemIndex(page, pageSize)

            @Suppress("UNCHECKED_CAST")
            val containerParent = parentObject as GroupPager<T>

            val upperBound = Math.min(index + pageSize, containerParent.parentList.size)
            val dependencies = ArrayList<Promise<List<*>>>(upperBound)

            //Collect the futures as promise objects into our grouper promise, also ensuring loading priority.
            for (i in index until upperBound) {
                dependencies.add(containerParent.parentList[i].pagingPromise as Promise<List<*>>)
            }

            //Spawn a promise group that keeps only the stripes which should not be filtered.
            val filterEmptyResult = PromiseGroup<MutableList<T>, List<*>>({ futures ->
                val notFilteredNotEmpty = ArrayList<T>()

                for (j in futures.indices) {
                    // futures[j] lines up with parentList[index + j], because dependencies were
                    // added in that order from index.
                    val stripe = containerParent.parentList[index + j]

                    // The cast means every parent in the list must be a Stripe, or this throws.
                    if (!shouldFilter(stripe as Stripe, futures[j])) {
                        notFilteredNotEmpty.add(stripe)
                    }
                }

                // A page whose stripes are all filtered would show nothing, so hit its last index
                // to make the pager ask for the following page.
                if (notFilteredNotEmpty.isEmpty()) {
                    //First call the service on the last item, so that we fetch the next page
                    containerParent.promise.itemHit(upperBound - 1)
                }

                Present<MutableList<T>>(notFilteredNotEmpty)
            }, dependencies)

            val pageStripes = containerParent.parentList.subList(index, upperBound)
            return waitResult(3, containerParent.parentList, page, filterEmptyResult, pageStripes, groupPagerTimeout)
        }

        private fun shouldFilter(stripe: Stripe, stripePage: Future<List<*>>?): Boolean {
            @Suppress("UNCHECKED_CAST")
            val containerParent = parentObject as GroupPager<T>

            var shouldFilter = containerParent.promise.isFilterEmptyEnabled

            if (VodStorefrontManager.isFavoriteStripe(stripe.category)) {
                shouldFilter = !session.showEmptyWatchListStripe
            }

            // A null future leaves nothing to inspect, so the flag decides.
            if (!shouldFilter || stripePage == null) {
                return shouldFilter
            }

            //Detect if the stripe fetch was not an exception and
            //try to check if the returned value is empty or not.

            try {
                val result = stripePage.get()!!
                // A stripe is kept if it has items or may still get more pages. Only an empty
                // result at its end page is filtered.
                if (!result.isEmpty() || !stripe.pagingPromise.isEndPageReached) {
                    shouldFilter = false
                }
            } catch (ignore: Exception) {
                //Ignore, the current value remains
            }

            return shouldFilter
        }

        private suspend fun waitResult(
            remainingTries: Int,
            allStripes: List<T>,
            pageIndex: Int,
            filterEmpty: PromiseGroup<MutableList<T>, List<*>>,
            pageStripes: List<T>,
            timeout: Long): List<T> {

            try {
                // The timeout is in milliseconds, taken from groupPagerTimeout on the first try
                // and 1000 on retries.
                return SyncAdapter.suspendValueForPromise(filterEmpty, timeout, TimeUnit.MILLISECONDS)!!
            } catch (e: TimeoutException) {}

            // A timeout on the first page leads to up to three more waits of 1000 ms while earlier
            // stripes are still loading. Otherwise the page stripes are returned unfiltered and
            // hidden later by onFinish.
            return if (remainingTries > 0 && !isFirstStripeReady(allStripes, pageStripes, pageIndex)) {
                waitResult(remainingTries - 1, allStripes, pageIndex, filterEmpty, pageStripes, 1000)
            } else {
                ArrayList(pageStripes)
            }
        }

        /**
         * Checks whether all stripes before the first not filtered stripe of the page have finished.
         *
         * When deciding if a stripe should be visible we need to know if the content is empty.
         */
        private fun isFirstStripeReady(allStripes: List<T>, pageStripes: List<T>, pageIndex: Int): Boolean {
            // Only page 0 waits on earlier stripes. Later pages count as ready at once.
            if (pageIndex > 0) {
                return true
            }

            val notFiltered = ArrayList<T>()
            for (parent in pageStripes) {
                val stripe = parent as Stripe
                val future = stripe.pagingPromise.future
                val filtered = shouldFilter(stripe, future)
                // A stripe still loading may yet turn out visible, so the page is not ready.
                if (future == null && filtered) {
                    return false
                }
                if (!filtered) {
                    notFiltered.add(parent)
                    break
                }
            }

            if (notFiltered.isEmpty()) {
                return true
            }

            // Every stripe before the first visible one in the full list must be finished, or it
            // could still turn out visible and change the order on screen.
            val firstNotFilteredIndex = allStripes.indexOf(notFiltered[0])
            for (i in 0 until firstNotFilteredIndex) {
                val futureStripe = allStripes[i]
                if (!futureStripe.pagingPromise.isFinished) {
                    return false
                }
            }

            return true
        }

        /**
         * Pages are appended in order. A new list is made, and collected is not changed.
         */
        override fun accumulate(pageData: List<T>, collected: List<T>): List<T> {
            //Accumulate the partial results.
            return collected + pageData
        }

        override fun size(data: List<T>): Int {
            return data.size
        }

    }

    companion object {

        private const val TAG = "GroupPager"

        val GROUP_PAGER_DEFAULT_TIMEOUT: Long = TimeUnit.SECONDS.toMillis(2)
        val GROUP_PAGER_DEFAULT_FIRST_PAGE_SIZE = 4
        val GROUP_PAGER_SEARCH_PAGE_TIMEOUT: Long = TimeUnit.SECONDS.toMillis(5)
        private const val GROUP_PAGER_FIRST_MIN_REMAINING_ITEMS = 2

        /**
         * Decrease this value, to allow quicker detection of loaded but empty stripes.
         */
        private var groupPagerTimeout = GROUP_PAGER_DEFAULT_TIMEOUT

        private var groupPagerFirstPageSize = GROUP_PAGER_DEFAULT_FIRST_PAGE_SIZE

        @JvmStatic
        fun <T : Cacheable.Parent<List<*>>> makePromise(parentList: List<T>): GroupPagerPromise<T> {
            @Suppress("UNCHECKED_CAST")
            val result = GroupPager(parentList).pagingPromise as GroupPagerPromise<T>

            //Mark the promises with an easily identifiable string
            result.tag = "GroupPagerPromise." + result.hashCode()

            return result
        }

        /**
         * Page 0 starts at 0 and page n (n >= 1) starts at firstPageSize + (n-1) * pageSize.
         * Example: group first size 4, page size 3: page 0 -> 0, page 1 -> 4, page 2 -> 7.
         */
        private fun getFirstItemIndex(pageNumber: Int, pageSize: Int): Int {
            val firstPageSize = getPageSize(0, pageSize)
            val pageSizeForPage = if (pageNumber == 0) firstPageSize else pageSize
            return firstPageSize + (pageNumber-1) * pageSizeForPage
        }

        /**
         * Page 0 is never smaller than groupPagerFirstPageSize, so the first request covers
         * several stripes even when the page size is 1.
         */
        private fun getPageSize(pageNumber: Int, pageSize: Int): Int {
            return if (pageNumber == 0)
                Math.max(groupPagerFirstPageSize, pageSize)
            else
                pageSize
        }
    }
}
