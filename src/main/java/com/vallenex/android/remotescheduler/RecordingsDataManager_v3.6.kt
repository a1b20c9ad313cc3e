package com.vallenex.android.remotescheduler

import android.text.TextUtils
import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvSession
import com.vallenex.android.ManagerHolder
import com.vallenex.android.R
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Episodic
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.interfaces.VideoDetails
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.async.SyncAdapter
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class RecordingsDataManager_v3 : AbsDataManager() {

    private lateinit var listeners: MutableList<WeakReference<RecordingsDataManager_v3.RecordingsDataListener>>

    abstract class RecordingsDataListener {
        var debugTag: String? = null

        abstract fun onUpdate()

        companion object {
            val TAG: String = RecordingsDataManager_v3.RecordingsDataListener::class.java.simpleName
        }
    }

    fun registerListener(recordingsDataListener: RecordingsDataManager_v3.RecordingsDataListener) {
        synchronized(listeners) {
            // Removing first keeps one entry per listener even if registered twice, and also
            // prunes collected references.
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
            // True only if at least one reference, matching or collected, was removed.
            return listeners.removeAll(remove)
        }
    }

    fun notifyListenersForUpdate() {
        // Generic observers are notified before the typed listeners.
        notifyForUpdate(null, null)

        synchronized(listeners) {
            // onUpdate runs while holding the list lock, so a listener that registers or
            // unregisters from another thread inside it will block; same-thread calls re-enter the
            // lock.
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

        // The bundle is assembled only after the home session yields a ManagerHolder and all three
        // fetches finish.
        return ItvSession.getInstance().home().alsoPromise { managerHolder ->
            PromiseGroup(
                    { futures ->
                        Present(edgeManager.network.makePromise(SuspendCallable.create {
                            createPresentRecordingPromiseCall(
                                    futures,
                                    info,
                                    managerHolder,
                                    recordingInfoBundleObject)
                        }))
                    },
                    Promise.upcast(getRecordings(info)),
                    Promise.upcast(getRecordingAsset(info)),
                    Promise.upcast(promiseRecordingSchedule(info))
            )
        }
    }

    private suspend fun createPresentRecordingPromiseCall(
            recordingFutures: Array<Future<Any>>,
            info: CommonInfo,
            managerHolder: ManagerHolder,
            recordingInfoBundleObject: RecordingInfoBundleObject
    ): Promise<RecordingInfoBundleObject> {
        val recordingResult: List<SingleRecording>?
        val recordChunk: RecordChunk?
        val schedule: RsSchedule?
        try {
            // The three futures follow the PromiseGroup argument order: recordings, recording
            // asset, schedule. A failure in any of them fails the whole result instead of
            // producing a partial bundle.
            recordingResult = recordingFutures[0].get() as? List<SingleRecording>
            recordChunk = recordingFutures[1].get() as? RecordChunk
            schedule = recordingFutures[2].get() as? RsSchedule
        } catch (e: Exception) {
            return Promise.forError(e)
        }

        var seriesSchedule: ScheduleBrowse? = null
        // A ScheduleBrowse with a series id is treated as a series schedule, not a single one.
        var myScheduledSingleRecord: ScheduleBrowse? = if (info is ScheduleBrowse) info else null
        if (myScheduledSingleRecord != null && !TextUtils.isEmpty((myScheduledSingleRecord as ScheduleBrowse).seriesId)) {
            seriesSchedule = myScheduledSingleRecord as ScheduleBrowse?
            myScheduledSingleRecord = null
        }

        var currentRecording: SingleRecording? = if (info is SingleRecording) info else null


        val seasons = mutableListOf<SeasonRecording>()
        val recDetailsCache = HashMap<String, SeasonRecording>()

        // Season entries are collected separately; the first non-season entry becomes the current
        // recording only when the selected info was not already a SingleRecording.
        recordingResult?.forEach {
            val recording = it as SingleRecording
            if (recording is SeasonRecording) {
                seasons.add(recording)

                try {
                    // Details are fetched one season at a time, suspending for each. Only parent
                    // seasons of SingleRecordingDetails are cached, keyed as
                    // seriesId_seasonNumber, e.g. series "S1" season 2 gives "S1_2".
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

        // A fetched schedule overrides the one taken from info: with a series id it becomes the
        // series schedule, otherwise the single schedule.
        schedule?.also { schedule ->
            if (!TextUtils.isEmpty(schedule.seriesId)) {
                seriesSchedule = schedule
            } else myScheduledSingleRecord = schedule
        }

        when {
            // Any existing schedule, season, asset or fetched schedule means something is already
            // recorded, so the button offers EDIT instead of RECORDING.
            seriesSchedule != null ||
                    seasons.isNotEmpty() ||
                    recordChunk != null ||
                    schedule != null -> {
                recordingInfoBundleObject.buttonState = RecordingInfoBundleObject.RecordingButtonState.EDIT
                // Series parameters are rebuilt from the fetched schedule's JSON, so this assumes
                // a series schedule only exists when schedule is non-null.
                if (seriesSchedule != null) seriesSchedule!!.recordParameters = RecordParameters.createSeriesRecParamsFromJSON(schedule!!.getJsonObject())
            }
            else -> recordingInfoBundleObject.buttonState = RecordingInfoBundleObject.RecordingButtonState.RECORDING
        }

        recordingInfoBundleObject.rsSchedules = schedule?.let { listOf(it) } ?: emptyList()
        recordingInfoBundleObject.recordingAsset = recordChunk
        recordingInfoBundleObject.recordingTask = schedule?.rsTask
        recordingInfoBundleObject.recordingSchedule = myScheduledSingleRecord
        recordingInfoBundleObject.seriesRecordingSchedule = seriesSchedule
        recordingInfoBundleObject.singleRecording = currentRecording
        recordingInfoBundleObject.seasonRecordings = seasons
        recordingInfoBundleObject.recDetails = recDetailsCache

        recordingInfoBundleObject.generateRecordingOptions(managerHolder.epg, 0, managerHolder.itvSession.context)

        return Promise.forValue(recordingInfoBundleObject)
    }

    fun recordConfirmedPromise(
            msg: ChoiceDefinition,
            recordingInfoBundleObject: RecordingInfoBundleObject,
            forceRecord: Boolean): Promise<String> {
        // Parameters are cloned so the request cannot be changed by later edits to the bundle.
        val parameters = recordingInfoBundleObject.recordParameters.clone()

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
        val current = recordingInfoBundleObject.run {
            when {
                // Prefer the schedule task, unless the selected asset is a recording details
                // object whose task id differs from it; then the asset itself is the thing to
                // delete.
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

        // A non-series delete of a known task or asset is handled alone; otherwise the elvis falls
        // through to deleting season recordings, and yields null when there are none.
        return if (!series && current != null) {
            promiseDeleteRecording(current)

        } else null ?:
                if (currentRecordings.isNotEmpty()) {

                    when {
                        // Deleting a season needs an episodic selection; if no matching season
                        // recording exists the result is null.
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
        val schedule = if (series) recordingInfoBundleObject.seriesRecordingSchedule else recordingInfoBundleObject.recordingSchedule
        return when (msg.choiceId) {
            -402 -> promiseEnableTask(false, recordingInfoBundleObject.recordingTask, false)
            else -> if (schedule != null) promiseCancelRecording(schedule) else null
        }

    }

    private fun getCurrentRecording(series: Boolean, recordingInfoBundleObject: RecordingInfoBundleObject): List<TvRecording> {

        val taskOrAsset = when (recordingInfoBundleObject.recordingTask) {
            null -> recordingInfoBundleObject.recordingAsset
            else -> recordingInfoBundleObject.recordingTask
        }

        return when {

            // A single delete with a known task or asset needs no season list, so an empty list is
            // returned; every other case deletes the season recordings.
            !series && taskOrAsset != null -> listOf()
            else -> recordingInfoBundleObject.seasonRecordings
        }
    }

    /**
     * The lookup runs on the network executor and always resolves with whatever getMemorizedObject
     * returns.
     */
    fun getMemorizedObjectPromise(memorizedId: String): Promise<CommonInfo> = edgeManager.network.makePromise(Callable { Promise.forValue(getMemorizedObject(memorizedId)) })
}
