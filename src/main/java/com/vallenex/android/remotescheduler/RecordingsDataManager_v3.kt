package com.vallenex.android.remotescheduler

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import androidx.core.util.Pair
import com.vallenex.android.AbsDataManager
import com.vallenex.android.BaseResponseDataMapper
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvPresetObject
import com.vallenex.android.ItvSession
import com.vallenex.android.ManagerHolder
import com.vallenex.android.PagerPromise
import com.vallenex.android.R
import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.backoffice.tv.EpgPage
import com.vallenex.android.backoffice.tv.ItvSeriesObject
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.constants.ScheduleStatus
import com.vallenex.android.constants.Task
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Episodic
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.PlayableUnit
import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.interfaces.TvAsset
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.interfaces.VideoDetails
import com.vallenex.android.interfaces.impl.PlayableImpl
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.throwables.InsufficientQuotaException
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.HopelessFuture
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter
import com.vallenex.m11.client.sdk.Serializer
import com.vallenex.android.remotescheduler.promiseDeleteRecording as routedDeleteRecording
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Both itvSession and edgeManager are forced non-null with !! before the base constructor runs, so
 * passing null for either throws at construction. mEpg may be null, in which case get() leaves
 * program channels unset.
 */
class RecordingsDataManager_v3(
    itvSession: ItvSession?,
    private val mSessionDataManager: SessionDataManager,
    edgeManager: ItvEdgeManager?,
    private val mEpg: EpgDataManager?
) : AbsDataManager(itvSession!!, edgeManager!!) {

    /**
     * Observer told about changes by notifyListenersForUpdate. The manager keeps only a weak
     * reference, so the registering code must hold its own strong reference or the listener
     * silently stops being called. debugTag only labels log lines.
     */
    abstract class RecordingsDataListener {
        var debugTag: String? = null

        abstract fun onUpdate()

        companion object {
            val TAG: String = RecordingsDataListener::class.java.simpleName
        }
    }

    /**
     * Collector coroutine started lazily by launchMarkForRecordings and cancelled by destroy; null
     * means no collector is running and the next launch starts one.
     */
    private var markRecordingsJob: Job? = null

    /**
     * Carries EPG pages from launchMarkForRecordings to the collector. It is created without
     * replay or buffer, so a page reaches only collectors already subscribed when it is emitted.
     */
    private val markRecordingCommands = MutableSharedFlow<EpgPage>()

    /**
     * Lookup maps of past and future record chunks shared by markForRecording and
     * getRecordingAsset, refreshed through checkForUpdate before each use.
     */
    private val chunkStore = ChunkStore()

    /** List of registered listeners. May contain destroyed objects. */
    private val listeners: MutableList<WeakReference<RecordingsDataListener>> =
        Collections.synchronizedList<WeakReference<RecordingsDataListener>>(ArrayList<WeakReference<RecordingsDataListener>>())

    /**
     * Quota category, listed first by getCategoriesList and invalidated together with the
     * recordings, since recordings are what consume quota.
     */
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
            // Past recordings come from the "listRecordings" collection and are parsed as
            // PastRecordChunk; page normalization is off and a page holds up to 1000 chunks.
            pagingPromise.tag = TAG + ".pastRecordChunks"
            pagingPromise.setAllowPageNormalization(false)
            pagingPromise.pageSize = 1000
        }

    /**
     * Future recording tasks come from the "listTasks" collection and are parsed as plain
     * RecordChunk, with pages of up to 250.
     */
    val mFutureRecordChunks: RecordChunkParent =
        RecordChunkParent("listTasks", RecordChunk::class.java).apply {
            pagingPromise.tag = TAG + ".futureRecordChunks"
            pagingPromise.setAllowPageNormalization(false)
            pagingPromise.pageSize = 250
        }

    /**
     * Preset category of all scheduled recordings; it is listed in getCategoriesList and
     * invalidated with the schedules.
     */
    val allSchedulesCategory: ItvParentObject = AllSchedulesPreset(R.string.rec_lbl_scheduled_recordings_title).apply {
            pagingPromise.pageSize = 1000
            pagingPromise.tag = TAG + ".allSchedules"
        }

    /**
     * Schedule list that markForRecording reads; when its pager has expired, marking is deferred.
     * It is not part of getCategoriesList.
     */
    val rsSchedules: ItvParentObject = ListSchedulesPreset(this).apply {
        pagingPromise.pageSize = 1000
        pagingPromise.tag = TAG + ".rsSchedules"
    }

    /**
     * Builds a new list on each call in the fixed order quota, singles, seasons, all schedules.
     * allRecordingsCategory and rsSchedules are left out, so callers cannot reach them through
     * this list.
     */
    fun getCategoriesList(): List<ItvParentObject> {
        val list: MutableList<ItvParentObject> = ArrayList()
        list.add(quotaParent)
        list.add(singleRecordingsCategory)
        list.add(seasonRecordingsCategory)
        list.add(allSchedulesCategory)
        return list
    }

    /**
     * Drops both the recording caches and the schedule caches. promiseStopRecording calls it after
     * every stop attempt, whether the attempt succeeded or failed.
     */
    override fun invalidateCache() {
        ItvLog.d(TAG, "invalidateCache")

        invalidateRecordings()
        invalidateSchedules()
    }

    /**
     * Invalidates everything derived from finished recordings: the three recording categories, the
     * past chunk pager that ChunkStore reads, and the quota parent.
     */
    fun invalidateRecordings() {
        invalidateChildren(allRecordingsCategory)
        invalidateChildren(singleRecordingsCategory)
        invalidateChildren(seasonRecordingsCategory)
        invalidateChildren(mPastRecordChunks)
        invalidateChildren(quotaParent)
    }

    /**
     * Invalidates schedule data: the schedules category, the future task pager and rsSchedules.
     * Once rsSchedules has expired, the next markForRecording with allowDelay defers instead of
     * marking.
     */
    fun invalidateSchedules() {
        invalidateChildren(allSchedulesCategory)
        invalidateChildren(mFutureRecordChunks)
        invalidateChildren(rsSchedules)
    }

    /**
     * Narrower than invalidateRecordings: only the past chunk pager is reset, and the categories
     * and quota keep their cached pages.
     */
    fun invalidateRecordedAssets() {
        invalidateChildren(mPastRecordChunks)
    }

    /**
     * Resolves with the recordings of allRecordingsCategory that belong to info, filtered on the
     * cpu executor. With neither a program id nor a series id it resolves at once with an empty
     * list and no page is loaded. On M11 a SeasonRecording matches by series id and any other
     * recording matches by exact start time. Elsewhere a recording must fit the start time and
     * also match the series id or the program id. A ScheduleBrowse with a series id yields start
     * time 0, so outside M11 every recording of that series passes.
     */
    private fun getRecordings(info: CommonInfo): Promise<List<SingleRecording>> {
        val startTime = getStartTime(info)
        val programId = getProgramId(info)
        val seriesId = getSeriesId(info)
        if (TextUtils.isEmpty(programId) && TextUtils.isEmpty(seriesId)) {
            return Promise.forValue<List<SingleRecording>>(emptyList<SingleRecording>())
        } else {
            // Keep the recordings that match the given program, series or start time.
            val e = allRecordingsCategory.pagingPromise
                .then(edgeManager.bus.cpu, Functions.F1 { given: List<*>? ->
                    Functions.filter(
                        Functions.F1 { rec: SingleRecording ->
                            if (ItvEdgeManager.isM11) {
                                if (rec is SeasonRecording) {
                                    return@F1 !TextUtils.isEmpty(seriesId) && seriesId == rec.getSeriesId()
                                } else {
                                    return@F1 startTime > 0 && startTime == rec.getStartDateTime()
                                }
                            } else {
                                // The start-time gate: 0 accepts any start, and seasons always
                                // pass it. Example: startTime 1000 and a single recording starting
                                // at 2000 fails even when its program id matches.
                                val ok_channel = startTime == 0L || startTime == rec.getStartDateTime() || rec is SeasonRecording
                                return@F1 ok_channel &&
                                        ((!TextUtils.isEmpty(seriesId) && seriesId == rec.getSeriesId()) || (!TextUtils.isEmpty(programId) && programId == rec.getProgramId()))
                            }
                        }, given as List<SingleRecording>)
                })
            return e
        }
    }

    /**
     * Runs getRecordingSchedule on the network executor. It resolves with null when no id is
     * known, when nothing is found, or when the lookup answers 404 or 500, and it fails for other
     * edge errors.
     */
    private fun promiseRecordingSchedule(info: CommonInfo): Promise<RsSchedule?> {
        return edgeManager.network.makePromise(SuspendCallable.create {
            Promise.forValue<RsSchedule?>(
                getRecordingSchedule(info)
            )
        })
    }

    /**
     * Only enabling without forceEnable goes through ensureQuota; disabling, or enabling with
     * forceEnable set, returns the edit promise directly.
     */
    private fun promiseEnableTask(isEnabled: Boolean, task: RecordChunk, forceEnable: Boolean): Promise<String> {
        val promise = edgeManager.network.makePromise(SuspendCallable.create { Promise.forValue(setTaskEnabled(isEnabled, task)) })
        if (isEnabled && !forceEnable) {
            return ensureQuota(promise)
        } else {
            return promise
        }
    }

    /**
     * Resolves with no value once protectRecording, the following status call and the one-second
     * pause in setProtectRecording have all finished.
     */
    fun promiseProtectRecording(isEnabled: Boolean, task: RecordChunk): Promise<Void> {
        val promise = edgeManager.network.makePromise(SuspendCallable.create {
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
    fun promiseRecord(program: CommonInfo, ongoingRecTask: RecordChunk?): Promise<String> {
        // With no ongoing task, a new single recording (RecordParameters(false)) is requested,
        // gated by quota. Otherwise the existing task is re-enabled, also gated by quota. The tag
        // records which of the two paths produced the promise.
        var promise: Promise<String>
        if (ongoingRecTask == null) {
            promise = promiseRecord(program, RecordParameters(false), false)
            promise.tag = "promiseRecord"
        } else {
            promise = promiseEnableTask(true, ongoingRecTask, false)
            promise.tag = "promiseEnableTask"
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
    ): Promise<String> {
        // recordProgramPromise runs with this manager, the params and the program on the network
        // executor. Unless forceRecord is set, its result only surfaces after ensureQuota passes.
        val promise = edgeManager.network.makePromise(
            SuspendCallable.create { recordProgramPromise(this, params, program) })
        if (forceRecord) {
            return promise
        } else {
            return ensureQuota(promise)
        }
    }

    /**
     * The past pager yields PastRecordChunk instances typed as RecordChunk;
     * getRecordingAsset(taskId) and getRecordingAssetById rely on that when they cast.
     */
    fun getPastRecordPager(): PagerPromise<Array<RecordChunk>> {
        return mPastRecordChunks.pagingPromise
    }

    private fun getFutureRecordPager(): PagerPromise<Array<RecordChunk>> {
        return mFutureRecordChunks.pagingPromise
    }

    /**
     * Converts (total, used) into a used percentage capped at 100. A total of 0 reports 100 and a
     * negative total reports 0; a missing total or used also reports 100.
     */
    private fun getQuotaPercentage(quota: Pair<Long, Long>): Int {
        quota.first?.let { f ->
            // Avoid divide by zero
            if (f == 0L)
                return 100

            quota.second?.let {
                // A negative total quota counts as no usage
                if (f < 0L)
                    return 0

                // Example: total 200 and used 50 give 50 * 1.0 / 200 * 100 = 25. A used value
                // above the total would be capped at 100, though getQuota already clamps used to
                // the total.
                val percent = (it * 1.0f / f * 100).toInt()
                return if (percent <= 100) percent else 100
            }
        }

        return 100
    }

    /**
     * Resolves with the deleteSchedule response. For a schedule that is not an RsSchedule, a
     * findSchedule lookup runs first to get its id.
     */
    fun promiseCancelRecording(schedule: ScheduleBrowse): Promise<String> {
        return edgeManager.network.makePromise(
            SuspendCallable.create {
                Promise.forValue(cancelRecording(schedule))
            }
        )
    }

    /**
     * The cache is invalidated in finally, so lists reload even when the stop request throws.
     */
    fun promiseStopRecording(recordingTaskId: String): Promise<String> {
        return edgeManager.network.makePromise(SuspendCallable.create {
            try {
                Promise.forValue(deleteRecordingTask(recordingTaskId))
            } finally {
                invalidateCache()
            }
        })
    }

    //region RecordChunk Actions

    private fun promiseDeleteRecordingList(seasons: List<TvRecording>): Promise<String> {
        // One delete promise per season is created up front, so all deletes are started before
        // their results are combined.
        val chunks = ArrayList<Promise<String>>(seasons.size)

        for (season in seasons) {
            chunks.add(promiseDeleteRecording(season))
        }

        // Fails with the first error, otherwise resolves with an empty string
        return PromiseGroup<String, String>(combine@{ futures ->
            for (future in futures!!) {
                val pending = future!!
                try {
                    pending.get()
                } catch (e: Exception) {
                    return@combine HopelessFuture<String>(e)
                }
            }
            Present("")
        }, chunks)
    }

    /**
     * Delegates to the top-level promiseDeleteRecording, imported as routedDeleteRecording, on the
     * network executor. The alias keeps that call from resolving to these member overloads of the
     * same name.
     */
    private fun promiseDeleteRecording(recording: TvRecording): Promise<String> {
        return edgeManager.network.makePromise(
            SuspendCallable.create {
                routedDeleteRecording(recording)
            }
        )
    }
    /**
     * Same routing for a single record chunk; deleteRecordingConfirmed uses it for the currently
     * selected task or asset.
     */
    private fun promiseDeleteRecording(recordChunk: RecordChunk): Promise<String> {
        return edgeManager.network.makePromise(
            SuspendCallable.create {
                routedDeleteRecording(recordChunk)
            }
        )
    }

    //endregion RecordChunk Actions


    //region Quota

    fun promiseGetQuota(): Promise<Pair<Long, Long>> {
        // Fetches the quota through getQuota on the network executor; ensureQuota chains every
        // quota-checked action onto this.
        ItvLog.d(TAG, "promiseGetQuota")

        return edgeManager.network.makePromise(SuspendCallable.create {
            Promise.forValue(getQuota())
        })
    }

    /**
     * Waits for a fresh quota, then fails with InsufficientQuotaException when the session warning
     * percent is positive and not above the used percent; otherwise it hands back onQuotaEnsured.
     * Example: warning 90, total 100 and used 95 give 95 percent, so the action fails. A warning
     * percent of 0 turns the check off.
     */
    private fun <T> ensureQuota(onQuotaEnsured: Promise<T>): Promise<T> {
        return promiseGetQuota().alsoPromise { pair ->
            if (mSessionDataManager.getQuotaWarningPercent() > 0) {
                if (mSessionDataManager.getQuotaWarningPercent() <= getQuotaPercentage(pair!!)) {
                    return@alsoPromise Promise.forError(InsufficientQuotaException())
                }
            }
            onQuotaEnsured
        }
    }

    //endregion Quota

    //region Suspends

    @Throws(JSONException::class, IOException::class, EdgeCommException::class, InterruptedException::class)
    private suspend fun setTaskEnabled(isEnabled: Boolean, task: RecordChunk): String {
        // editTask is addressed by the task's schedule id and task id together. The serialized
        // editTask response is returned, not the result of the status call that follows it.
        val params = HashMap<String, Any?>()
        params["state"] = if (isEnabled) "ENABLED" else "DISABLED"
        params["scheduleId"] = task.scheduleId
        params["taskId"] = task.id

        val jsonNode = edgeManager.suspendRequestCollection<Any?>("rs", "editTask", params)

        val responseQualifier = Serializer.serialize(jsonNode)

        status()

        return responseQualifier
    }

    /**
     * Sends lockAsset for the task's id, calls status, and then suspends for RS_SLEEP_TIMEOUT, so
     * the caller resumes at least one second after the request.
     */
    @Throws(IOException::class, EdgeCommException::class, InterruptedException::class)
    private suspend fun setProtectRecording(isProtect: Boolean, task: RecordChunk) {
        val params = HashMap<String, Any?>()

        params["lockAsset"] = isProtect
        params["assetId"] = task.id

        edgeManager.suspendRequestCollection<Any?>("rs", "protectRecording", params)

        status()

        delay(RS_SLEEP_TIMEOUT)
    }

    /**
     * Schedule a recording
     *
     * @param program program to record
     * @param params recording parameters
     */
    internal suspend fun scheduleRecording(program: CommonInfo, params: RecordParameters): String =
        if (params.isSeries) Serializer.serialize(
            edgeManager.suspendRequestCollection(
                "rs",
                "scheduleSeriesRecording",
                createSeriesRecordParams(program, params)
            )
        ).also { status() }
        else Serializer.serialize(
            edgeManager.suspendRequestCollection(
                "rs",
                "scheduleSingleRecording",
                createSingleRecordParams(program as TvProgram)
            )
        ).also { status() }

    /**
     * Cancel a recording that's scheduled to be recorded
     *
     * @param schedule schedule that represents a recording
     */
    private suspend fun cancelRecording(schedule: ScheduleBrowse): String {
        // An RsSchedule already carries its schedule id in contentId. Any other ScheduleBrowse is
        // resolved through findSchedule, and a null lookup result throws NullPointerException from
        // !!.
        val scheduleId = if (schedule is RsSchedule) schedule.contentId!!
        else getSchedule(schedule)!!.getString("id")
        return cancelRecording(scheduleId)
    }

    /**
     * Cancel a recording that's scheduled to be recorded
     *
     * @param scheduleId schedule id that represents a recording
     */
    internal suspend fun cancelRecording(scheduleId: String): String {
        // Deletes the schedule by id and then calls status; the deleteSchedule response is what
        // the caller gets.
        val params = HashMap<String, Any>()
        params["scheduleId"] = scheduleId
        return Serializer.serialize(edgeManager.suspendRequestCollection("rs", "deleteSchedule", params))
            .also { status() }
    }

    /**
     * Stop a recording that's in progress.
     *
     * @param recordingTaskId recording task id that represents a recording
     */
    internal suspend fun deleteRecordingTask(recordingTaskId: String): String {
        // Order matters for callers: stopRecording, then status, then a RS_SLEEP_TIMEOUT pause,
        // and only then the stopRecording response is returned.
        val params = HashMap<String, Any>()
        params["taskId"] = recordingTaskId
        val serialize =
            Serializer.serialize(edgeManager.suspendRequestCollection("rs", "stopRecording", params)).also {
                status()
            }
        delay(RS_SLEEP_TIMEOUT)
        return serialize
    }

    /**
     * Delete a recording
     *
     * @param recording recording to delete
     */
    internal suspend fun deleteRecording(recording: TvRecording): String {
        // Season recordings are removed episode by episode, and anything else as one asset by its
        // id. status runs once after either path, not after each episode.
        return if (recording is SeasonRecording) {
            deleteSeriesRecording(recording)
        } else {
            deleteSingleRecording(recording.id);
        }.also {
            status()
        }
    }

    /**
     * Delete a series recording
     *
     * @param seasonRec the season recording to delete
     */
    @Throws(EdgeCommException::class)
    private suspend fun deleteSeriesRecording(seasonRec: SeasonRecording): String {
        // Deletes each unprotected episode of the season and returns the response of the last one
        // deleted, or an empty string when all are protected. When the season has no episodes
        // loaded, it is fetched again with getInfo and the fetched copy goes through this method.
        // If that copy is empty too, EdgeCommException is thrown, so the recursion goes at most
        // one level deep.
        var response: String = ""
        if (seasonRec.recordings.size > 0) {
            for (rec in seasonRec.recordings) {
                if (!rec.isProtected)
                    response = deleteSingleRecording(rec.id)
            }
        } else {
            val sr = edgeManager.getInfo(seasonRec) as SeasonRecording
            if (sr.recordings.size > 0) {
                deleteSeriesRecording(sr)
            } else {
                throw EdgeCommException("Can't delete season recording!")
            }
        }
        return response;
    }

    /**
     * Delete a single recording.
     * @param recordingId asset id of the recording
     * @return response
     */
    suspend fun deleteSingleRecording(recordingId: String): String {
        // Sends deleteRecording for one asset id without a status call; deleteRecording adds that
        // once for the whole operation.
        val map: MutableMap<String, Any> = HashMap()
        map["assetId"] = recordingId
        return Serializer.serialize(
            edgeManager.suspendRequestCollection(
                "rs",
                "deleteRecording",
                map
            )
        )
    }

    /**
     * display quota used

     * @return Pair where first = total quota, second = used quota (capped at the total)
     */
    suspend fun getQuota(): Pair<Long, Long> {
        // Fields missing from the response read as 0, and used is clamped to the total. Total 100
        // with used 120 gives (100, 100); an empty response gives (0, 0), which getQuotaPercentage
        // reports as 100 percent.
        val jsonObject = edgeManager.suspendRequestM11Object(
            "rs",
            "getQuota",
            null
        ) as JSONObject
        val total = jsonObject.optLong("total", 0L)
        val used = jsonObject.optLong("used", 0L)

        return Pair.create(total, Math.min(used, total))
    }

    private suspend fun status() {
        // Parameterless rs status request whose response is discarded; it follows each mutating
        // request in this class.
        edgeManager.suspendRequestCollection<Any?>("rs", "status", null)
    }

    private suspend fun getSchedule(schedule: ScheduleBrowse): JSONObject? {
        // Looks up the schedule from the browse item's own program id, series id, start time and
        // channel.
        return getSchedule(
            schedule.programId,
            schedule.seriesId,
            schedule.startDateTime,
            schedule.channelId
        )
    }
    /**
     * Find and return the schedule representing a specific program
     *
     * @param programId    that matches the schedule you're looking for (one of programId|seriesId is required)
     * @param seriesId     one of programId|seriesId is required
     * @param startTime    (defaults to NOW if <= 0)
     * @param channelId    that the event should air on
     * @return raw JSONObject, or null
     */
    @Throws(EdgeCommException::class)
    private suspend fun getSchedule(programId: String, seriesId: String, startTime: Long, channelId: String): JSONObject? {
        // At least one of programId and seriesId must be non-empty, otherwise EdgeCommException is
        // thrown before any request. Both ids are sent when both are set, and channelId is sent as
        // given, even when empty.
        val params: MutableMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(programId)) {
            params["programid"] = programId
        }
        if (!TextUtils.isEmpty(seriesId)) {
            params["seriesid"] = seriesId
        }
        if (params.isEmpty()) {
            throw EdgeCommException("getSchedule(): Both programId and seriesId are emtpty!")
        }
        params["startdatetime"] = if (startTime <= 0) System.currentTimeMillis() else startTime
        params["channelid"] = channelId
        return edgeManager.suspendRequestM11ObjectNullable("rs", "findSchedule", params)
    }



    /**
     * Build the series recording parameters for the API call
     *
     * @param program the program whose series is recorded
     * @param params  the recording parameters
     * @return Edge-friendly object
     */
    private fun createSeriesRecordParams(program: CommonInfo, params: RecordParameters): MutableMap<String, Any?> {
        // matchingEpisodeType is set to FIRST_RUN only for new-episodes-only and otherwise left
        // out of the map. matchingChannelIds is added as a one-element list only when a matching
        // channel id is set.
        val schedule: MutableMap<String, Any?> = HashMap()

        schedule["seriesId"] = getSeriesId(program)
        schedule["persistedRecordings"] = params.episodesCount

        if (params.recordNewEpisodesOnly) {
            schedule["matchingEpisodeType"] = "FIRST_RUN"
        }

        if (params.shouldRecordFromCurrentChannel()) {
            val matchingChannels = ArrayList<Any?>(1)
            matchingChannels.add(params.matchingChannelId)
            schedule["matchingChannelIds"] = matchingChannels
        }
        return schedule
    }


    private fun createSingleRecordParams(program: TvProgram): Map<String, Any?> {
        // Requires a TvProgram because the single task needs its channel, duration and start.
        // recordingTasks is a list holding exactly one task map. That map is filled after being
        // placed in the list, which works because the list holds the same map object.
        val schedule: MutableMap<String, Any?> = HashMap()
        schedule["programId"] = getProgramId(program)

        // Add required recording object
        val recording: MutableMap<String, Any> = HashMap()
        val recordingThread: MutableList<Map<String, Any>> = ArrayList(); recordingThread.add(recording)
        schedule["recordingTasks"] = recordingThread
        recording["channelId"] = program.channelId
        recording["duration"] = program.duration
        recording["startDateTime"] = program.startDateTime

        return schedule
    }

    /**
     * Looks up the schedule of the given program or series.
     * Returns null when none is found (including 404 and 500 responses).
     */
    @Throws(EdgeCommException::class)
    private suspend fun getRecordingSchedule(info: CommonInfo): RsSchedule? {
        // With neither id set it returns null without any request. A found schedule is parsed into
        // RsSchedule, given its parsed recording task, and keeps the raw JSON, which
        // createSeriesRecParamsFromJSON later reads.
        val programId = getProgramId(info)
        val seriesId = getSeriesId(info)
        var result: RsSchedule? = null
        if (!TextUtils.isEmpty(programId) || !TextUtils.isEmpty(seriesId)) {
            val channelId = getChannelId(info)
            val startTime = getStartTime(info)

            val jsonObject: JSONObject?
            try {
                jsonObject = getSchedule(programId, seriesId, startTime, channelId)
            } catch (e: EdgeCommException) {
                val responseCode = e.responseCode
                // 404 and 500 both count as "no schedule" here; any other response code is
                // rethrown to the caller.
                if (responseCode != HttpURLConnection.HTTP_NOT_FOUND && responseCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw e
                }

                return null
            }
            if (jsonObject != null) {
                result = ItvJSONParser.parse(RsSchedule::class.java, jsonObject)
                result.setRsTask(RsSchedule.parseRecordingTask(jsonObject))

                result.setJsonObject(jsonObject)
            }
        }
        return result
    }

    @Throws(Exception::class)
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? {
        // Programs fetched through this manager get their channel attached from the EPG, which
        // markForRecording and isRecordingStatusForProgramChanged read through tvProgram.channel.
        val ret = super.get<T>(parent)
        if (ret is TvProgram) {
            mEpg?.setChannelForProgram(ret)
        }
        return ret
    }

    /**
     * Refreshes the promise if needed and waits up to 4 seconds for its value.
     *
     * @return the record chunks
     */
    @Throws(Exception::class)
    private suspend fun getChunks(promise: PagerPromise<Array<RecordChunk>>): Array<RecordChunk> {
        // checkRefresh lets an expired pager start reloading before the wait. The wait is bounded
        // by PAGE_CALL_TIMEOUT, 4000 ms, and a null value throws NullPointerException from !!.
        promise.checkRefresh()
        return SyncAdapter.suspendValueForPromise<Array<RecordChunk>>(promise, PAGE_CALL_TIMEOUT, TimeUnit.MILLISECONDS)!!
    }

    /**
     * Refreshes the promise if needed and waits up to 4 seconds for its value.
     * @param promise the schedules promise
     * @return the schedules
     */
    @Throws(Exception::class)
    private suspend fun getSchedules(promise: PagerPromise<List<CommonInfo>>): List<CommonInfo> {
        // Same bounded wait as getChunks, for the rsSchedules pager that markForRecording reads.
        promise.checkRefresh()
        return SyncAdapter.suspendValueForPromise<List<CommonInfo>>(promise, PAGE_CALL_TIMEOUT, TimeUnit.MILLISECONDS)!!
    }

    /**
     * Decides a program's Task from its chunk. M11 series give SERIES_ASSET even without a chunk.
     * A chunk with ASSET_FULL gives an asset Task, no chunk or a disabled task gives UNSCHEDULED,
     * and any other status gives a recording Task. Example: outside M11, a series program with an
     * enabled future task gives SERIES_RECORDING.
     */
    private fun getRecordingTaskStatus(rec: RecordChunk?, isSeries: Boolean): Task {
        return if (ItvEdgeManager.isM11 && isSeries) {
            Task.SERIES_ASSET
        } else if (rec != null && rec.status == ScheduleStatus.ASSET_FULL) {
            if (isSeries) Task.SERIES_ASSET else Task.SINGLE_ASSET
        } else if (rec == null || rec.status == ScheduleStatus.TASK_DISABLED) {
            Task.UNSCHEDULED
        } else {
            if (isSeries) Task.SERIES_RECORDING else Task.SINGLE_RECORDING
        }
    }

    /**
     * Checks whether the listener is currently registered.
     * @param listener the listener to look for
     * @return true if it is registered
     */
    fun isListenerRegistered(listener: RecordingsDataListener): Boolean {
        // Compares with ==, so a listener that overrides equals matches equal instances, while
        // unregisterListener matches only the same instance.
        synchronized(listeners) {
            return listeners.any{ weakref -> weakref.get() == listener}
        }
    }

    /**
     * Starts a coroutine collecting mark for recording commands if not started and then
     * posts the page as a new command.
     *
     * @param epgPage
     */
    fun launchMarkForRecordings(epgPage: EpgPage) {
        // Starts the collector once and keeps it until destroy. MarkForRecordingsCollector
        // receives this manager and consumes the pages emitted afterwards.
        if (markRecordingsJob == null) {
            markRecordingsJob = CoroutineScope(Dispatchers.Default).launch {
                markRecordingCommands.collect(MarkForRecordingsCollector<EpgPage>(this@RecordingsDataManager_v3))
            }
        }
        // Each page is emitted from its own coroutine so the caller never suspends, and pages
        // emitted close together may reach the collector in any order.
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
        // Deferral: when allowed and rsSchedules has expired, the page is handed to the shared
        // handler, which re-enters through launchMarkForRecordings after a random delay. false is
        // returned because nothing has been marked yet.
        if (allowDelay && rsSchedulesPager.isExpired()) {
            MARK_RECORDINGS_HANDLER.markForRecordingDelayed(this, data)
            return false
        } else {
            // Marking happens now, so a pending deferred pass is dropped; the shared handler holds
            // only one pending message.
            cancelDelayedMarkForRecording()
            // rec doubles as a loaded flag: schedules and ChunkStore are fetched only at the first
            // NDVR-enabled channel, and the same RecordChunk is then reused as lookup key for
            // every program.
            var schedules: List<CommonInfo>? = null
            var rec: RecordChunk? = null
            for (channelPrograms in data.channels) {
                // Check to see if the NDVR is enabled for one of the channels and then if so, gather all the keys needed
                // off the list of channels.
                val channel = if (channelPrograms.isEmpty() ) null else (channelPrograms[0] as TvProgram).channel
                if (channel?.isNDVREnabled == true) {
                    if (rec == null) {
                        // Handle possible scheduled recording update (results in async interface gathering all needed data)
                        schedules = getSchedules(rsSchedulesPager)
                        // Handle possible update to storage details (results in sync interface gathering all needed data)
                        chunkStore.checkForUpdate()
                        // Reusable lookup key
                        rec = RecordChunk()
                    }
                    // Every program of the channel is checked; the loop does not stop at the first
                    // change.
                    for (program in channelPrograms) {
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
        // A program without a series id never counts as a series recording here.
        if (TextUtils.isEmpty(seriesId)) {
            return false
        }

        // Without a task: on M11 the first schedule with the same series id decides, and the
        // program counts as series unless that schedule excludes its content id. Outside M11, or
        // when no schedule matches, the answer is false.
        if (rec == null) {
            // No schedule... check to see if the episode is excluded
            if (ItvEdgeManager.isM11) {
                for (sch in schedules!!) {
                    if (seriesId == getSeriesId(sch)) {
                        return !(sch as ScheduleBrowse).excludedEpisodes.contains(schedule.contentId)
                    }
                }
            }
            // Not found
            return false
        }

        // Scheduled, check to see if the schedule itself is a series
        for (sch in schedules!!) {
            // With a task, the program is a series when the task's schedule appears in schedules
            // with a non-empty series id. Each schedule is cast to RsSchedule, and schedules must
            // be non-null, which markForRecording ensures by loading them before rec is created.
            if (sch.contentId == rec.scheduleId) {
                if (!TextUtils.isEmpty((sch as RsSchedule).seriesId)) {
                    return true
                }
            }
        }
        // Past Recordings Update: No schedule in list, should mean it is a past schedule, and series if it has a task with a different start time
        for (chunk in pastRecordings!!) {
            // Fallback for past tasks: another past chunk with the same schedule id but a
            // different start time means the schedule recorded more than once. Example: schedule S
            // with chunks starting at 20:00 on two different days counts as a series.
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
        // recKey is overwritten with this program before the lookup, so one key object must not be
        // used by two marking passes at once. The program is rescheduled only when its current
        // Task differs, and true reports that change.
        var rsChanged = false

        // Setup with the currently scheduled task (if available)
        val channel = tvProgram.channel
        if (channel?.isNDVREnabled == true) {
            recKey.setSchedule(tvProgram)
            val rec = chunkStore.getFutureOrPastChunk(recKey)

            val isSeries = isSeriesRecording(tvProgram, rec, schedules, pastRecordings)

            val expectedStatus = getRecordingTaskStatus(rec, isSeries)
            // !== compares enum constants by identity, which for enums gives the same result as
            // equality.
            if (tvProgram.isScheduled() !== expectedStatus) {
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
        // Only programs that have already started can have a past asset. The lookup runs on the
        // cpu executor because checkForUpdate may wait on both pagers. Future programs and
        // non-TvProgram items resolve with null at once.
        if (info is TvProgram && info.startDateTime <= System.currentTimeMillis()) {
            return edgeManager.bus.cpu.makePromise(
                SuspendCallable.create {
                    chunkStore.checkForUpdate()
                    val rec = RecordChunk()
                    rec.setSchedule(info)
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
        // Linear scan of the past chunks by srs task id. Each chunk is cast to PastRecordChunk, so
        // a chunk of another type would throw ClassCastException.
        return getPastRecordPager().then(edgeManager.bus.cpu) { recordings ->
            for (chunk in recordings!!) {
                chunk as PastRecordChunk
                if (chunk.taskId == taskId) {
                    return@then chunk
                }
            }
            null
        }
    }


    /**
     * @param id The id of the recording.
     * @return The promise data representing the task to be resolved.
     */
    fun getRecordingAssetById(id: String): Promise<PastRecordChunk?> {
        // Same scan as getRecordingAsset(taskId), matching on the chunk id instead of the task id.
        return getPastRecordPager().then(edgeManager.bus.cpu) { recordings ->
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
        // Resolves with null both when no schedule is found and when the found schedule has no
        // parsed task.
        return promiseRecordingSchedule(info).then { obj: RsSchedule? -> obj?.rsTask }
    }

    /**
     * The argument is ignored; resyncing only drops this manager's caches.
     */
    fun resync(rsm: RecordingsDataManager_v3) {
        invalidateCache()
    }

    fun registerListener(recordingsDataListener: RecordingsDataManager_v3.RecordingsDataListener) {
        synchronized(listeners) {
            // Removing first keeps at most one entry per listener and also prunes references whose
            // listener was collected.
            unregisterListener(recordingsDataListener)
            ItvLog.d(RecordingsDataManager_v3.RecordingsDataListener.TAG, "registerListener: " + recordingsDataListener.debugTag + " / " + recordingsDataListener)
            listeners.add(WeakReference(recordingsDataListener))
        }
    }

    fun unregisterListener(recordingsDataListener: RecordingsDataManager_v3.RecordingsDataListener?): Boolean {
        if (recordingsDataListener == null)
            return false
        synchronized(listeners) {
            val remove = ArrayList<WeakReference<RecordingsDataManager_v3.RecordingsDataListener>>()
            for (weakRef in listeners) {
                val listener = weakRef.get()
                // Also drop references whose listener has been collected
                if (listener === recordingsDataListener || listener == null) {
                    ItvLog.d(RecordingsDataManager_v3.RecordingsDataListener.TAG, "unregisterListener: " + listener?.debugTag + " / " + listener)
                    remove.add(weakRef)
                }
            }
            return listeners.removeAll(remove)
        }
    }

    fun notifyListenersForUpdate() {
        // The base class is notified first, then each live listener's onUpdate runs on the calling
        // thread while the listener list is locked.
        notifyForUpdate(null, null)

        synchronized(listeners) {
            for (weakRef in listeners) {
                val `object` = weakRef.get()
                if (`object` != null) {
                    ItvLog.d(RecordingsDataManager_v3.RecordingsDataListener.TAG, "notifyListenersForUpdate: " + Thread.currentThread() + " | " + `object`!!.debugTag + " / " + `object`)
                    `object`!!.onUpdate()
                } else {
                    ItvLog.d(RecordingsDataManager_v3.RecordingsDataListener.TAG, "notifyListenersForUpdate: weakRef is null")
                }
            }
        }
    }

    fun createPresentRecordingPromise(info: CommonInfo): Promise<RecordingInfoBundleObject> {
        val recordingInfoBundleObject = RecordingInfoBundleObject()
        recordingInfoBundleObject.selectedAsset = info

        // The three lookups run in parallel, and the combiner reads their futures by position, so
        // their order here must match the indices read in createPresentRecordingPromiseCall.
        return ItvSession.getInstance().home().alsoPromise { managerHolder ->
            PromiseGroup<RecordingInfoBundleObject, Any?>(
                    { futures ->
                        // the inner promise is unwrapped when the group finishes
                        Present<Any?>(edgeManager.network.makePromise(SuspendCallable.create {
                            // The combiner does no network work itself; it only starts
                            // createPresentRecordingPromiseCall on the network executor with the
                            // group's finished futures.
                            createPresentRecordingPromiseCall(
                                    futures,
                                    info,
                                    managerHolder,
                                    recordingInfoBundleObject)
                        })) as Future<RecordingInfoBundleObject>
                    },
                    Promise.upcast(getRecordings(info)),
                    Promise.upcast(getRecordingAsset(info)),
                    Promise.upcast(promiseRecordingSchedule(info))
            )
        }
    }

    internal suspend fun createPresentRecordingPromiseCall(
            recordingFutures: Array<out Future<Any?>?>,
            info: CommonInfo?,
            managerHolder: ManagerHolder,
            recordingInfoBundleObject: RecordingInfoBundleObject
    ): Promise<RecordingInfoBundleObject> {
        val recordingResult: List<SingleRecording>?
        val recordChunk: RecordChunk?
        val schedule: RsSchedule?
        try {
            // Indices follow the group order: 0 is the recordings, 1 the past asset, 2 the
            // schedule. Any failed lookup fails the whole bundle, and a value of an unexpected
            // type becomes null through as?.
            recordingResult = recordingFutures[0]!!.get() as? List<SingleRecording>
            recordChunk = recordingFutures[1]!!.get() as? RecordChunk
            schedule = recordingFutures[2]!!.get() as? RsSchedule
        } catch (e: Exception) {
            return Promise.forError(e)
        }

        var seriesSchedule: ScheduleBrowse? = null
        // A ScheduleBrowse item with a series id is treated as the series schedule rather than as
        // a single scheduled recording.
        var myScheduledSingleRecord: ScheduleBrowse? = if (info is ScheduleBrowse) info else null
        if (myScheduledSingleRecord != null && !TextUtils.isEmpty((myScheduledSingleRecord as ScheduleBrowse).seriesId)) {
            seriesSchedule = myScheduledSingleRecord as ScheduleBrowse?
            myScheduledSingleRecord = null
        }

        // The selected item wins when it is a SingleRecording; otherwise the first non-season
        // recording among the results becomes current.
        var currentRecording: SingleRecording? = if (info is SingleRecording) info else null


        val seasons = mutableListOf<SeasonRecording>()
        val recDetailsCache = HashMap<String, SeasonRecording>()

        // Season recordings are collected into seasons, and their parent seasons are cached by
        // seriesId plus "_" plus seasonNumber; a series "S1" season 3 is stored under "S1_3".
        recordingResult?.forEach {
            val recording = it as SingleRecording
            if (recording is SeasonRecording) {
                seasons.add(recording)

                try {
                    // Details are awaited season by season, so N seasons mean N sequential waits.
                    // Exceptions other than the two caught below propagate out of the call.
                    val details: VideoDetails = SyncAdapter.suspendValueForPromise(recording.getDetailsPromise(managerHolder))!!
                    if (details is SingleRecordingDetails) {
                        details.parentSeason?.let { season ->
                            val key = season.seriesId + "_" + season.seasonNumber
                            recDetailsCache[key] = season
                        }
                    }

                } catch (e: InterruptedException) {
                    // the season stays listed without its details
                } catch (e: ExecutionException) {
                    // the season stays listed without its details
                }

            } else if (currentRecording == null) {
                currentRecording = recording
            }
        }

        // A fetched schedule overrides what the selected item implied: with a series id it becomes
        // the series schedule, otherwise the single schedule.
        schedule?.also { schedule ->
            if (!TextUtils.isEmpty(schedule.seriesId)) {
                seriesSchedule = schedule
            } else myScheduledSingleRecord = schedule
        }

        when {
            // Any existing schedule, season, past asset or fetched schedule puts the button into
            // EDIT; only an item with none of these gets RECORDING.
            seriesSchedule != null ||
                    seasons.isNotEmpty() ||
                    recordChunk != null ||
                    schedule != null -> {
                recordingInfoBundleObject.buttonState = RecordingInfoBundleObject.RecordingButtonState.EDIT
                // Series parameters are rebuilt from the fetched schedule's JSON, and only when a
                // schedule was fetched.
                if (seriesSchedule != null && schedule != null) seriesSchedule!!.recordParameters = RecordParameters.createSeriesRecParamsFromJSON(schedule.getJsonObject())
            }
            else -> recordingInfoBundleObject.buttonState = RecordingInfoBundleObject.RecordingButtonState.RECORDING
        }

        // rsSchedules holds at most one entry, the fetched schedule.
        recordingInfoBundleObject.rsSchedules = schedule?.let { listOf(it) } ?: emptyList()
        recordingInfoBundleObject.recordingAsset = recordChunk
        recordingInfoBundleObject.recordingTask = schedule?.rsTask
        recordingInfoBundleObject.recordingSchedule = myScheduledSingleRecord
        recordingInfoBundleObject.seriesRecordingSchedule = seriesSchedule
        recordingInfoBundleObject.singleRecording = currentRecording
        recordingInfoBundleObject.seasonRecordings = seasons
        recordingInfoBundleObject.recDetails = recDetailsCache

        // Runs after every bundle field is assigned, with offset 0 and the session context.
        recordingInfoBundleObject.generateRecordingOptions(managerHolder.epg, 0, managerHolder.itvSession.context)

        return Promise.forValue(recordingInfoBundleObject)
    }

    fun recordConfirmedPromise(
            msg: ChoiceDefinition,
            recordingInfoBundleObject: RecordingInfoBundleObject,
            forceRecord: Boolean): Promise<String> {
        // The bundle's parameters are cloned, so the request works from a copy detached from the
        // bundle.
        val parameters = recordingInfoBundleObject.recordParameters.clone()

        // Choice -401 re-enables the bundle's existing task with the quota check bypassed; any
        // other choice records the selected asset with the copied parameters and the caller's
        // forceRecord.
        return when (msg.choiceId) {
            -401 -> promiseEnableTask(true, recordingInfoBundleObject.recordingTask, true)
            else -> promiseRecord(recordingInfoBundleObject.selectedAsset, parameters, forceRecord)
        }
    }

    fun deleteRecordingConfirmed(
            msg: ChoiceDefinition,
            recordingInfoBundleObject: RecordingInfoBundleObject,
            series: Boolean): Promise<String>? {

        val currentRecordings = getCurrentRecording(series, recordingInfoBundleObject)
        // Picks the single item to delete: the task when the selected asset is not
        // SingleRecordingDetails, or when its srs task id equals the task id. Otherwise the past
        // asset is picked, and with no task the past asset is used as well.
        val current = recordingInfoBundleObject.run {
            when {
                recordingTask != null -> when (selectedAsset) {
                    is SingleRecordingDetails -> if ((selectedAsset as SingleRecordingDetails).srsRecordTaskId == recordingTask!!.id) {
                        // this is RsTask object from the list of schedule
                        recordingTask
                    } else {
                        recordingAsset
                    }
                    else -> recordingTask
                }
                else -> recordingAsset
            }
        }

        // Non-series deletion of a known item wins. Otherwise seasons are deleted when any exist,
        // and null is returned when there is nothing to delete.
        return if (!series && current != null) {
            promiseDeleteRecording(current)

        } else null ?:
                if (currentRecordings.isNotEmpty()) {

                    when {
                        // Deleting one season applies only when the selected asset is Episodic and
                        // its season is found in the bundle; if the season is not found the result
                        // is null, not the full list.
                        msg.choiceId == R.string.rec_btn_delete_season && (recordingInfoBundleObject.selectedAsset is Episodic) -> {
                            val season = recordingInfoBundleObject.getSeasonRecording(recordingInfoBundleObject.selectedAsset as Episodic)
                            if (season != null) promiseDeleteRecording(season) else null
                        }
                        else -> promiseDeleteRecordingList(currentRecordings)
                    }

                } else null
    }

    fun cancelRecordConfirmed(
            msg: ChoiceDefinition,
            recordingInfoBundleObject: RecordingInfoBundleObject,
            series: Boolean): Promise<String>? {
        // The series flag picks which stored schedule a plain cancel removes.
        val schedule = if (series) recordingInfoBundleObject.seriesRecordingSchedule else recordingInfoBundleObject.recordingSchedule
        // Choice -402 disables the bundle's task instead of deleting the schedule. Any other
        // choice cancels the chosen schedule, or returns null when there is none.
        return when (msg.choiceId) {
            -402 -> promiseEnableTask(false, recordingInfoBundleObject.recordingTask, false)
            else -> if (schedule != null) promiseCancelRecording(schedule) else null
        }

    }

    private fun getCurrentRecording(series: Boolean, recordingInfoBundleObject: RecordingInfoBundleObject): List<TvRecording> {

        // The task takes precedence over the past asset; either one marks a single item as
        // present.
        val taskOrAsset = when (recordingInfoBundleObject.recordingTask) {
            null -> recordingInfoBundleObject.recordingAsset
            else -> recordingInfoBundleObject.recordingTask
        }

        // A single item in non-series mode means there are no season recordings to delete;
        // otherwise all season recordings of the bundle are returned.
        return when {

            !series && taskOrAsset != null -> listOf()
            else -> recordingInfoBundleObject.seasonRecordings
        }
    }

    /**
     * Runs getMemorizedObject on the network executor and resolves with the parsed object.
     */
    fun getMemorizedObjectPromise(memorizedId: String): Promise<CommonInfo> = edgeManager.network.makePromise(Callable { Promise.forValue(getMemorizedObject(memorizedId)) })



    //------------------------------------------------------------------------------------
    //+                            Various External Helpers
    //------------------------------------------------------------------------------------
    @Throws(
        MalformedURLException::class,
        EdgeCommException::class,
        InvocationTargetException::class,
        NoSuchMethodException::class,
        InstantiationException::class,
        IllegalAccessException::class,
        InterruptedException::class
    )
    /**
     * memorizedId must be non-null, or !! throws. The edge response is parsed by ItvJSONParser and
     * cast to CommonInfo, so any other parsed type throws ClassCastException.
     */
    fun getMemorizedObject(memorizedId: String?): CommonInfo {
        val xml = edgeManager.getRecordingAssetsInfo(memorizedId!!)
        return ItvJSONParser.parse(xml, false) as CommonInfo
    }

    fun cancelDelayedMarkForRecording() {
        // The handler is shared by all managers, so this removes any pending deferred marking
        // pass, whichever manager scheduled it.
        MARK_RECORDINGS_HANDLER.cancelDelayedMarkForRecording()
    }

    override fun cleanup() {
        super.cleanup()
        // After the base cleanup, a pending deferred marking pass is dropped; the collector
        // coroutine keeps running until destroy.
        cancelDelayedMarkForRecording()
    }

    fun destroy() {
        // Clearing the job lets a later launchMarkForRecordings start a new collector.
        markRecordingsJob?.cancel()
        markRecordingsJob = null
    }

    //------------------------------------------------------------------------------------
    //-                            Various External Helpers
    //------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------
    //+                                 Helpers
    //------------------------------------------------------------------------------------
    inner class ChunkStore {
        /**
         * pastMap holds each past chunk under its recording key and its schedule key. futureMap
         * holds each future chunk under its schedule key and, on M11, also under its tvScheduleId
         * key.
         */
        val pastMap = HashMap<Int, RecordChunk>()
        val futureMap = HashMap<Int, RecordChunk>()
        /**
         * Update times last seen from the two parents; checkForUpdate rebuilds the maps only when
         * one of them differs.
         */
        var futureUpdateTime: Long = 0
        var pastUpdateTime: Long = 0
        /**
         * Kept after each refresh because isSeriesRecording scans the raw past chunks, not only
         * the maps.
         */
        var pastRecordings = emptyArray<RecordChunk>()
        var futureRecordings = emptyArray<RecordChunk>()

        fun clear() {
            pastMap.clear()
            futureMap.clear()
        }

        /**
         * Lookup order: future by channel and start, then on M11 future by tvScheduleId, then
         * past. A scheduled task therefore wins over an existing recording for the same airing.
         */
        fun getFutureOrPastChunk(recKey: RecordChunk): RecordChunk? {
            var chunk = futureMap[recKey.mapKeySchedule()]
            if (chunk != null) return chunk

            // try M11 "scheduleId"
            chunk = if (ItvEdgeManager.isM11) futureMap[recKey.mapKeyScheduleM11()] else null
            if (chunk != null) return chunk

            // try past
            return getPastChunk(recKey)
        }

        fun getPastChunk(recKey: RecordChunk): RecordChunk? {
            val chunk = pastMap[recKey.mapKeyRecording()]
            // The recording id is tried before channel and start, so an exact asset match beats a
            // schedule match.
            return chunk ?: pastMap[recKey.mapKeySchedule()]
        }

        /**
         * Both pagers are awaited on each call, but the maps are rebuilt only when either parent's
         * update time differs from the one seen last, and a rebuild clears both maps.
         */
        suspend fun checkForUpdate() {
            pastRecordings = getChunks(getPastRecordPager())
            futureRecordings = getChunks(getFutureRecordPager())

            if (mFutureRecordChunks.updateTime != futureUpdateTime ||
                mPastRecordChunks.updateTime != pastUpdateTime) {
                futureUpdateTime = mFutureRecordChunks.updateTime
                pastUpdateTime = mPastRecordChunks.updateTime

                clear()
                if (LOCAL_DEBUG) ItvLog.d(TAG, "   update past: " + pastRecordings.size)
                update(pastMap, pastRecordings)
                if (LOCAL_DEBUG) ItvLog.d(TAG, "   update future: " + futureRecordings.size)
                update(futureMap, futureRecordings)
            }
        }

        fun update(
            map: HashMap<Int, RecordChunk>,
            chunks: Array<RecordChunk>?
        ) {
            // A null array leaves the map unchanged.
            if (chunks == null) return

            for (chunk in chunks) {
                val scheduleKey = chunk.mapKeySchedule()
                if (LOCAL_DEBUG) logChunk("update chunk schedule", scheduleKey, chunk)

                // The target map is recognised by identity, which selects the keying scheme for
                // past or future chunks.
                if (map === pastMap) {
                    val recordingKey = chunk.mapKeyRecording()
                    if (LOCAL_DEBUG) logChunk("update chunk recording", recordingKey, chunk)
                    map[recordingKey] = chunk

                    // recorded chunks are also keyed by their schedule
                    map[scheduleKey] = chunk
                } else {
                    map[scheduleKey] = chunk

                    // on M11 also key by the M11 'scheduleId' when present
                    if (ItvEdgeManager.isM11 && chunk.m11TvScheduleId?.isNotEmpty() == true) {
                        val scheduleKeyM11 = chunk.mapKeyScheduleM11()
                        if (LOCAL_DEBUG) logChunk("update chunk scheduleM11", scheduleKeyM11, chunk)
                        // Only future chunks with a non-empty tvScheduleId on M11 get this second
                        // key, which getFutureOrPastChunk tries second.
                        map[scheduleKeyM11] = chunk
                    }
                }
            }
        }
    }

    /**
     * One shared instance runs on the main looper, and only the latest manager and page it was
     * given are kept. When the message fires, marking re-enters through launchMarkForRecordings
     * rather than calling markForRecording directly.
     */
    private class MarkRecordingsHandler internal constructor() : Handler(Looper.getMainLooper()) {
        private val mRecordings = AtomicReference<RecordingsDataManager_v3?>(null)
        private val epgPage = AtomicReference<EpgPage?>(null)
        override fun handleMessage(msg: Message) {
            val recordings = mRecordings.get()
            val epgPage = epgPage.get()
            // A pass fires only when both a manager and a page are stored.
            if (recordings != null && epgPage != null) recordings.launchMarkForRecordings(epgPage)
        }

        fun markForRecordingDelayed(recordings: RecordingsDataManager_v3?, epgPage: EpgPage?) {
            mRecordings.set(recordings)
            this.epgPage.set(epgPage)
            // hasMessages(0) keeps a single pending pass. A call made before it fires only
            // replaces the stored manager and page, so the newest page is the one marked.
            if (epgPage != null && !hasMessages(0)) {
                // The delay is drawn uniformly from 0 to 599 seconds; a draw of 42 sends the
                // message 42,000 ms later.
                val delayInSeconds = Random().nextInt(RANDOM_BOUND_SECONDS)
                ItvLog.d(TAG, "markForRecording in $delayInSeconds seconds")
                sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(delayInSeconds.toLong()))
            }
        }

        fun cancelDelayedMarkForRecording() {
            removeMessages(0)
        }
        companion object {
            /**
             * Exclusive upper bound of the random delay in seconds.
             */
            private val RANDOM_BOUND_SECONDS = 600
        }
    }

    /**
     * Lazily builds one pager per collection and keeps an invalidation time against which response
     * times are checked.
     */
    inner class RecordChunkParent(private val mCollection: String, private val mClass: Class<out RecordChunk>) : Cacheable.Parent<Array<RecordChunk>> {
        var updateTime: Long = 0
        private val mCachable: Cacheable = Cacheable.DEFAULT
        private var mInvalidateTime: Long = 0
        var mPagingPromise: PagerPromise<Array<RecordChunk>>? = null

        override fun isExpired(responseTime: Long): Boolean {
            // A response is expired when it is not newer than the last invalidation, or when the
            // default Cacheable says so. Example: invalidated at 5000, a response stamped 4000 is
            // expired, while one stamped 6000 is judged only by Cacheable.DEFAULT.
            return mInvalidateTime >= responseTime || mCachable.isExpired(responseTime)
        }

        override fun invalidateChildren() {
            // The time is recorded even before any pager exists, so the first pager's older
            // responses also count as expired.
            mInvalidateTime = System.currentTimeMillis()
            if (mPagingPromise != null) {
                mPagingPromise!!.forgetResult(Promise.Amnesia.FULL)
            }
        }

        /**
         * The pager is created on first access and then reused until the parent is discarded.
         */
        override fun getPagingPromise(): PagerPromise<Array<RecordChunk>> {
            if (mPagingPromise == null) {
                mPagingPromise = makeRecordChunkPromise(mCollection, mClass)
            }
            return mPagingPromise!!
        }

        private fun makeRecordChunkPromise(collection: String, clazz: Class<out RecordChunk>): PagerPromise<Array<RecordChunk>> {
            return PagerPromise(session, RecordChunkPromiseFactory(session, this, collection, clazz, this@RecordingsDataManager_v3))
        }
    }

    class PastRecordChunk : RecordChunk {
        var taskId: String = ""
        private val playableResources: MutableList<PlayableResource> = ArrayList()

        /**
         * Parsed with the past mapper. status is forced to ASSET_FULL whatever the response says,
         * so getRecordingTaskStatus gives an asset Task for any past chunk.
         */
        constructor(parser: ItvJSONParser<*>?, json: JSONObject) : super(parser, json, PAST_RESP_MAPPER) {
            taskId = PAST_RESP_MAPPER.valueFor<Any, String>(parser, json, "TvRecordingUnit.srs_task_id", "") as String
            status = ScheduleStatus.ASSET_FULL

            // Playback resources come from a RecAsset view of the same JSON. An
            // InstantiationException leaves the list empty instead of failing the chunk.
            try {
                val recAsset = RecAsset(parser, json)
                for (resource in recAsset.getMultiplePlayableResources())
                    playableResources.add(PlayableResource.makePrivate(resource))
            } catch (ignore: InstantiationException) {}
        }

        fun getMultiplePlayableResources(): List<PlayableResource> = playableResources

        protected class PastRecordChunkDataMapper : RecordChunk.RecordChunkDataMapper() {
            /**
             * Past records read the start from programStartDateTime and carry taskId, overriding
             * the base mapping for these keys.
             */
            override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                super.initResponseMap(responseMap)
                responseMap["TvProgramUnit.start_date_time"]    = arrayOf("programStartDateTime")
                responseMap["TvRecordingUnit.status"]           = arrayOf("status")
                responseMap["TvRecordingUnit.srs_task_id"]      = arrayOf("taskId")
            }
        }

        companion object {
            private val PAST_RESP_MAPPER: ResponseDataMapper = PastRecordChunkDataMapper()
        }
    }

    /**
     * Keyed record of a recording task or asset. Chunks parsed from the edge fill it from JSON,
     * while a chunk made with the empty constructor serves as a reusable lookup key filled by
     * setSchedule.
     */
    open class RecordChunk {
        @JvmField
        var id: String? = null
        var channelId: String? = null
        var startTime: Long = 0
        @JvmField
        var status: ScheduleStatus? = null
        // TV schedule id, used for the M11 schedule key
        var m11TvScheduleId: String? = null
        var scheduleId: String? = null
        @JvmField
        var isProtected: Boolean = false
        @JvmField
        var uuid: String? = null
        var taskStartTime: Long = 0
        @JvmField
        var playableUnit: PlayableUnit? = null

        constructor()

        /**
         * The default mapper is RESP_MAPPER; PastRecordChunk passes its own. Strings missing from
         * the response default to empty, the start to 0 and the status to INVALID.
         */
        @JvmOverloads
        constructor(parser: ItvJSONParser<*>?, json: JSONObject, mapper: ResponseDataMapper = RESP_MAPPER) {
            id              = mapper.valueFor<Any, String>(parser, json, "CommonInfoUnit.content_id", "")
            channelId       = mapper.valueFor<Any, String>(parser, json, "TvProgramUnit.channel_id", "")
            startTime       = (mapper.valueFor<Any, Any>(parser, json, "TvProgramUnit.start_date_time", 0L) as Number).toLong()
            status          = mapper.valueFor<Any, ScheduleStatus>(parser, json, "TvRecordingUnit.status", ScheduleStatus.INVALID)
            // optString yields an empty string when tvScheduleId is absent, which keeps the chunk
            // out of the M11 key in ChunkStore.update.
            m11TvScheduleId = json.optString("tvScheduleId")
            scheduleId      = mapper.valueFor<Any, String>(parser, json, "TvRecordingsUnit.rec_schedule_id", "")
            isProtected     = mapper.valueFor<Any, Any>(parser, json, "TvRecordingUnit.lockAsset", false) as Boolean
            uuid            = mapper.valueFor<Any, String>(parser, json, "TvRecordingUnit.uuid", "")
            playableUnit    = PlayableImpl(mapper, parser, json)
        }

        /**
         * Fills the lookup key from a program. For a TvRecording the id is taken and the start
         * switches to the schedule start. For any other program the content id becomes the M11
         * schedule id.
         */
        fun setSchedule(program: TvProgram) {
            channelId = program.channelId
            startTime = program.startDateTime
            if (program is TvRecording) {
                id = program.id
                startTime = program.scheduleStartDateTime
            } else {
                m11TvScheduleId = program.contentId
            }
            if (LOCAL_DEBUG) {
                logChunk("setSchedule scheduleKey", mapKeySchedule(), this)
                if (ItvEdgeManager.isM11 && !m11TvScheduleId.isNullOrEmpty()) {
                    logChunk("setSchedule scheduleKeyM11", mapKeyScheduleM11(), this)
                }
                logChunk("setSchedule recordingKey", mapKeyRecording(), this)
            }
        }

        fun logInfo(tag: String?, logPrefix: String) {
            ItvLog.v(tag, "$logPrefix id: $id")
            ItvLog.v(tag, "$logPrefix channelId: $channelId")
            ItvLog.v(tag, "$logPrefix scheduleId: $scheduleId")
            ItvLog.v(tag, "$logPrefix status: $status")
            ItvLog.v(tag, "$logPrefix startTime: $startTime")
        }

        /**
         * Keys are Objects.hash values. A program on channel "c1" starting at 1000 and a task with
         * the same channel and start produce the same schedule key, which is how markForRecording
         * links programs to tasks.
         */
        fun mapKeySchedule(): Int = Objects.hash(channelId, startTime)
        fun mapKeyScheduleM11(): Int = Objects.hash(m11TvScheduleId)
        fun mapKeyRecording(): Int = Objects.hash(id)

        protected open class RecordChunkDataMapper : BaseResponseDataMapper() {
            override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                responseMap["CommonInfoUnit.content_id"] = arrayOf("id")
                responseMap["TvProgramUnit.channel_id"] = arrayOf("channelId")
                responseMap["TvProgramUnit.start_date_time"] = arrayOf("startDateTime")
                responseMap["TvProgramUnit.task_start_date_time"] = arrayOf("taskId")
                responseMap["TvRecordingUnit.status"] = arrayOf("state")
                responseMap["TvRecordingsUnit.rec_schedule_id"] = arrayOf("scheduleId")
                responseMap["TvRecordingUnit.lockAsset"] = arrayOf("lockAsset")
                responseMap["TvRecordingUnit.uuid"] = arrayOf("memorizedEpgId")
                //Playable Unit
                responseMap["PlayableUnit.playable_id"] = arrayOf("id")
                responseMap["PlayableUnit.multiple_playback_resources"] = arrayOf("resources")
                responseMap["PlayableResource.resource_playback_url"] = arrayOf("url")
                responseMap["PlayableResource.resource_protocol"] = arrayOf("protocolInfo")
                responseMap["PlayableResource.resource_padin"] = arrayOf("padIn")
                responseMap["PlayableResource.resource_padout"] = arrayOf("padOut")
                responseMap["PlayableResource.resource_start_offset"] = arrayOf("startOffset")
                responseMap["PlayableResource.resource_end_offset"] = arrayOf("endOffset")
                responseMap["PlayableResource.resource_encryption"] = arrayOf("protocolInfo")
                responseMap["PlayableResource.resource_analytics_sub_object_id"] = arrayOf("id")
                setTransformation("PlayableResource.resource_encryption", EncryptionFromProtocolInfo())
                setTransformation("PlayableResource.resource_encryption", EncryptedFlagTransformation())
                setTransformation("PlayableResource.resource_protocol", ProtocolFromProtocolInfo())
                responseMap["PlayableResource.resource_playback_url"] = arrayOf("url")

                // The raw state string is converted into a ScheduleStatus, with INVALID as the
                // fallback.
                setTransformation("TvRecordingUnit.status", ScheduleStatusTransformation(ScheduleStatus.INVALID))
                setTransformation("TvProgramUnit.task_start_date_time", PastRecordChunkTimeTransformation())
            }
        }

        companion object {
            private val RESP_MAPPER: ResponseDataMapper = RecordChunkDataMapper()

            val EMPTY = emptyArray<RecordChunk>()
        }
    }

    /**
     * Defaults: not a series, empty matching channel, new episodes only, 5 episodes kept, no
     * repeat, no force, and no schedule id, which makes isNewRecording true.
     */
    class RecordParameters : Parcelable {
        var scheduleId: String? = null
        @JvmField
        var isSeries: Boolean = false
        @JvmField
        var matchingChannelId: String? = ""
        @JvmField
        var recordNewEpisodesOnly: Boolean = true
        var repeat: Boolean = false
        @JvmField
        var episodesCount: Int = 5
        var forceRecord: Boolean = false

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other corrupts unparcelled values.
         */
        constructor(parcel: Parcel) {
            isSeries = parcel.readByte().toInt() == 1
            forceRecord = parcel.readByte().toInt() == 1
            matchingChannelId = parcel.readString()
            recordNewEpisodesOnly = parcel.readByte().toInt() == 1
            episodesCount = parcel.readInt()
            repeat = parcel.readByte().toInt() == 1
            scheduleId = parcel.readString()
        }

        @JvmOverloads
        constructor(isSeries: Boolean = false) {
            this.isSeries = isSeries
        }

        /**
         * Copies every field into a fresh instance; recordConfirmedPromise relies on it to hand a
         * detached copy to promiseRecord.
         */
        fun clone(): RecordParameters = RecordParameters().apply {
            isSeries = this@RecordParameters.isSeries
            forceRecord = this@RecordParameters.forceRecord
            matchingChannelId = this@RecordParameters.matchingChannelId
            recordNewEpisodesOnly = this@RecordParameters.recordNewEpisodesOnly
            episodesCount = this@RecordParameters.episodesCount
            repeat = this@RecordParameters.repeat
            scheduleId = this@RecordParameters.scheduleId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte(if (isSeries) 1.toByte() else 0.toByte())
            dest.writeByte(if (forceRecord) 1.toByte() else 0.toByte())
            dest.writeString(matchingChannelId)
            dest.writeByte(if (recordNewEpisodesOnly) 1.toByte() else 0.toByte())
            dest.writeInt(episodesCount)
            dest.writeByte(if (repeat) 1.toByte() else 0.toByte())
            dest.writeString(scheduleId)
        }

        override fun describeContents(): Int = 0

        fun isNewRecording(): Boolean {
            // Without a schedule id, the parameters describe a recording that does not exist yet.
            return TextUtils.isEmpty(scheduleId)
        }

        fun shouldRecordFromCurrentChannel() : Boolean {
            return !TextUtils.isEmpty(matchingChannelId)
        }

        companion object {

            @Throws(JSONException::class)
            fun createSeriesRecParamsFromJSON(json: JSONObject?): RecordParameters? {
                return json?.run {
                    if (TextUtils.equals("SERIES_SCHEDULE", this.getString("type"))) {
                        RecordParameters().apply {
                            isSeries = true
                            // Missing persistedRecordings reads as -1, and a missing
                            // matchingEpisodeType as ALL, which makes recordNewEpisodesOnly false.
                            episodesCount = this@run.optInt("persistedRecordings", -1)
                            recordNewEpisodesOnly = TextUtils.equals("FIRST_RUN", this@run.optString("matchingEpisodeType", "ALL"))
                            val list = this@run.optJSONArray("matchingChannelIds")
                            matchingChannelId = if (list != null && list.length() > 0) list.getString(0) else ""
                            scheduleId = this@run.getString("id")
                        }
                    } else null
                }
            }

            @JvmField
            val CREATOR: Parcelable.Creator<RecordParameters> = object : Parcelable.Creator<RecordParameters> {
                override fun createFromParcel(`in`: Parcel): RecordParameters {

                     return RecordParameters(`in`)
                 }

                override fun newArray(size: Int): Array<RecordParameters?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    companion object {
        const val TAG: String = "RecordingsDataManager_v3"

        /**
         * Shared by every manager instance, so deferred marking is global rather than per manager.
         */
        private val MARK_RECORDINGS_HANDLER = MarkRecordingsHandler()

        /**
         * Pause in milliseconds after protect and stop requests before their promises resolve.
         */
        private const val RS_SLEEP_TIMEOUT: Long = 1000

        /**
         * Maximum wait in milliseconds for a pager value in getChunks and getSchedules.
         */
        private const val PAGE_CALL_TIMEOUT: Long = 4000

        //------------------------------------------------------------------------------------
        //-                                 Helpers
        //------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------
        //+                            Various External Helpers
        //------------------------------------------------------------------------------------
        @JvmStatic
        fun isRecordable(program: CommonInfo): Boolean {
            // Unrestricted programs, series objects and schedules qualify. A plain TvProgram must
            // also be on an NDVR-enabled channel and not yet ended, while a SingleRecording skips
            // that check. Example: a program that ended a minute ago on an NDVR channel is not
            // recordable.
            val result = !program.isRestricted() && (program is TvProgram
                    || program is ItvSeriesObject
                    || program is ScheduleBrowse)
                    // filter TvProgram.isNdvrEnabled, not SingleRecording
                    && (program !is TvProgram
                    || program is SingleRecording
                    || (program.isNdvrEnabled()
                    && program.getEndDateTime() > System.currentTimeMillis()))

            return result
        }

        /**
         * Non-program items without a channel yield an empty string, which getSchedule still sends
         * as channelid.
         */
        private fun getChannelId(info: CommonInfo): String {
            return when (info) {
                is TvProgram -> {
                    info.getChannelId().toString()
                }
                is ScheduleBrowse -> {
                    info.channelId
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * A series ScheduleBrowse yields 0, so series lookups are not tied to one airing:
         * getSchedule substitutes the current time, and outside M11 getRecordings accepts any
         * start.
         */
        private fun getStartTime(info: CommonInfo): Long {
            return when (info) {
                is TvProgram -> {
                    info.getStartDateTime()
                }
                is ScheduleBrowse -> {
                    val program = info
                    if (TextUtils.isEmpty(program.seriesId)) {
                        program.startDateTime
                    } else {
                        0L
                    }
                }
                else -> {
                    0L
                }
            }
        }

        fun getProgramId(info: CommonInfo?): String {
            if (info == null) return ""
            // Single recordings are identified by their content id, checked before the type-based
            // branches.
            return if (info.getType() === ItvObjectType.SINGLE_RECORDING) {
                info.getContentId()
            } else when (info) {
                is TvProgram -> {
                    info.getProgramId()
                }
                is ScheduleBrowse -> {
                    return info.programId
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Resolves series ids through a fixed chain: a single recording's parent season, season
         * recordings, assets with a season object, series objects, schedules, then Episodic items.
         * Anything else yields an empty string, and a single recording without a parent season
         * goes through the null check and also yields "".
         */
        @JvmStatic
        fun getSeriesId(info: CommonInfo?): String {
            if (info == null) return ""
            if (info.getType() === ItvObjectType.SINGLE_RECORDING) {
                // For a single recording, the series id is looked up on its parent season; one
                // without a parent season has none.
                return getSeriesId((info as SingleRecording).getParentSeason() as CommonInfo?)
            }
            if (info is SeasonRecording) {
                return info.seriesId
            }
            if (info is TvAsset && info.getSeasonObject() != null) {
                return info.getSeriesId()
            }
            if (info is ItvSeriesObject) {
                return info.getContentId()
            }
            if (info is ScheduleBrowse) {
                return info.seriesId
            }
            return if (info is Episodic) {
                (info as Episodic).getEpisodeSeriesId()
            } else ""
        }

        /**
         * Every preset category pages in blocks of 1000.
         */
        private fun makeCategory(baseURL: String, title: Int): ItvParentObject {
            val category = ItvPresetObject(baseURL, title)
            category.pagingPromise.pageSize = 1000
            return category
        }

        /**
         * Null-tolerant so optional parents can be passed directly.
         */
        private fun invalidateChildren(category: Cacheable.Parent<*>?) {
            category?.invalidateChildren()
        }

        /**
         * Fills the resource with the remaining amount, total minus used, then the total, both
         * formatted by getFormattedTime; without a context the result is an empty string.
         */
        @JvmStatic
        fun getQuotaString(context: Context?, resource: Int, quotaPair: Pair<Long, Long>): String {
            return if (context != null) {
                context.getString(resource,
                    getFormattedTime(quotaPair.first - quotaPair.second, context),
                    getFormattedTime(quotaPair.first, context))
            } else {
                ""
            }
        }

        /**
         * Hours are value / 3600 and minutes are (value / 60) % 60. For 5400 the result is "1"
         * plus the hour label, a space, "30" plus the minute label. For 7200 only the hour part is
         * written, and for 120 only "2" plus the minute label.
         */
        private fun getFormattedTime(millisecond: Long, context: Context): String {
            val hours = millisecond.toInt() / 3600
            val minutes = (millisecond / 60).toInt() % 60
            val str = StringBuilder()
            if (hours != 0) {
                str.append(hours).append(context.getString(R.string.meta_lbl_hour_short))
                    .append(" ")
            }
            if (hours != 0 && minutes == 0) {
            } else {
                str.append(minutes).append(context.getString(R.string.meta_lbl_min_short))
            }
            return str.toString()
        }

        /**
         * Fixed US locale so digits format the same on every device; toTime uses it only for log
         * output.
         */
        private val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.US)
        fun toTime(millis: Long): String {
            val result = timeFormatter.format(Date(millis))
            return result
        }

        /**
         * When debugChannel is empty every chunk is logged; otherwise only chunks on that channel,
         * with the start printed by toTime.
         */
        internal fun logChunk(msg: String, key: Int, chunk: RecordChunk) {
             if (debugChannel.isEmpty() || chunk.channelId == debugChannel) {
                 ItvLog.d(TAG,
                     "logChunk " + msg + ": (key: " + key + ")" + "  (id: " + chunk.id + ")" +
                         " (channel: " + chunk.channelId + ")" +
                         " (start: " + toTime(chunk.startTime) + ")" +
                         " " + chunk.javaClass.simpleName)
             }
        }
    }
}
