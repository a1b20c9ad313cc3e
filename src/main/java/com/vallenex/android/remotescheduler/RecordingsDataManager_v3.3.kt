package com.vallenex.android.remotescheduler

import com.vallenex.android.AbsDataManager
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.m11.client.sdk.Serializer
import kotlinx.coroutines.delay

@Suppress("PrivatePropertyName")
class RecordingsDataManager_v3 : AbsDataManager() {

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
        // An RsSchedule already carries its schedule id; other schedules are looked up first, and
        // a null id or lookup throws a NullPointerException.
        val scheduleId = if (schedule is RsSchedule) schedule.contentId!!
        else getSchedule(schedule)!!.getString("id")
        return cancelRecording(scheduleId)
    }

    /**
     * Cancel a recording that's scheduled to be recorded
     *
     * @param scheduleId schedule id that represents a recording
     */
    private suspend fun cancelRecording(scheduleId: String): String {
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
        val params = HashMap<String, Any>()
        params["taskId"] = recordingTaskId
        val serialize =
            Serializer.serialize(edgeManager.suspendRequestCollection("rs", "stopRecording", params)).also {
                status()
            }
        // Waits one second after the stop request before returning, so the caller does not act on
        // the task while the stop is still taking effect.
        delay(1000L)
        return serialize
    }

    /**
     * Delete a recording
     *
     * @param recording recording to delete
     */
    internal suspend fun deleteRecording(recording: TvRecording): String {
        return if (recording is SeasonRecording) {
            deleteSeriesRecording(recording)
        } else {
            // status() runs once after either branch, including after a series deletion that
            // removed several recordings.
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
        // Stays empty when every recording in the season is protected, or when the refetch branch
        // runs, because the recursive call's result is discarded there.
        var response: String = ""
        if (seasonRec.recordings.size > 0) {
            for (rec in seasonRec.recordings) {
                // Protected recordings are skipped, so only the response of the last unprotected
                // deletion is returned.
                if (!rec.isProtected)
                    response = deleteSingleRecording(rec.id)
            }
        } else {
            // An empty recording list may only mean the season was not fully loaded, so it is
            // refetched once before giving up; if the refetch is also empty, the call throws.
            val sr = edgeManager.getInfo(seasonRec) as SeasonRecording
            if (sr.recordings.size > 0) {
                deleteSeriesRecording(sr)
            } else {
                throw EdgeCommException("Can't delete season recording!")
            }
        }
        return response;
    }
}
