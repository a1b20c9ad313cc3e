/*
 * Deletes a TV recording and wraps the returned string with Promise.forValue. An ongoing recording
 * with a record task id has that task deleted, and every other recording goes through
 * deleteRecording.
 */
package com.vallenex.android.remotescheduler

import android.text.TextUtils
import com.vallenex.android.constants.ScheduleStatus
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.utils.async.Promise

suspend fun RecordingsDataManager_v3.promiseDeleteRecording(recording: TvRecording): Promise<String> {
    // For example, an ONGOING recording with an empty task id falls through to deleteRecording.
    return Promise.forValue(if (recording.status == ScheduleStatus.ONGOING
        && !TextUtils.isEmpty(recording.srsRecordTaskId)
    ) {
        deleteRecordingTask(recording.srsRecordTaskId)
    } else {
        deleteRecording(recording)
    })
}
