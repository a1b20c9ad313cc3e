/*
 * Deletes a record chunk by its id and wraps the returned string with Promise.forValue. Past
 * chunks go through a single-recording delete and all other chunks through a recording-task
 * delete.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.PastRecordChunk
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3.RecordChunk
import com.vallenex.android.utils.async.Promise

suspend fun RecordingsDataManager_v3.promiseDeleteRecording(chunk: RecordChunk): Promise<String> {
    return Promise.forValue(if (chunk is PastRecordChunk) {
        // The id is asserted non-null in both branches, so a chunk without an id throws before
        // anything is deleted.
        deleteSingleRecording(chunk.id!!)
    } else {
        deleteRecordingTask(chunk.id!!)
    })
}
