/*
 * Exposes the manager's present-recording promise creation as a suspending extension on
 * RecordingsDataManager_v3. The futures, recording, executing manager and bundle object are passed
 * straight through.
 */
package com.vallenex.android.remotescheduler

import com.vallenex.android.ManagerHolder
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.utils.async.Promise
import java.util.concurrent.Future

suspend fun RecordingsDataManager_v3.presentRecordingPromise(
    futures: Array<Future<Any?>>, recording: CommonInfo?, executingManager: ManagerHolder, obj: RecordingInfoBundleObject
): Promise<RecordingInfoBundleObject> = createPresentRecordingPromiseCall(futures, recording, executingManager, obj)
