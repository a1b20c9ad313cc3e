package com.vallenex.android.remotescheduler

import android.text.TextUtils
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.R
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.backoffice.tv.EpgPage
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow

class RecordingsDataManager_v3(
    itvSession: ItvSession?,
    private val mSessionDataManager: SessionDataManager,
    edgeManager: ItvEdgeManager?,
    private val mEpg: EpgDataManager?
) : AbsDataManager(itvSession!!, edgeManager!!) {

    abstract class RecordingsDataListener {
        var debugTag: String? = null

        abstract fun onUpdate()

        companion object {
            val TAG: String = RecordingsDataListener::class.java.simpleName
        }
    }

    private var markRecordingsJob: Job? = null

    private val markRecordingCommands = MutableSharedFlow<EpgPage>()

    private val chunkStore = ChunkStore()

    /** List of registered listeners. May contain destroyed objects. */
    private val listeners: MutableList<WeakReference<RecordingsDataListener?>> =
        Collections.synchronizedList<WeakReference<RecordingsDataListener?>>(ArrayList<WeakReference<RecordingsDataListener?>>())

    val quotaParent = NdvrQuotaParent()

    /** Category of all recordings. */
    val allRecordingsCategory: ItvParentObject = makeCategory(
        "collection://recordings.allRecordings",
        R.string.default_ui_lbl_search_rec_stripe_name
    )

    /** Category of single recordings. */
    val singleRecordingsCategory: ItvParentObject = makeCategory(
        "collection://recordings.singleRecordings",
        R.string.rec_lbl_singles_stripe_title_default_page
    )

    /** Category of season recordings. */
    val seasonRecordingsCategory: ItvParentObject = makeCategory(
        "collection://recordings.seasonRecordings",
        R.string.rec_lbl_series_stripe_title_default_page
    )

    /** Parent of the past record chunks. */
    private val mPastRecordChunks =
        RecordChunkParent("listRecordings", PastRecordChunk::class.java).apply {
            pagingPromise.setTag(TAG + ".pastRecordChunks")
            // Normalization is off so pages keep the server's boundaries; past chunks load in
            // pages of 1000.
            pagingPromise.allowPageNormalization = false
            pagingPromise.pageSize = 1000
        }

    val mFutureRecordChunks: RecordChunkParent =
        RecordChunkParent("listTasks", RecordChunk::class.java).apply {
            pagingPromise.setTag(TAG + ".futureRecordChunks")
            pagingPromise.allowPageNormalization = false
            // Future tasks page at 250, smaller than the 1000 used for past chunks and schedules.
            pagingPromise.pageSize = 250
        }

    val allSchedulesCategory: ItvParentObject = ScheduledRecordingsCategory(R.string.rec_lbl_scheduled_recordings_title).apply {
            pagingPromise.setPageSize(1000)
            pagingPromise.setTag(TAG + ".allSchedules")
        }

    val rsSchedules: ItvParentObject = RsSchedulesCategory(this).apply {
        pagingPromise.setPageSize(1000)
        pagingPromise.setTag(TAG + ".rsSchedules")
    }

    /**
     * The all-recordings category is left out of the list; quota comes first.
     */
    fun getCategoriesList(): List<ItvParentObject> {
        val list: MutableList<ItvParentObject> = ArrayList()
        list.add(quotaParent)
        list.add(singleRecordingsCategory)
        list.add(seasonRecordingsCategory)
        list.add(allSchedulesCategory)
        return list
    }

    override fun invalidateCache() {
        ItvLog.d(TAG, "invalidateCache")

        // Recordings are invalidated before schedules; both groups are cleared on a full cache
        // reset.
        invalidateRecordings()
        invalidateSchedules()
    }

    fun invalidateRecordings() {
        invalidateChildren(allRecordingsCategory)
        invalidateChildren(singleRecordingsCategory)
        invalidateChildren(seasonRecordingsCategory)
        // Past chunks are cleared along with the categories so category views are rebuilt from
        // fresh data.
        invalidateChildren(mPastRecordChunks)
        invalidateChildren(quotaParent)
    }

    fun invalidateSchedules() {
        invalidateChildren(allSchedulesCategory)
        // Future chunks back the schedule views, so they are cleared together with the schedule
        // categories.
        invalidateChildren(mFutureRecordChunks)
        invalidateChildren(rsSchedules)
    }

    fun invalidateRecordedAssets() {
        // Clears only past chunks, leaving the category caches and quota as they are.
        invalidateChildren(mPastRecordChunks)
    }

    private fun getRecordings(info: CommonInfo): Promise<List<SingleRecording>> {
        val startTime = getStartTime(info)
        val programId = getProgramId(info)
        val seriesId = getSeriesId(info)
        // With neither a program id nor a series id there is nothing to match, so the paged list
        // is not fetched.
        if (TextUtils.isEmpty(programId) && TextUtils.isEmpty(seriesId)) {
            return Promise.forValue<List<SingleRecording>>(emptyList<SingleRecording>())
        } else {
            // Keep the recordings that match the given program, series or start time.
            val e = allRecordingsCategory.pagingPromise
                .then(edgeManager.getBus().cpu, Functions.F1 { given: List<*>? ->
                    Functions.filter(
                        Functions.F1 { rec: SingleRecording ->
                            if (ItvEdgeManager.isM11()) {
                                // On M11 a season recording matches only by non-empty series id;
                                // program id is not consulted.
                                if (rec is SeasonRecording) {
                                    return@F1 !TextUtils.isEmpty(seriesId) && seriesId == rec.getSeriesId()
                                } else {
                                    // Other recordings on M11 match only by exact start time, so a
                                    // zero start time matches nothing.
                                    return@F1 startTime > 0 && startTime == rec.getStartDateTime()
                                }
                            } else {
                                // Off M11 a zero start time means no time filter, and season
                                // recordings skip the time check entirely.
                                val ok_channel = startTime == 0L || startTime == rec.getStartDateTime() || rec is SeasonRecording
                                return@F1 ok_channel &&
                                        ((!TextUtils.isEmpty(seriesId) && seriesId == rec.getSeriesId()) || (!TextUtils.isEmpty(programId) && programId == rec.getProgramId()))
                            }
                        }, given as List<SingleRecording>)
                })
            return e
        }
    }

    private fun promiseRecordingSchedule(info: CommonInfo): Promise<RsSchedule?> {
        // The schedule lookup runs on the network executor and its result, possibly null, is
        // wrapped as a promise.
        return edgeManager.getNetwork().makePromise(SuspendCallable.create {
            Promise.forValue<RsSchedule?>(
                getRecordingSchedule(info)
            )
        })
    }

    private fun promiseEnableTask(isEnabled: Boolean, task: RecordChunk, forceEnable: Boolean): Promise<String?> {
        val promise = edgeManager.getNetwork().makePromise(SuspendCallable.create { Promise.forValue<String?>(setTaskEnabled(isEnabled, task)) })
        // Only enabling a task can consume quota, so disabling or a forced enable skips the quota
        // check.
        if (isEnabled && !forceEnable) {
            return ensureQuota<String?>(promise)
        } else {
            return promise
        }
    }

    fun promiseProtectRecording(isEnabled: Boolean, task: RecordChunk): Promise<Void?> {
        val promise = edgeManager.getNetwork().makePromise(SuspendCallable.create {
            // The result carries no value; completion alone signals the protection change was
            // made.
            setProtectRecording(isEnabled, task)
            Promise.VOID
        })
        return promise
    }

    /**
     * Records the program, or enables the given ongoing recording task instead.
     * @param program
     * @param ongoingRecTask
     * @return
     */
    fun promiseRecord(program: CommonInfo, ongoingRecTask: RecordChunk?): Promise<String?> {
        var promise: Promise<String?>
        if (ongoingRecTask == null) {
            // A fresh recording uses default parameters and always validates quota.
            promise = promiseRecord(program, RecordParameters(false), false)
            promise.setTag("promiseRecord")
        } else {
            // An existing ongoing task is re-enabled rather than recorded again, still subject to
            // quota.
            promise = promiseEnableTask(true, ongoingRecTask, false)
            promise.setTag("promiseEnableTask")
        }
        return promise
    }

    /**
     * Records the program with the given parameters.
     * @param program
     * @param params
     * @param forceRecord if true, do not validate quotas
     * @return
     */
    fun promiseRecord(
        program: CommonInfo, params: RecordParameters,
        forceRecord: Boolean
    ): Promise<String?> {
        val promise = edgeManager.getNetwork().makePromise(
            SuspendCallable.create { recordProgramPromise(params, this, program) })
        // Forced records bypass quota validation and go straight to the network promise.
        if (forceRecord) {
            return promise
        } else {
            return ensureQuota(promise)
        }
    }

    fun getPastRecordPager(): PagerPromise<Array<RecordChunk?>?> {
        return mPastRecordChunks.pagingPromise
    }

    private fun getFutureRecordPager(): PagerPromise<Array<RecordChunk?>?> {
        return mFutureRecordChunks.pagingPromise
    }

    companion object {
        private val TAG: String = "RecordingsDataManager_v3"

        private val MARK_RECORDINGS_HANDLER = MarkRecordingsHandler()

        private const val RS_SLEEP_TIMEOUT: Long = 1000

        private const val PAGE_CALL_TIMEOUT: Long = 4000

        /**
         * Locale.ROOT keeps the day-month time format independent of the device locale.
         */
        private val timeFormatter: SimpleDateFormat = SimpleDateFormat("dd-MM HH:mm", Locale.ROOT)
    }


}
