package com.vallenex.android.remotescheduler

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log

import com.vallenex.android.AbsDataManager
import com.vallenex.android.BaseResponseDataMapper
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvSession
import com.vallenex.android.PagerPromise
import com.vallenex.android.backoffice.Cacheable
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.constants.ScheduleStatus
import com.vallenex.android.interfaces.PlayableResource
import com.vallenex.android.interfaces.PlayableUnit
import com.vallenex.android.interfaces.ResponseDataMapper
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.interfaces.TvRecording
import com.vallenex.android.interfaces.impl.PlayableImpl
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.Promise
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

class RecordingsDataManager_v3 : AbsDataManager() {

    /**
     * Caches the paged record chunks of one collection. Invalidation does not drop the paging
     * promise; it keeps the same promise and makes it fetch again.
     */
    inner class RecordChunkParent(private val mCollection: String, private val mClass: Class<out RecordChunk>) : Cacheable.Parent<Array<RecordChunk>> {
        var updateTime: Long = 0
        private val mCachable: Cacheable = Cacheable.DEFAULT
        private var mInvalidateTime: Long = 0
        var mPagingPromise: PagerPromise<Array<RecordChunk>>? = null

        /**
         * Any response received at or before the last invalidation counts as stale, even if the
         * default cache policy would still accept it.
         */
        override fun isExpired(responseTime: Long): Boolean {
            return mInvalidateTime >= responseTime || mCachable.isExpired(responseTime)
        }

        /**
         * The invalidation time is recorded before the result is forgotten, so a page arriving
         * during the reset is already treated as expired.
         */
        override fun invalidateChildren() {
            mInvalidateTime = System.currentTimeMillis()
            if (mPagingPromise != null) {
                mPagingPromise!!.forgetResult(Promise.Amnesia.FULL)
            }
        }

        /**
         * The promise is created lazily and then reused, so all callers share one pager per
         * parent.
         */
        override fun getPagingPromise(): PagerPromise<Array<RecordChunk>> {
            if (mPagingPromise == null) {
                mPagingPromise = makeRecordChunkPromise(mCollection, mClass)
            }
            return mPagingPromise!!
        }

        private fun makeRecordChunkPromise(collection: String, clazz: Class<out RecordChunk>): PagerPromise<Array<RecordChunk>> {
            val session = ItvSession.getInstance()
            return PagerPromise(session, RecordChunkPageFactory(session, this, collection, clazz, this@RecordingsDataManager_v3))
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected open class RecordChunkPageFactory(session: ItvSession<*>, parent: RecordChunkParent, private val mCollection: String, clazz: Class<out RecordChunk>, private val mManager: RecordingsDataManager_v3) : PagerPromise.PageFactory<Array<RecordChunk>, AbstractItvResponse>(session, parent as Cacheable.Parent<Array<RecordChunk>?>) {
        private var mPage: Int = 0

        private val mClazz: Class<out RecordChunk> = clazz

        /**
         * Pages are requested starting from 0. The counter is advanced after each request, so the
         * next call asks for the following page.
         */
        override fun callBackend(session: ItvSession<*>): Promise<Array<RecordChunk>, AbstractItvResponse> {
            val resp = getECNSInfo(session, mCollection, parent.updateTime, PAGE_SIZE, mPage)
            mPage++
            if (DEBUG) Log.v(LOG_TAG, "getRecordChunksFiltered: called for collection: $mCollection, updateTime: ${parent.updateTime}, total:${resp.total}, page=${resp.currentPage}/${resp.totalPages}")
            //Got some new data and not the last page of data yet, keep the page num increasing
            if (resp.total > 0 && resp.totalPages > (resp.currentPage + 1)) {
                holdMorePages(1)
            } else {
                endWithoutMorePages()  //Stop getting the next page
            }
            return Promise.make(resp.toRecordArray(session, mClazz))
        }

        /**
         * The argument is a delay in seconds before the next page is fetched, not a page count.
         * The single caller passes 1, giving a one-second pause between pages.
         */
        private fun holdMorePages(total: Int) {
            addDelayNextPage(total.toLong(), TimeUnit.SECONDS)
        }

        /**
         * Fills the response either from the backend or from intermediate data. A false result
         * fails the whole promise instead of returning a partial page.
         */
        private fun getECNSInfo(session: ItvSession<*>, collection: String, updateTime: Long, pageSize: Int, page: Int): ResponseRecordChunkListArray {
            val continueToGetMorePages: Boolean
            continueToGetMorePages = if (!isIndermediateData) {
                if (DEBUG) Log.i(LOG_TAG, "Invoking backend method getExtendedContentInfo for collection: $collection, pageSize:\t$pageSize, page:\t$page")
                mManager.getExtendedContentInfo(session, CollectionType.TYPE_STRING, collection, updateTime,
                        POST_DATASELECT, RecordChunk.RecordChunkDataMapper.CHUNK_CMD_INFO, pageSize,
                        page, ResponseRecordChunkListArray(session, mManager))
            } else {
                if (DEBUG) Log.i(LOG_TAG, "Copying get indermediate data (pageSize: $pageSize, page: $page)")
                getIndermediateData(pageSize, page)
            }
            if (!continueToGetMorePages) {
                (throw PromiseFailedException(DEFAULT_ERROR_CODE))
            }

            if (DEBUG) Log.d(LOG_TAG, "Returning newly retrieved data, pageSize: $pageSize, page: $page")
            // The factory's responseData is returned, not a value built inside this method.
            return responseData
        }
    }

    /**
     * A chunk for a recording that already exists. It carries the task id and the private playable
     * resources of the recorded asset.
     */
    class PastRecordChunk : RecordChunk {
        var taskId: String = ""
        private val playableResources: MutableList<PlayableResource> = ArrayList()

        /**
         * The past-recording mapper is used here, so start time, status and task id are read from
         * their past-recording fields.
         */
        constructor(parser: ItvJSONParser<*>?, json: JSONObject) : super(parser, json, PAST_RESP_MAPPER) {
            taskId = PAST_RESP_MAPPER.valueFor(parser, json, "TvRecordingUnit.srs_task_id", "") as String
            // The parsed status is overwritten: every past chunk is treated as a fully recorded
            // asset.
            status = ScheduleStatus.ASSET_FULL

            // If the asset cannot be built from this JSON, the chunk keeps an empty resource list
            // instead of failing.
            try {
                val recAsset = RecAsset(parser, json)
                for (resource in recAsset.getMultiplePlayableResources())
                    playableResources.add(PlayableResource.makePrivate(resource))
            } catch (ignore: InstantiationException) {}
        }

        fun getMultiplePlayableResources(): List<PlayableResource> = playableResources

        /**
         * Overrides only the start time, status and task id mappings. All other keys come from the
         * base chunk mapper.
         */
        protected class PastRecordChunkDataMapper : RecordChunk.RecordChunkDataMapper() {
            override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                super.initResponseMap(responseMap)
                responseMap["TvProgramUnit.start_date_time"]    = arrayOf("programStartDateTime")
                responseMap["TvRecordingUnit.status"]           = arrayOf("status")
                responseMap["TvRecordingUnit.srs_task_id"]      = arrayOf("taskId")
            }
        }

        companion object {
            private val PAST_RESP_MAPPER: ResponseDataMapper = PastRecordChunkDataMapper()
        }
    }

    /**
     * Minimal recording or schedule record. Its three map keys look it up by channel and start
     * time, by TV schedule id, or by content id.
     */
    open class RecordChunk {
        @JvmField
        var id: String? = null
        var channelId: String? = null
        var startTime: Long = 0
        @JvmField
        var status: ScheduleStatus? = null
        // TV schedule id, used for the M11 schedule key
        var m11TvScheduleId: String? = null
        var scheduleId: String? = null
        @JvmField
        var isProtected: Boolean = false
        @JvmField
        var uuid: String? = null
        var taskStartTime: Long = 0
        @JvmField
        var playableUnit: PlayableUnit? = null

        constructor()

        @JvmOverloads
        constructor(parser: ItvJSONParser<*>?, json: JSONObject, mapper: ResponseDataMapper = RESP_MAPPER) {
            id              = mapper.valueFor(parser, json, "CommonInfoUnit.content_id", "")
            channelId       = mapper.valueFor(parser, json, "TvProgramUnit.channel_id", "")
            startTime       = (mapper.valueFor(parser, json, "TvProgramUnit.start_date_time", 0L) as Number).toLong()
            status          = mapper.valueFor(parser, json, "TvRecordingUnit.status", ScheduleStatus.INVALID)
            m11TvScheduleId = json.optString("tvScheduleId")
            scheduleId      = mapper.valueFor(parser, json, "TvRecordingsUnit.rec_schedule_id", "")
            isProtected     = mapper.valueFor(parser, json, "TvRecordingUnit.lockAsset", false) as Boolean
            uuid            = mapper.valueFor(parser, json, "TvRecordingUnit.uuid", "")
            playableUnit    = PlayableImpl(mapper, parser, json)
        }

        /**
         * The order matters here. For a recording, the program start time set first is replaced by
         * the schedule start time, and the content id becomes the record id. For a plain program,
         * the content id is kept as the M11 schedule id instead.
         */
        fun setSchedule(program: TvProgram) {
            channelId = program.channelId
            startTime = program.startDateTime
            if (program is TvRecording) {
                id = program.id
                startTime = program.scheduleStartDateTime
            } else {
                m11TvScheduleId = program.contentId
            }
            if (LOCAL_DEBUG) {
                logChunk("setSchedule scheduleKey", mapKeySchedule(), this)
                if (ItvEdgeManager.isM11() && !m11TvScheduleId.isNullOrEmpty()) {
                    logChunk("setSchedule scheduleKeyM11", mapKeyScheduleM11(), this)
                }
                logChunk("setSchedule recordingKey", mapKeyRecording(), this)
            }
        }

        fun logInfo(tag: String?, logPrefix: String) {
            ItvLog.v(tag, "$logPrefix id: $id")
            ItvLog.v(tag, "$logPrefix channelId: $channelId")
            ItvLog.v(tag, "$logPrefix scheduleId: $scheduleId")
            ItvLog.v(tag, "$logPrefix status: $status")
            ItvLog.v(tag, "$logPrefix startTime: $startTime")
        }

        /**
         * These keys are hash values of the fields, so two chunks with the same channel and start
         * time produce the same schedule key.
         */
        fun mapKeySchedule(): Int = Objects.hash(channelId, startTime)
        fun mapKeyScheduleM11(): Int = Objects.hash(m11TvScheduleId)
        fun mapKeyRecording(): Int = Objects.hash(id)

        protected open class RecordChunkDataMapper : BaseResponseDataMapper() {
            override fun initResponseMap(responseMap: HashMap<String, Array<String>>) {
                responseMap["CommonInfoUnit.content_id"] = arrayOf("id")
                responseMap["TvProgramUnit.channel_id"] = arrayOf("channelId")
                responseMap["TvProgramUnit.start_date_time"] = arrayOf("startDateTime")
                responseMap["TvProgramUnit.task_start_date_time"] = arrayOf("taskId")
                responseMap["TvRecordingUnit.status"] = arrayOf("state")
                responseMap["TvRecordingsUnit.rec_schedule_id"] = arrayOf("scheduleId")
                responseMap["TvRecordingUnit.lockAsset"] = arrayOf("lockAsset")
                responseMap["TvRecordingUnit.uuid"] = arrayOf("memorizedEpgId")
                //Playable Unit
                responseMap["PlayableUnit.playable_id"] = arrayOf("id")
                responseMap["PlayableUnit.multiple_playback_resources"] = arrayOf("resources")
                responseMap["PlayableResource.resource_playback_url"] = arrayOf("url")
                responseMap["PlayableResource.resource_protocol"] = arrayOf("protocolInfo")
                responseMap["PlayableResource.resource_padin"] = arrayOf("padIn")
                responseMap["PlayableResource.resource_padout"] = arrayOf("padOut")
                responseMap["PlayableResource.resource_start_offset"] = arrayOf("startOffset")
                responseMap["PlayableResource.resource_end_offset"] = arrayOf("endOffset")
                responseMap["PlayableResource.resource_encryption"] = arrayOf("protocolInfo")
                responseMap["PlayableResource.resource_analytics_sub_object_id"] = arrayOf("id")
                setTransformation("PlayableResource.resource_encryption", ResourceEncryptionValue())
                setTransformation("PlayableResource.resource_encryption", ResourceEncryptionFlag())
                setTransformation("PlayableResource.resource_protocol", ResourceProtocolValue())
                responseMap["PlayableResource.resource_playback_url"] = arrayOf("url")

                // Raw status values are converted to ScheduleStatus, and unknown values become
                // INVALID, matching the constructor's default.
                setTransformation("TvRecordingUnit.status", RecordStatusValue(ScheduleStatus.INVALID))
                setTransformation("TvProgramUnit.task_start_date_time", TaskStartDateValue())
            }
        }

        companion object {
            private val RESP_MAPPER: ResponseDataMapper = RecordChunkDataMapper()

            val EMPTY = emptyArray<RecordChunk>()
        }
    }

    /**
     * Options for creating or editing a recording. By default a new recording keeps 5 episodes and
     * records new episodes only.
     */
    class RecordParameters : Parcelable {
        var scheduleId: String? = null
        @JvmField
        var isSeries: Boolean = false
        @JvmField
        var matchingChannelId: String? = ""
        @JvmField
        var recordNewEpisodesOnly: Boolean = true
        var repeat: Boolean = false
        @JvmField
        var episodesCount: Int = 5
        var forceRecord: Boolean = false

        /**
         * The read order must stay in step with writeToParcel, field by field.
         */
        constructor(parcel: Parcel) {
            isSeries = parcel.readByte().toInt() == 1
            forceRecord = parcel.readByte().toInt() == 1
            matchingChannelId = parcel.readString()
            recordNewEpisodesOnly = parcel.readByte().toInt() == 1
            episodesCount = parcel.readInt()
            repeat = parcel.readByte().toInt() == 1
            scheduleId = parcel.readString()
        }

        @JvmOverloads
        constructor(isSeries: Boolean = false) {
            this.isSeries = isSeries
        }

        /**
         * Copies every field, so the copy can be edited without changing the original.
         */
        fun clone(): RecordParameters = RecordParameters().apply {
            isSeries = this@RecordParameters.isSeries
            forceRecord = this@RecordParameters.forceRecord
            matchingChannelId = this@RecordParameters.matchingChannelId
            recordNewEpisodesOnly = this@RecordParameters.recordNewEpisodesOnly
            episodesCount = this@RecordParameters.episodesCount
            repeat = this@RecordParameters.repeat
            scheduleId = this@RecordParameters.scheduleId
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeByte(if (isSeries) 1.toByte() else 0.toByte())
            dest.writeByte(if (forceRecord) 1.toByte() else 0.toByte())
            dest.writeString(matchingChannelId)
            dest.writeByte(if (recordNewEpisodesOnly) 1.toByte() else 0.toByte())
            dest.writeInt(episodesCount)
            dest.writeInt(if (repeat) 1 else 0)
            dest.writeString(scheduleId)
        }

        override fun describeContents(): Int = 0

        /**
         * A null or empty scheduleId means the recording has not been created on the backend yet.
         */
        fun isNewRecording(): Boolean {
            return TextUtils.isEmpty(scheduleId)
        }

        fun shouldRecordFromCurrentChannel() : Boolean {
            return !TextUtils.isEmpty(matchingChannelId)
        }

        companion object {

            @Throws(JSONException::class)
            fun createSeriesRecParamsFromJSON(json: JSONObject?): RecordParameters? {
                return json?.run {
                    if (TextUtils.equals("SERIES_SCHEDULE", this.getString("type"))) {
                        RecordParameters().apply {
                            isSeries = true
                            // -1 marks a missing persistedRecordings, as opposed to the default of
                            // 5.
                            episodesCount = this@run.optInt("persistedRecordings", -1)
                            // Only FIRST_RUN enables new-episodes-only. A missing
                            // matchingEpisodeType counts as ALL, which disables it.
                            recordNewEpisodesOnly = TextUtils.equals("FIRST_RUN", this@run.optString("matchingEpisodeType", "ALL"))
                            val list = this@run.optJSONArray("matchingChannelIds")
                            // Only the first matching channel is kept. A missing or empty list
                            // gives "", which means no channel restriction.
                            matchingChannelId = if (list != null && list.length() > 0) list.getString(0) else ""
                            scheduleId = this@run.getString("id")
                        }
                    } else null
                }
            }

            @JvmField
            val CREATOR: Parcelable.Creator<RecordParameters> = object : Parcelable.Creator<RecordParameters> {
                override fun createFromParcel(`in`: Parcel): RecordParameters {

                     return RecordParameters(`in`)
                 }

                override fun newArray(size: Int): Array<RecordParameters?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    abstract class RecordingsDataListener {
        var debugTag: String? = null

        abstract fun onUpdate()

        companion object {
            val TAG: String = RecordingsDataListener::class.java.simpleName
        }
    }

}
