/*
 * Loads record chunks page by page from the backoffice "rs" endpoint for one collection and parses
 * them into the configured chunk class for a PagerPromise. getState hands the pager a timestamp
 * that is renewed whenever the parent reports it has expired for the requested time. Pages are
 * concatenated in arrival order. Each content update stamps the parent's update time and notifies
 * the manager's listeners.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.PastRecordChunk
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunk
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunkParent
import com.vallenex.android.utils.ItvLog
import java.util.concurrent.atomic.AtomicInteger

/**
 * A Promise page factory for record chunks.
 *
 * Used for future recording records and past recorded content.
 *
 * @property session The iTV Session.
 * @property parent The parent record chunk parent item.
 * @property collection The backoffice collection.
 * @property clazz The class of the record chunks.
 * @property manager The parent recordings data manager.
 */
internal class RecordChunkPromiseFactory(session: ItvSession,
                                         private val parent: RecordChunkParent,
                                         private val collection: String,
                                         private val clazz: Class<out RecordChunk>,
                                         private val manager: RecordingsDataManager_v3) : PagerPromise.SuspendPageFactory<Array<RecordChunk>>(session, parent) {
    /**
     * Timestamp handed out as pager state. It stays null until the parent first reports expiry and
     * otherwise keeps its previous value between calls.
     */
    private var mState: Long? = null

    override fun getState(lastRequestedTime: Long): Any? {
        if (parent.isExpired(lastRequestedTime)) {
            mState = System.currentTimeMillis()
        }

        return mState
    }

    override suspend fun suspendGetPage(page: Int, pageSize: Int, currentContent: Array<RecordChunk>?, skippedItemsCount: AtomicInteger): Array<RecordChunk> {
        // Throws if the session has no edge manager.
        val edgeManager = session.edgeManager!!
        val content = edgeManager.suspendRequestM11Array(
                "rs",
                collection,
                edgeManager.getPagingPostfixWithParams(page, false, pageSize)
        )

        // Parsed items keep the server's order; the apply block only logs and leaves the array
        // unchanged.
        return ItvJSONParser.parseFromArray(content, clazz).toTypedArray()
                .apply {
                    if (LOCAL_DEBUG && isNotEmpty()) {
                        val sb = StringBuilder()
                        val channelId = debugChannel
                        for (item: RecordChunk in this) {
                            // An empty debugChannel logs every chunk; otherwise only chunks whose
                            // channelId matches it are listed.
                            if (channelId.isEmpty() || item.channelId == channelId) {
                                sb.append(item.channelId).append(" ").append(RecordingsDataManager_v3.toTime(item.startTime)).append(", ")
                            }
                        }

                        // The past or future label depends only on the first item's type, since a
                        // whole page is parsed into a single class.
                        if (this[0] is PastRecordChunk) {
                            ItvLog.d(RecordingsDataManager_v3.TAG, "  suspendGetPage past RecordChunks: %d, -> %s", size, sb.toString())
                        } else {
                            ItvLog.d(RecordingsDataManager_v3.TAG, "  suspendGetPage future RecordChunks: %d, -> %s", size, sb.toString())
                        }
                    }
                }
    }

    override fun accumulate(pageData: Array<RecordChunk>, collected: Array<RecordChunk>): Array<RecordChunk> {
        // The new page is appended after the collected items, so 20 collected plus a 10-item page
        // gives 30 in page order.
        return collected + pageData
    }

    override fun size(data: Array<RecordChunk>): Int {
        return data.size
    }

    override fun contentUpdated(content: Array<RecordChunk>?, pagerPromise: PagerPromise<out Array<RecordChunk>>) {
        // The current time is recorded as the parent's update time first, and the manager's
        // listeners are notified after that.
        parent.updateTime = System.currentTimeMillis()
        manager.notifyListenersForUpdate()
        // Only the manager's future record chunk pager reports hits, using the full content size,
        // and its content is asserted non-null here.
        if (pagerPromise === manager.mFutureRecordChunks.mPagingPromise) {
            val itemsHit = content!!.size
            pagerPromise.itemHit(itemsHit)
            if (LOCAL_DEBUG) {
                ItvLog.d(RecordingsDataManager_v3.TAG, " * contentUpdated: " + content.size)
            }
        }
    }
}
