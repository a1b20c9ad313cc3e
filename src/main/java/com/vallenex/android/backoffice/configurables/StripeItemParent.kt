/*
 * Groups parsed stripe items under a localized title and pages them for display. The parent owns
 * the item list. Its pager factory slices that list per page and awaits each item's target
 * promise, keeping only items whose target resolves. Invalidating the parent clears every item's
 * cached target, so the next load resolves them again.
 */
package com.vallenex.android.backoffice.configurables

import androidx.collection.ArrayMap
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.UIUtils
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SyncAdapter
import java.util.concurrent.atomic.AtomicInteger

class StripeItemParent(private val titles: ArrayMap<String, String>, val items: List<StripeItem>, newSession: ItvSession) : ItvParentObject() {
    /**
     * Read once from the session at construction, so later changes to that session setting are not
     * seen.
     */
    val showAdultContent = newSession.isAdultChannelsAllowed

    override fun getTitle(): String = UIUtils.getStringForCurrentLocale(titles)

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = StripeItemPageFactory(this, ItvSession.getInstance())

    fun createPagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> = makePagerFactory()

    /**
     * Calls promiseTarget first, which drops a failure, then forgets all results. Throws if any
     * item has no promise.
     */
    override fun invalidateChildren() {
        super.invalidateChildren()
        items.forEach {
            val promise = it.promiseTarget()
            promise.forgetResult(Promise.Amnesia.FULL)
        }
    }

    override fun showContentInRecommendations(): Boolean = false;

    public override fun clone() = super.clone()

    companion object {
        private const val TAG = "StripeItemParent"
    }
}

/**
 * Pages the items of a mixed stripe in their configured order. An item is shown once its target
 * resolves; an item whose target fails (an unknown app, a missing stripe) is skipped for now and
 * tried again on the next load.
 */
class StripeItemPageFactory(private val parent: StripeItemParent, session: ItvSession) :
    PagerPromise.SuspendPageFactory<List<CommonInfo>>(session, parent) {

    override suspend fun suspendGetPage(
        page: Int,
        pageSize: Int,
        currentContent: List<CommonInfo>?,
        skippedItemsCount: AtomicInteger
    ): List<CommonInfo> {
        // Example: page 2 with pageSize 10 takes items 20 to 29, and a page past the end is empty.
        val pageItems = parent.items.drop(page * pageSize).take(pageSize)
        // Awaits targets one after another; any exception drops that item from this page.
        val resolved = pageItems.filter { item ->
            try {
                SyncAdapter.suspendValueForPromise(item.promiseTarget())
                true
            } catch (e: Exception) {
                false
            }
        }
        // Counts only this page's dropped items, not a running total.
        skippedItemsCount.set(pageItems.size - resolved.size)
        return resolved
    }

    override fun accumulate(pageData: List<CommonInfo>, collected: List<CommonInfo>): List<CommonInfo> = collected + pageData

    override fun size(data: List<CommonInfo>): Int = data.size
}
