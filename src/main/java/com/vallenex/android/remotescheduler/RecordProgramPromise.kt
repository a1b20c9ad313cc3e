/*
 * Schedules a program recording, first cancelling the old schedule when an existing recording
 * becomes a series; the manager's cache is invalidated even if scheduling throws.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.async.Promise

suspend fun recordProgramPromise(self: RecordingsDataManager_v3, record: RecordingsDataManager_v3.RecordParameters, program: CommonInfo): Promise<String> {
	return try {
		return if (!record.isNewRecording() && record.isSeries) {
			// an existing recording is turned into a series: cancel its schedule first
			self.cancelRecording(record.scheduleId!!)
			Promise.forValue(self.scheduleRecording(program, record))
		} else {
			Promise.forValue(self.scheduleRecording(program, record))
		}
	} finally {
		self.invalidateCache()
	}
}
