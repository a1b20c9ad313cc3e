package com.vallenex.android.remotescheduler

import android.text.TextUtils
import androidx.core.util.Pair
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.tv.EpgDataManager
import com.vallenex.android.constants.ScheduleStatus
import com.vallenex.android.constants.Task
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.async.SyncAdapter
import com.vallenex.m11.client.sdk.Serializer
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

class RecordingsDataManager_v3 : AbsDataManager() {
    private val mEpg: EpgDataManager? = null

    /**
     * Listeners are held weakly, so registering does not keep a listener alive.
     */
    private val listeners: MutableList<WeakReference<RecordingsDataListener>>  = ArrayList()

    /**
     * Receiver notified through [onUpdate] when the recordings data changes.
     */
    abstract class RecordingsDataListener {
        companion object {
            val TAG: String = RecordingsDataListener::class.java.simpleName
        }

        var debugTag: String? = null

        abstract fun onUpdate()

    }

    /**
     * Delete a single recording.
     * @param recordingId asset id of the recording
     * @return response
     */
    suspend fun deleteSingleRecording(recordingId: String): String {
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
        val jsonObject = edgeManager.suspendRequestM11Object(
            "rs",
            "getQuota",
            null
        ) as JSONObject
        val total = jsonObject.optLong("total", 0L)
        val used = jsonObject.optLong("used", 0L)

        // Used is capped at total so callers never show more than 100%; e.g. total 100, used 120
        // gives (100, 100). A missing field reads as 0, so a reply without "total" yields (0, 0).
        return Pair.create(total, Math.min(used, total))
    }

    private suspend fun status() {
        edgeManager.suspendRequestCollection("rs", "status", null)
    }

    private suspend fun getSchedule(schedule: ScheduleBrowse): JSONObject? {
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
        val params: MutableMap<String, Any> = HashMap()
        if (!TextUtils.isEmpty(programId)) {
            params["programid"] = programId
        }
        if (!TextUtils.isEmpty(seriesId)) {
            params["seriesid"] = seriesId
        }
        // At least one of programid or seriesid must be sent, so the request is refused before any
        // network call when both are empty.
        if (params.isEmpty()) {
            throw EdgeCommException("getSchedule(): Both programId and seriesId are emtpty!")
        }
        // A start time of 0 or below is replaced by the current time in milliseconds.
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
        val schedule: MutableMap<String, Any?> = HashMap()

        schedule["seriesId"] = getSeriesId(program)
        // Number of episodes the series keeps, taken straight from episodesCount.
        schedule["persistedRecordings"] = params.episodesCount

        // FIRST_RUN limits the series schedule to new episodes; when the flag is off the key is
        // left out.
        if (params.recordNewEpisodesOnly) {
            schedule["matchingEpisodeType"] = "FIRST_RUN"
        }

        // Restricts matching to the single channel in matchingChannelId; without it the series is
        // matched on any channel.
        if (params.shouldRecordFromCurrentChannel()) {
            val matchingChannels = ArrayList<Any?>(1)
            matchingChannels.add(params.matchingChannelId)
            schedule["matchingChannelIds"] = matchingChannels
        }
        return schedule
    }


    private fun createSingleRecordParams(program: TvProgram): Map<String, Any?> {
        val schedule: MutableMap<String, Any?> = HashMap()
        schedule["programId"] = getProgramId(program)

        // Add required recording object
        val recording: MutableMap<String, Any> = HashMap()
        // The Edge call expects a list of recording tasks; a single-program recording sends a list
        // with exactly one task.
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
        val programId = getProgramId(info)
        val seriesId = getSeriesId(info)
        var result: RsSchedule? = null
        // With neither id present no request is made and null is returned.
        if (!TextUtils.isEmpty(programId) || !TextUtils.isEmpty(seriesId)) {
            val channelId = getChannelId(info)
            val startTime = getStartTime(info)

            val jsonObject: JSONObject?
            try {
                jsonObject = getSchedule(programId, seriesId, startTime, channelId)
            } catch (e: EdgeCommException) {
                val responseCode = e.getResponseCode()
                // Only 404 and 500 from findSchedule are read as "no schedule" and give null; any
                // other failure is rethrown to the caller.
                if (responseCode != HttpURLConnection.HTTP_NOT_FOUND && responseCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw e
                }

                return null
            }
            if (jsonObject != null) {
                result = ItvJSONParser.parse(RsSchedule::class.java, jsonObject)
                // The recording task and the raw JSON are set after parsing; they are filled in
                // separately from what the parser maps.
                result.setRsTask(RsSchedule.parseRecordingTask(jsonObject))

                result.setJsonObject(jsonObject)
            }
        }
        return result
    }

    @Throws(Exception::class)
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo): T {
        val ret = super.get<T>(parent)
        if (ret is TvProgram) {
            // Programs fetched here get their channel attached from the EPG when one is set; other
            // item types pass through unchanged.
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
        // The refresh check runs before waiting so a stale promise is reloaded and not returned as
        // is.
        promise.checkRefresh()
        // The value is force-unwrapped, so a null result from the wait ends in a
        // NullPointerException rather than an empty array.
        return SyncAdapter.suspendValueForPromise<Array<RecordChunk>>(promise, 4000, TimeUnit.MILLISECONDS)!!
    }

    /**
     * Refreshes the promise if needed and waits up to 4 seconds for its value.
     * @param promise the schedules promise
     * @return the schedules
     */
    @Throws(Exception::class)
    private suspend fun getSchedules(promise: PagerPromise<out List<CommonInfo>>): List<CommonInfo> {
        promise.checkRefresh()
        // Same 4 second wait as getChunks; a null value also throws here.
        return SyncAdapter.suspendValueForPromise<List<CommonInfo>>(promise, 4000, TimeUnit.MILLISECONDS)!!
    }

    private fun getRecordingTaskStatus(rec: RecordChunk?, isSeries: Boolean): Task {
        // On M11 every series item is reported as SERIES_ASSET whatever its chunk status;
        // otherwise a full asset wins, a missing chunk or disabled task means unscheduled, and
        // anything else is a pending recording.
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
        // Access to the list is guarded by its own monitor; listeners that have been garbage
        // collected return null from get() and never match.
        synchronized(listeners) {
            return listeners.any{ weakref -> weakref.get() == listener}
        }
    }

}
