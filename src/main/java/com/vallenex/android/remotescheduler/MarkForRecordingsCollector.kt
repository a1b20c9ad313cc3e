/*
 * Collects EPG pages from a flow and hands each one to the recordings manager to mark programs for
 * recording. It asks the manager to notify for update only when marking reports a change.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.backoffice.tv.EpgPage
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import kotlinx.coroutines.flow.FlowCollector

internal class MarkForRecordingsCollector<T>(private val manager: RecordingsDataManager_v3) :
    FlowCollector<EpgPage> {

    override suspend fun emit(value: EpgPage) {
        try {
            if (manager.markForRecording(value)) {
                manager.notifyForUpdate(null, null)
            }
        } catch (e: Exception) {
            // Exceptions are logged and not rethrown, so emit returns normally and the flow goes
            // on with the next page.
            ItvLog.d(RecordingsDataManager_v3.TAG, "Can't mark recording programs!", Promise.unwrap(e))
        }
    }
}
