/*
 * Loads one page of schedules for a pager. It builds paging parameters through the session's edge
 * manager, then merges them with the parent object's type and URI into a query postfix. It then
 * fetches the content at that URI and parses the returned JSON array into ScheduleBrowse items.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ItvList
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.interfaces.CommonInfo

import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray

class AllSchedulesPageFactory(preset: AllSchedulesPreset, session: ItvSession)
    : PagerPromise.CategoryPageFactory(session, preset) {

    override suspend fun suspendGetPage(
        page: Int,
        pageSize: Int,
        currentContent: List<CommonInfo>?,
        skippedItemsCount: AtomicInteger
    ): List<CommonInfo> {
        // The cast throws ClassCastException if the pager's parent is not an ItvParentObject.
        val parent = parentObject as ItvParentObject
        // Only page, filterRestricted and pageSize vary between calls; the remaining arguments are
        // fixed.
        val pageOptions = session.edgeManager!!.getPagingPostfixWithParams(
            page, filterRestricted, pageSize, true, false, false, null, null
        )
        val edgeManager = session.edgeManager!!
        val uri = parent.uri
        val postfix = ItvEdgeManager.getParamsForType(parent.type, parent.uri, pageOptions)
        val data = edgeManager.suspendListByUrlContent(uri, postfix)
        return ItvList<CommonInfo>().parseFromJSONArray(data, ScheduleBrowse::class.java)
    }
}
