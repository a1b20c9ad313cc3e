package com.vallenex.android.remotescheduler

import androidx.core.util.Pair
import com.vallenex.android.AbsDataManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.throwables.InsufficientQuotaException
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.HopelessFuture
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.m11.client.sdk.Serializer
import java.io.IOException
import kotlinx.coroutines.delay
import org.json.JSONException

class RecordingsDataManager_v3 : AbsDataManager() {

    private val TAG = RecordingsDataManager_v3::class.java.simpleName

    private lateinit var mSessionDataManager: SessionDataManager

    /**
     * Reads the pair as (total, used) and returns used/total as a whole percent capped at 100,
     * e.g. total 200, used 50 gives 25. Any null part counts as full (100).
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

                // Float math keeps the fraction before truncation; 199/200 gives 99, not 100.
                val percent = (it * 1.0f / f * 100).toInt()
                return if (percent <= 100) percent else 100
            }
        }

        return 100
    }

    fun promiseCancelRecording(schedule: ScheduleBrowse): Promise<String> {
        return getEdgeManager().network.makePromise(
            SuspendCallable.create {
                Promise.forValue(cancelRecording(schedule))
            }
        )
    }

    fun promiseStopRecording(recordingTaskId: String): Promise<String> {
        return getEdgeManager().network.makePromise(SuspendCallable.create {
            try {
                // The cache is invalidated in finally so it is dropped even when the delete
                // request throws.
                Promise.forValue(deleteRecordingTask(recordingTaskId))
            } finally {
                invalidateCache()
            }
        })
    }

    //region RecordChunk Actions

    private fun promiseDeleteRecordingList(seasons: List<TvRecording>): Promise<String> {
        val chunks = ArrayList<Promise<String>>(seasons.size)

        for (season in seasons) {
            chunks.add(promiseDeleteRecording(season))
        }

        // Fails with the first error, otherwise resolves with an empty string
        return PromiseGroup<String>(combine@{ futures ->
            for (future in futures!!) {
                val pending = future!!
                try {
                    pending.get()
                } catch (e: Exception) {
                    return@combine HopelessFuture<String>(e)
                }
            }
            // Success carries no payload; callers get an empty string.
            Present("")
        }, chunks)
    }

    private fun promiseDeleteRecording(recording: TvRecording): Promise<String> {
        return getEdgeManager().network.makePromise(
            SuspendCallable.create {
                Promise.forValue(deleteRecordingTask(recording.id))
            }
        )
    }
    private fun promiseDeleteRecording(recordChunk: RecordChunk): Promise<String> {
        return getEdgeManager().network.makePromise(
            SuspendCallable.create {
                Promise.forValue(deleteRecordingTask(recordChunk.id))
            }
        )
    }

    //endregion RecordChunk Actions


    //region Quota

    fun promiseGetQuota(): Promise<Pair<Long, Long>> {
        ItvLog.d(TAG, "promiseGetQuota")

        return getEdgeManager().network.makePromise(SuspendCallable.create {
            Promise.forValue(getQuota())
        })
    }

    /**
     * Hands back onQuotaEnsured only when quota use is below the session warning percent. A
     * warning percent of zero or less turns the check off.
     */
    private fun <T> ensureQuota(onQuotaEnsured: Promise<T>): Promise<T> {
        return promiseGetQuota().alsoPromise { pair ->
            if (mSessionDataManager.quotaWarningPercent > 0) {
                // Reaching the threshold exactly also fails, so a warning at 80 rejects 80% use.
                if (mSessionDataManager.quotaWarningPercent <= getQuotaPercentage(pair!!)) {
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
        val params = HashMap<String, Any?>()
        params["state"] = if (isEnabled) "ENABLED" else "DISABLED"
        params["scheduleId"] = task.scheduleId
        params["taskId"] = task.id

        // "rs" and the method name pick the remote-scheduler endpoint; params go out as given, so
        // scheduleId or taskId may be sent as null.
        val jsonNode = getEdgeManager().suspendRequestCollection("rs", "editTask", params)

        val responseQualifier = Serializer.serialize(jsonNode)

        // Status is refreshed only after the request returns without throwing.
        status()

        return responseQualifier
    }

    @Throws(IOException::class, EdgeCommException::class, InterruptedException::class)
    private suspend fun setProtectRecording(isProtect: Boolean, task: RecordChunk) {
        val params = HashMap<String, Any?>()

        params["lockAsset"] = isProtect
        params["assetId"] = task.id

        getEdgeManager().suspendRequestCollection("rs", "protectRecording", params)

        status()

        // Waits a second after the status call before returning, so callers resume only after that
        // pause.
        delay(1000)
    }


}
