package com.vallenex.android.remotescheduler

import android.text.TextUtils
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvParentObject
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.tv.EpgPage
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.SuspendCallable
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Recordings data manager: handles marking programs for recording,
 * checking recording status and looking up past and scheduled recordings.
 */
class RecordingsDataManager_v3 : AbsDataManager() {

    companion object {
        private val TAG = RecordingsDataManager_v3::class.java.simpleName

        private val MARK_RECORDINGS_HANDLER = MarkRecordingsHandler()
    }

    private lateinit var rsSchedules: ItvParentObject

    // Mark for record related information
    private var markRecordingsJob: Job? = null
    private lateinit var markRecordingCommands: MutableSharedFlow<EpgPage>

    // Internal use for mark for record  caching storage
    private lateinit var chunkStore: ChunkStore

    /**
     * Starts a coroutine collecting mark for recording commands if not started and then
     * posts the page as a new command.
     *
     * @param epgPage
     */
    fun launchMarkForRecordings(epgPage: EpgPage) {
        // The collector job is created once and reused, so every later page goes to the same
        // collector; the check is not synchronized, so concurrent first calls could each start
        // one.
        if (markRecordingsJob == null) {
            markRecordingsJob = CoroutineScope(Dispatchers.Default).launch {
                markRecordingCommands.collect { page -> markForRecording(page) }
            }
        }
        // Emitting from a separate coroutine keeps this call non-blocking even if emit suspends
        // while the collector is still busy with an earlier page.
        CoroutineScope(Dispatchers.Default).launch {
            markRecordingCommands.emit(epgPage)
        }
    }

    /**
     * Marks the epg programs for recording if supported. This also handles the caching associated with updating the
     * storage details and the recorded program data. If the schedule data is expired and delaying is allowed, then a
     * delayed marking mechanism will be performed.
     *
     * @param data
     * @return This returns true if at least one program recording status changed.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    suspend fun markForRecording(data: EpgPage) = markForRecording(data, true)

    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    suspend fun markForRecording(data: EpgPage, allowDelay: Boolean): Boolean {
        if (LOCAL_DEBUG) {
            ItvLog.d(TAG, "    markForRecording 11")
        }

        var rsChanged = false

        // Handle possible scheduled recording update (results in async interface gathering all needed data)
        val rsSchedulesPager = rsSchedules.pagingPromise
        if (allowDelay && rsSchedulesPager.isExpired) {
            // An expired schedule pager defers the work to the shared handler and reports no
            // change now; passing allowDelay = false forces marking with whatever schedules
            // getSchedules returns.
            MARK_RECORDINGS_HANDLER.markForRecordingDelayed(this, data)
            return false
        } else {
            cancelDelayedMarkForRecording()
            var schedules: List<CommonInfo>? = null
            var rec: RecordChunk? = null
            for (channelPrograms in data.channels) {
                // Check to see if the NDVR is enabled for one of the channels and then if so, gather all the keys needed
                // off the list of channels.
                val channel = if (channelPrograms.isEmpty() ) null else (channelPrograms[0] as TvProgram).channel
                // The first program of a channel row stands for the whole row's channel; an empty
                // row yields null and is skipped.
                if (channel?.isNDVREnabled == true) {
                    // Schedules, the storage check and the lookup key are fetched at most once per
                    // page, and only if some channel is NDVR-enabled; pages without such channels
                    // make no backend calls.
                    if (rec == null) {
                        // Handle possible scheduled recording update (results in async interface gathering all needed data)
                        schedules = getSchedules(rsSchedulesPager)
                        // Handle possible update to storage details (results in sync interface gathering all needed data)
                        chunkStore.checkForUpdate()
                        // Reusable lookup key
                        rec = RecordChunk()
                    }
                    for (program in channelPrograms) {
                        // The same RecordChunk is overwritten for every program, so a lookup
                        // result must not be kept across iterations.
                        if (isRecordingStatusForProgramChanged(program as TvProgram, chunkStore.pastRecordings, schedules, rec)) {
                            rsChanged = true
                        }
                    }
                }
            }
        }

        if (LOCAL_DEBUG) {
            ItvLog.d(TAG, "    markForRecording 99")
        }

        return rsChanged
    }

    /**
     * Checks to see if the given schedule is a series. If it is, this will also check to see if the current schedule
     * has been excluded. M11 uses the excluded episodes.
     *
     * @param schedule
     * @param rec
     * @return true if the given schedule is a series schedule.
     */
    private fun isSeriesRecording(schedule: TvProgram, rec: RecordChunk?, schedules: List<CommonInfo>?, pastRecordings: Array<RecordChunk>?): Boolean {
        // Check if this is a series schedule
        val seriesId = getSeriesId(schedule)
        if (TextUtils.isEmpty(seriesId)) {
            return false
        }

        // A null rec means no task was found for this program; only on M11 is a matching series
        // schedule consulted, and the episode counts as series unless it is in that schedule's
        // excluded list.
        if (rec == null) {
            // No schedule... check to see if the episode is excluded
            if (ItvEdgeManager.isM11()) {
                // schedules is non-null here only because callers pass the list fetched once rec
                // has been created.
                for (sch in schedules!!) {
                    if (seriesId == getSeriesId(sch)) {
                        // The first schedule with the same series id decides; later matches are
                        // never checked.
                        return !(sch as ScheduleBrowse).excludedEpisodes.contains(schedule.contentId)
                    }
                }
            }
            // Not found
            return false
        }

        // Scheduled, check to see if the schedule itself is a series
        for (sch in schedules!!) {
            if (sch.contentId == rec.scheduleId) {
                if (!TextUtils.isEmpty((sch as RsSchedule).seriesId)) {
                    return true
                }
            }
        }
        // Past Recordings Update: No schedule in list, should mean it is a past schedule, and series if it has a task with a different start time
        for (chunk in pastRecordings!!) {
            // A past task sharing the schedule id but starting at another time means the schedule
            // produced several episodes, so it is treated as a series.
            if (rec.scheduleId == chunk.scheduleId && rec.startTime != chunk.startTime) {
                return true
            }
        }
        return false
    }

    /**
     * Updates the recording status of the program from the stored recordings. The rec load key gets the program
     * set as its schedule before the lookup.
     *
     * @param tvProgram The program that is expected to need to be scheduled.
     * @param recKey A reusable rec MetaData.
     * @return true if the program status changed.
     */
    private fun isRecordingStatusForProgramChanged(tvProgram: TvProgram, pastRecordings: Array<RecordChunk>?, schedules: List<CommonInfo>?, recKey: RecordChunk): Boolean {
        var rsChanged = false

        // Setup with the currently scheduled task (if available)
        val channel = tvProgram.channel
        if (channel?.isNDVREnabled == true) {
            // The key is given this program as its schedule before the lookup, since
            // getFutureOrPastChunk searches by that key.
            recKey.schedule = tvProgram
            val rec = chunkStore.getFutureOrPastChunk(recKey)

            val isSeries = isSeriesRecording(tvProgram, rec, schedules, pastRecordings)

            val expectedStatus = getRecordingTaskStatus(rec, isSeries)
            // Identity comparison: the status is reset and a change reported only when the current
            // value is not the same instance as the expected one.
            if (tvProgram.isScheduled !== expectedStatus) {
                ItvLog.d(TAG, "isRSFPC (status: %s) (isSeries: %s) (program: %s) (rec: %s)", expectedStatus, isSeries, tvProgram, rec)
                tvProgram.scheduleForRecording(expectedStatus)
                rsChanged = true
            }
        }

        return rsChanged
    }

    /**
     * Returns the past record for the given program.
     * @param info
     * @return null if the program has not started yet or there is no record
     */
    fun getRecordingAsset(info: CommonInfo?): Promise<RecordChunk?> {
        // Programs that have not started yet cannot have a past recording, so they resolve to null
        // without touching the store.
        if (info is TvProgram && info.startDateTime <= System.currentTimeMillis()) {
            return edgeManager.bus.cpu.makePromise(
                SuspendCallable.create {
                    // The storage check runs on the cpu executor before the lookup, so the past
                    // chunk comes from refreshed data when an update is due.
                    chunkStore.checkForUpdate()
                    val rec = RecordChunk()
                    rec.schedule = info
                    Promise.forValue(chunkStore.getPastChunk(rec))
                }
            )
        }
        return Promise.forValue(null)
    }

    /**
     * Returns the past recording task. If the task is not available, it returns null.
     *
     * @param taskId The task id of the recording.
     * @return The promise data representing the task to be resolved.
     */
    fun getRecordingAsset(taskId: String): Promise<PastRecordChunk?> {
        return pastRecordPager.then(edgeManager.bus.cpu) { recordings ->
            for (chunk in recordings!!) {
                // Every element of the past-record pager is cast to PastRecordChunk; any other
                // element type throws ClassCastException.
                chunk as PastRecordChunk
                if (chunk.taskId == taskId) {
                    return@then chunk
                }
            }
            // Resolves to null when no task id matches, including for an empty list.
            null
        }
    }


    /**
     * @param id The id of the recording.
     * @return The promise data representing the task to be resolved.
     */
    fun getRecordingAssetById(id: String): Promise<PastRecordChunk?> {
        return pastRecordPager.then(edgeManager.bus.cpu) { recordings ->
            for (chunk in recordings!!) {
                chunk as PastRecordChunk
                if (chunk.id == id) {
                    return@then chunk
                }
            }
            null
        }
    }

    /**
     * Gets the recording task of the schedule for the given program.
     *
     * @param info The program for the task
     * @return a promise of the schedule's task, or null if no schedule can be found.
     */
    fun getRecordingTask(info: CommonInfo): Promise<RecordChunk?> {
        // A missing schedule resolves to null rather than failing the promise.
        return promiseRecordingSchedule(info).then { obj: RsSchedule? -> obj?.rsTask }
    }

    /**
     * The rsm argument is ignored; resyncing only invalidates this manager's cache.
     */
    fun resync(rsm: RecordingsDataManager_v3) {
        invalidateCache()
    }

}
