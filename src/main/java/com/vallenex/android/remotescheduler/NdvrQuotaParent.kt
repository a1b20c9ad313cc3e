/*
 * Exposes the recording storage quota as a pager-backed parent object. On its first page, the page
 * factory fetches the quota from the session's recordings_v3, stores it in quotaPair, and returns
 * this parent as the page's only item unless the first value is negative.
 */
package com.vallenex.android.remotescheduler

import androidx.core.util.Pair
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo
import java.util.concurrent.atomic.AtomicInteger

class NdvrQuotaParent : ItvParentObject() {

    /**
     * Stays null until a first page has loaded and is set only by the page factory.
     */
    var quotaPair: Pair<Long, Long>? = null
        private set

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun makePagerFactory(): PagerPromise.PageFactory<List<CommonInfo>> {
        return object : PagerPromise.SuspendPageFactory<List<CommonInfo>>(ItvSession.instance, this) {
            override suspend fun suspendGetPage(
                page: Int,
                pageSize: Int,
                currentContent: List<CommonInfo>?,
                skippedItemsCount: AtomicInteger
            ): List<CommonInfo> {
                // The quota is delivered as a single page holding this parent only
                if (page > 1) return emptyList()
                // Overwritten on every first-page load.
                quotaPair = session.recordings_v3!!.getQuota()
                // A negative first value means no item, so a quota of (-1, 500) gives an empty
                // page.
                return if (quotaPair!!.first < 0) emptyList() else listOf<CommonInfo>(this@NdvrQuotaParent)
            }

            override fun size(data: List<CommonInfo>): Int {
                return data.size
            }

            /**
             * The new page is not appended and the collected list is returned unchanged.
             */
            override fun accumulate(pageData: List<CommonInfo>, collected: List<CommonInfo>): List<CommonInfo> {
                return collected
            }
        }
    }

    override fun showContentInRecommendations(): Boolean {
        return false
    }

    companion object {
        private const val TAG = "NdvrQuotaParent"
    }
}
