/*
 * Loads pages of remote schedules through the "rs"/"listSchedules" array request, using the edge
 * manager's paging postfix. Results are parsed into RsSchedule items. Whenever the pager's content
 * changes, listeners of the RecordingsDataManager_v3 passed in by ListSchedulesPreset are
 * notified.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ItvList
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.interfaces.CommonInfo

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray

class ListSchedulesPageFactory(preset: ListSchedulesPreset,
                               private val manager: RecordingsDataManager_v3,
                               session: ItvSession
)
    : PagerPromise.CategoryPageFactory(session, preset) {

    override suspend fun suspendGetPage(
        page: Int,
        pageSize: Int,
        currentContent: List<CommonInfo>?,
        skippedItemsCount: AtomicInteger
    ): List<CommonInfo> {
        val edgeManager = session.edgeManager!!
        // Passes false as the filter flag, so this request applies no restricted-content
        // filtering.
        val nest = edgeManager.getPagingPostfixWithParams(page, false, pageSize)
        val data = edgeManager.suspendRequestM11Array("rs", "listSchedules", nest)
        // Passes NO_IGNORE_TYPES instead of relying on the parser's default type filtering.
        return ItvList<CommonInfo>().parseFromJSONArray(
            data, RsSchedule::class.java, ItvList.NO_IGNORE_TYPES
        )
    }

    /**
     * Called after [content] was updated on [ItvParentObject]
     *
     * @param content Updated content
     */
    override fun contentUpdated(
        content: List<CommonInfo>?,
        pagerPromise: PagerPromise<out List<CommonInfo>>
    ) {
        // Lets views watching the manager refresh after the pager stores a new page.
        manager.notifyListenersForUpdate()
    }
}
