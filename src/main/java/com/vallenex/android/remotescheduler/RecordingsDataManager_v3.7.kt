package com.vallenex.android.remotescheduler

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.core.util.Pair

import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvParentObject
import com.vallenex.android.ItvPresetObject
import com.vallenex.android.R
import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.tv.EpgPage
import com.vallenex.android.backoffice.tv.ItvSeriesObject
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.Episodic
import com.vallenex.android.interfaces.TvAsset
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

class RecordingsDataManager_v3(authData: AuthData? = null) : AbsDataManager(authData) {
    private var markRecordingsJob: Job? = null
    private val mPastRecordChunks: RecordChunkParent
    internal val mFutureRecordChunks: RecordChunkParent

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
    fun getMemorizedObject(memorizedId: String?): CommonInfo {
        // Throws NullPointerException when memorizedId is null.
        val xml = edgeManager.getRecordingAssetsInfo(memorizedId!!)
        return ItvJSONParser.parse(xml, false) as CommonInfo
    }

    fun cancelDelayedMarkForRecording() {
        MARK_RECORDINGS_HANDLER.cancelDelayedMarkForRecording()
    }

    override fun cleanup() {
        super.cleanup()
        // Cleanup also drops any pending delayed mark, which is held by the shared handler.
        cancelDelayedMarkForRecording()
    }

    fun destroy() {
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
        val pastMap = HashMap<Int, RecordChunk>()
        val futureMap = HashMap<Int, RecordChunk>()
        var futureUpdateTime: Long = 0
        var pastUpdateTime: Long = 0
        var pastRecordings = emptyArray<RecordChunk>()
        var futureRecordings = emptyArray<RecordChunk>()

        fun clear() {
            pastMap.clear()
            futureMap.clear()
        }

        /**
         * Lookup order is the future schedule key, then the M11 schedule key (M11 only), then the
         * past maps. A chunk found in the future map therefore wins over a past one with the same
         * key.
         */
        fun getFutureOrPastChunk(recKey: RecordChunk): RecordChunk? {
            var chunk = futureMap[recKey.mapKeySchedule()]
            if (chunk != null) return chunk

            // try M11 "scheduleId"
            chunk = if (ItvEdgeManager.isM11()) futureMap[recKey.mapKeyScheduleM11()] else null
            if (chunk != null) return chunk

            // try past
            return getPastChunk(recKey)
        }

        fun getPastChunk(recKey: RecordChunk): RecordChunk? {
            val chunk = pastMap[recKey.mapKeyRecording()]
            return chunk ?: pastMap[recKey.mapKeySchedule()]
        }

        suspend fun checkForUpdate() {
            // The arrays are refetched on every call, even when the update-time check below then
            // skips rebuilding the maps.
            pastRecordings = getChunks(getPastRecordPager())
            futureRecordings = getChunks(getFutureRecordPager())

            if (mFutureRecordChunks.getUpdateTime() != futureUpdateTime ||
                mPastRecordChunks.getUpdateTime() != pastUpdateTime) {
                futureUpdateTime = mFutureRecordChunks.getUpdateTime()
                pastUpdateTime = mPastRecordChunks.getUpdateTime()

                // Both maps are rebuilt only when either parent's update time has moved. When
                // nothing changed, the freshly fetched arrays are kept but the maps stay as they
                // were.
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
            if (chunks == null) return

            for (chunk in chunks) {
                val scheduleKey = chunk.mapKeySchedule()
                if (LOCAL_DEBUG) logChunk("update chunk schedule", scheduleKey, chunk)

                // Recorded chunks go in under both their recording key and their schedule key, so
                // getPastChunk finds them either way. Future chunks are keyed by schedule only.
                if (map === pastMap) {
                    val recordingKey = chunk.mapKeyRecording()
                    if (LOCAL_DEBUG) logChunk("update chunk recording", recordingKey, chunk)
                    map[recordingKey] = chunk

                    // recorded chunks are also keyed by their schedule
                    map[scheduleKey] = chunk
                } else {
                    map[scheduleKey] = chunk

                    // on M11 also key by the M11 'scheduleId' when present
                    if (ItvEdgeManager.isM11() && chunk.getM11TvScheduleId()?.isNotEmpty() == true) {
                        val scheduleKeyM11 = chunk.mapKeyScheduleM11()
                        if (LOCAL_DEBUG) logChunk("update chunk scheduleM11", scheduleKeyM11, chunk)
                        map[scheduleKeyM11] = chunk
                    }
                }
            }
        }
    }

    /**
     * One handler is shared by every instance through the companion object and runs on the main
     * looper. The stored manager and page are simply the last ones passed in.
     */
    private class MarkRecordingsHandler internal constructor() : Handler(Looper.getMainLooper()) {
        private val mRecordings = AtomicReference<RecordingsDataManager_v3?>(null)
        private val epgPage = AtomicReference<EpgPage?>(null)
        /**
         * Both references are read once up front, so a concurrent markForRecordingDelayed call
         * cannot mix a new manager with an old page inside one run.
         */
        override fun handleMessage(msg: Message) {
            val recordings = mRecordings.get()
            val epgPage = epgPage.get()
            if (recordings != null && epgPage != null) recordings.launchMarkForRecordings(epgPage)
        }

        fun markForRecordingDelayed(recordings: RecordingsDataManager_v3?, epgPage: EpgPage?) {
            mRecordings.set(recordings)
            this.epgPage.set(epgPage)
            // While a message is pending, a new call only replaces the stored manager and page.
            // The timer is not restarted, so the latest page is the one marked when it fires. A
            // null page stores nothing new to run, and handleMessage then does nothing.
            if (epgPage != null && !hasMessages(0)) {
                // The delay is a whole number of seconds in 0..599, so it may be zero, which makes
                // the send immediate.
                val delayInSeconds = Random().nextInt(RANDOM_BOUND_SECONDS)
                ItvLog.d(TAG, "markForRecording in $delayInSeconds seconds")
                sendEmptyMessageDelayed(0, TimeUnit.SECONDS.toMillis(delayInSeconds.toLong()))
            }
        }

        fun cancelDelayedMarkForRecording() {
            removeMessages(0)
        }
        companion object {
            private val RANDOM_BOUND_SECONDS = 600
        }
    }

    companion object {
        val TAG = logger(RecordingsDataManager_v3::class.java)
        private val MARK_RECORDINGS_HANDLER = MarkRecordingsHandler()

        //------------------------------------------------------------------------------------
        //-                                 Helpers
        //------------------------------------------------------------------------------------
        //------------------------------------------------------------------------------------
        //+                            Various External Helpers
        //------------------------------------------------------------------------------------
        @JvmStatic
        fun isRecordable(program: CommonInfo): Boolean {
            // A program must be unrestricted and be a TvProgram, series or ScheduleBrowse. A
            // TvProgram must also be a SingleRecording, or be nDVR enabled and end after now.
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

        private fun getStartTime(info: CommonInfo): Long {
            return when (info) {
                is TvProgram -> {
                    info.getStartDateTime()
                }
                is ScheduleBrowse -> {
                    val program = info
                    // A ScheduleBrowse that belongs to a series reports start time 0 instead of
                    // its own start.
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
            // Single recordings are identified by their content id, which is checked before the
            // type-based branches below.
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

        @JvmStatic
        fun getSeriesId(info: CommonInfo?): String {
            if (info == null) return ""
            if (info.getType() === ItvObjectType.SINGLE_RECORDING) {
                // For a single recording, the series id is looked up on its parent season. If the
                // parent is null, the cast throws.
                return getSeriesId((info as SingleRecording).getParentSeason() as CommonInfo)
            }
            if (info is SeasonRecording) {
                return info.seriesId
            }
            // A TvAsset yields its series id only when it has a season object. Otherwise the later
            // checks apply.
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

        private fun makeCategory(baseURL: String, title: Int): ItvParentObject {
            val category = ItvPresetObject(baseURL, title)
            // A page size of 1000 lets a typical category load in a single page.
            category.pagingPromise.setPageSize(1000)
            return category
        }

        private fun invalidateChildren(category: Cacheable.Parent<*>?) {
            category?.invalidateChildren()
        }

        @JvmStatic
        fun getQuotaString(context: Context?, resource: Int, quotaPair: Pair<Long, Long>): String {
            return if (context != null) {
                // The first argument is the remaining quota (first minus second) and the second is
                // the total. The resource string must take two placeholders in that order.
                context.getString(resource,
                    getFormattedTime(quotaPair.first - quotaPair.second, context),
                    getFormattedTime(quotaPair.first, context))
            } else {
                ""
            }
        }

        private fun getFormattedTime(millisecond: Long, context: Context): String {
            // The value is treated as seconds: 3600 per hour and 60 per minute. For example, 5400
            // gives "1h 30min". Exact hours drop the minutes, so 7200 gives "2h ". The toInt
            // happens before the division, so values beyond Int range overflow.
            val hours = millisecond.toInt() / 3600
            val minutes = (millisecond / 60).toInt() % 60
            val str = StringBuilder()
            if (hours != 0) {
                str.append(hours).append(context.getString(R.string.meta_lbl_hour_short))
                    .append(" ")
            }
            // Minutes are left out only for a whole number of hours. Under an hour, the minutes
            // are always shown, including "0min".
            if (hours != 0 && minutes == 0) {
            } else {
                str.append(minutes).append(context.getString(R.string.meta_lbl_min_short))
            }
            return str.toString()
        }

        /**
         * SimpleDateFormat is not thread-safe, and this single instance is shared by every toTime
         * caller.
         */
        private val timeFormatter = SimpleDateFormat("HH:mm:ss", Locale.US)
        fun toTime(millis: Long): String {
            val result = timeFormatter.format(Date(millis))
            return result
        }

        internal fun logChunk(msg: String, key: Int, chunk: RecordChunk) {
             // An empty debugChannel logs every chunk. Otherwise only chunks on that channel are
             // logged.
             if (debugChannel.isEmpty() || chunk.getChannelId() == debugChannel) {
                 ItvLog.d(TAG,
                     "logChunk " + msg + ": (key: " + key + ")" + "  (id: " + chunk.id + ")" +
                         " (channel: " + chunk.getChannelId() + ")" +
                         " (start: " + toTime(chunk.getStartTime()) + ")" +
                         " " + chunk.javaClass.simpleName)
             }
        }
    }
}
