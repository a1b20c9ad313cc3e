/*
 * Keeps the live-TV channel lineup and the program guide (EPG) for a session. It fetches channels
 * from the edge server, derives filtered views of them (live types, adult flag, catch-up, direct
 * playability, EAS), and hands schedule collection and lookup to an EpgCacheProvider whose channel
 * indices are positions in receivedLineup. Instances come from the companion create(), which loads
 * the lineup and throws when it is empty; cacheProvider is only built inside invalidateCache, so a
 * lineup load must happen before any provider-backed call. Page requests turn into background
 * runnables that report through notifyForUpdate, while reads come from the cache first and fall
 * back to direct server requests. Channel and program details are kept in hash maps that every
 * cache invalidation resets.
 */
package com.vallenex.android.backoffice.tv

import android.content.Context
import android.content.SharedPreferences
import android.os.Message

import androidx.core.util.Pair

import com.vallenex.android.AbsDataManager
import com.vallenex.android.ItvJSONParser
import com.vallenex.android.ItvList
import com.vallenex.android.ItvRootObject
import com.vallenex.android.ItvSession
import com.vallenex.android.ParentalControlManager
import com.vallenex.android.PreferenceSetting
import com.vallenex.android.R
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.backoffice.session.SessionDataManager
import com.vallenex.android.backoffice.vod.ItvTrailerObject
import com.vallenex.android.cachers.ImageRequest
import com.vallenex.android.constants.ImageUsage
import com.vallenex.android.constants.ItvObjectType
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvAsset
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvChannelUnit
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.interfaces.VideoDetails
import com.vallenex.android.ppv.Ppv
import com.vallenex.android.throwables.ChannelMissingException
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.toJsonArray
import com.vallenex.android.utils.Functions
import com.vallenex.android.utils.ItvLog
import com.vallenex.android.utils.async.ImagePromise
import com.vallenex.android.utils.async.Present
import com.vallenex.android.utils.async.Promise
import com.vallenex.android.utils.async.PromiseGroup
import com.vallenex.android.utils.async.SuspendCallable
import com.vallenex.android.utils.debug.FrequencyMeter

import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private and reached through create(). itvSession must be non-null because of
 * the !!, and construction throws InstantiationException when the edge manager has no LIVE_TV root
 * object.
 */
class EpgDataManager @Throws(InstantiationException::class) private constructor(context: Context, itvSession: ItvSession?, private val sessionDataManager: SessionDataManager, edgeManager: ItvEdgeManager, private val parentalControlManager: ParentalControlManager, preferences: SharedPreferences) : AbsDataManager(itvSession!!, edgeManager) {

    /**
     * Full lineup as parsed from the server, with PPV channels added. Every channel index handed
     * to cacheProvider is a position in this array, so lookups from any other lineup are mapped
     * back here with findChannel.
     */
    private var receivedLineup: Array<TvChannel> = emptyArray()
    /**
     * Subset of receivedLineup with live channel types, or a lineup set by a caller through
     * setChannelLineup. The lazy filtered lineups below are derived from it.
     */
    private var channelLineup: Array<TvChannel> = emptyArray()
    /**
     * Lazily built filtered views; null means "recompute on next access". setChannelLineup and
     * resync reset them to null.
     */
    private var nonAdultChannelLineup: Array<TvChannel>? = null
    /**
     * Cached promise for the user's channel lists. A reload sets it to null so the next access
     * fetches the lists again.
     */
    private var mChannelListPromise: Promise<List<ChannelListObject>>? = null

    private var rootObject: ItvRootObject?

    private val timeFormatter = SimpleDateFormat("dd-MMM HH:mm", Locale.ROOT)

    /**
     * Catch-up and directly playable views, built lazily from channelLineup and cleared whenever
     * channelLineup changes.
     */
    private var nonAdultCutvChannelLineup: Array<TvChannel>? = null
    private var allCutvChannelLineup: Array<TvChannel>? = null
    private var nonAdultHlsChannelLineup: Array<TvChannel>? = null
    private var allHlsChannelLineup: Array<TvChannel>? = null

    /**
     * The provider is rebuilt by invalidateCache. cacheProviderCrateTs records when that happened
     * and, together with epgRefreshIntervalMillis, decides when it expires.
     */
    private var cacheProvider: EpgCacheProvider? = null
    private var cacheProviderCrateTs: Long = 0

    val recentlyWatchedChannelManager: RecentlyWatchedChannelManager

    /**
     * Detail caches. Channels are keyed by uri. Programs are keyed by the program object itself
     * and split by whether the program is past, present or future when it is looked up.
     */
    private var channelsCache: HashMap<String, TvChannel>? = null
    private var pastSchedulesCache: HashMap<TvProgram, VideoDetails>? = null
    private var presentSchedulesCache: HashMap<TvProgram, VideoDetails>? = null
    private var futureSchedulesCache: HashMap<TvProgram, VideoDetails>? = null

    var isReverseEpgEnabled: Boolean
        private set
    /**
     * minTime and maxTime are computed once, at construction. For example, with 7 reverse EPG days
     * they cover from 7 days before creation to 14 days after it. resync copies them from another
     * instance.
     */
    @JvmField
    var minTime: Long
    @JvmField
    var maxTime: Long
    private val channelPattern: Pattern
    private val channelNumberPattern: Pattern

    /**
     * Non-adult subset of receivedLineup used while EAS is active. Only resync clears it, so it is
     * not rebuilt when setChannelLineup runs.
     */
    private var easNonAdultChannelLineup: Array<TvChannel>? = null

    var currentLineupName: String? = null
    private var epgRefreshIntervalMillis: Long = 0
    /**
     * True when the latest received lineup differs in content from the previous one. Rebuilding
     * the cache provider sets it back to false.
     */
    private var receivedLineupUpdated = false

    /**
     * The message reads channel.title, so channel must be non-null when the exception is created.
     * It extends Throwable directly, which means catch blocks for Exception do not catch it.
     */
    class EpgNotCollectedException(val channel: TvChannel?) : Throwable(channel!!.title + " is still missing EPG data for " + System.currentTimeMillis()) {
        companion object {
            private const val serialVersionUID = 8080307246009297963L
        }
    }

    init {
        // DAY_BASED_CACHE is a companion field. The resource value read by the most recently
        // constructed instance therefore applies to every instance.
        DAY_BASED_CACHE = context.resources.getBoolean(R.bool.epg_day_based_cache)
        rootObject = edgeManager.getRoot(ItvObjectType.LIVE_TV)
                ?: throw InstantiationException("could not find LIVE_TV root object")

        isReverseEpgEnabled = sessionDataManager.hasReverseEpg()

        // Example: if the session reports 3 reverse EPG days, minTime is the current moment moved
        // back 3 calendar days.
        minTime = GregorianCalendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, -sessionDataManager.getReverseEpgDays())
        }.timeInMillis

        maxTime = GregorianCalendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 14)
        }.timeInMillis

        // Matches a word equal to the localized channel label, ignoring case. filterChannels uses
        // it to make that word optional in a search.
        channelPattern = Pattern.compile(
            context.getString(R.string.search_lbl_channel),
            Pattern.CASE_INSENSITIVE
        )

        // Captures the digits after the label and a single space. If the label were "Channel", the
        // query "channel 12" would yield group 1 = "12".
        channelNumberPattern = Pattern.compile(
            "${context.getString(R.string.search_lbl_channel)} (\\d+)",
            Pattern.CASE_INSENSITIVE
        )

        recentlyWatchedChannelManager = RecentlyWatchedChannelManager(
            context,
            preferences,
            this,
            context.resources.getInteger(R.integer.MAX_RECENTLY_WATCHED_CHANNELS)
        )

        // A positive EPG_REFRESH_INTERVAL wins; otherwise RESYNC_INTERVAL is used. Example: 0 and
        // 60 give 60 minutes, which is 3,600,000 ms after conversion.
        val refreshIntervalMinutes =
            PreferenceSetting.EPG_REFRESH_INTERVAL.getValueAsInt(context).let { value ->
                when {
                    value > 0 -> value
                    else -> PreferenceSetting.RESYNC_INTERVAL.getValueAsInt(context)
                }
            }

        epgRefreshIntervalMillis = TimeUnit.MINUTES.toMillis(refreshIntervalMinutes.toLong())
    }

    @Deprecated(
            "Use Kotlin coroutines.",
            ReplaceWith("suspendReloadChannelLineup()", "com.vallenex.android.backoffice.tv.EpgDataManager")
    )
    @Throws(EdgeCommException::class, IOException::class, InterruptedException::class)
    fun reloadChannelLineup() {
        // Blocks the calling thread until the suspend reload completes, so it must not be called
        // on a thread that the reload itself needs.
        runBlocking {
            suspendReloadChannelLineup()
        }
    }

    /**
     * Reloads channels from the server, replaces receivedLineup and channelLineup, and then resets
     * the caches. The order matters: setReceivedLineup records whether the content changed, and
     * invalidateCache reads that flag to decide whether to build a new provider over the new
     * lineup.
     */
    suspend fun suspendReloadChannelLineup() {
        // Children of the root and the cached channel-list promise are dropped so that dependent
        // data is fetched again.
        rootObject!!.invalidateChildren()
        mChannelListPromise = null
        // A single page of up to 1000 channels is requested. Mobile devices ask only for LIVE and
        // EAS types, and contentType switches to live_ppv when PPV is enabled.
        val result = edgeManager.suspendRequestCollection<Any?>(
            "epg", "channels", mapOf(
                "page" to 0,
                "size" to 1000,
                "restricted" to false,
                "showAdultContent" to session.isAdultChannelsAllowed,
                "channelTypes" to if (session.isMobileDevice) REQUESTED_CHANNEL_TYPES_MOBILE else REQUESTED_CHANNEL_TYPES,
                "contentType" to if (sessionDataManager.isPpvEnabled()) "live_ppv" else "live_tv"
            )
        )
        // The server result is cast to a list of maps, turned into a JSON array, and extended with
        // PPV channels before every entry is parsed as an ItvChannelObject.
        ItvList<TvChannel>()
            .parseFromJSONArray(
                Ppv.addPpvChannels(sessionDataManager, (result as List<Map<String, Any?>>).toJsonArray()),
                ItvChannelObject::class.java
            ).toTypedArray()
            .let { newLineup ->
                setReceivedLineup(newLineup)
                // channelLineup is derived from the new receivedLineup, so channel lists
                // previously applied through setChannelLineup are replaced.
                setChannelLineup(getAllLiveTvChannels(receivedLineup))
                invalidateCache()
                getChannelLineup()
            }
    }

    /**
     * contentEquals compares the arrays element by element with equals. Reloading identical
     * channels therefore leaves receivedLineupUpdated false, and the existing provider can be
     * kept.
     */
    private fun setReceivedLineup(lineup: Array<TvChannel>) {
        receivedLineupUpdated = !lineup.contentEquals(receivedLineup)

        ItvLog.d(
                TAG, "setReceivedLineup() (updated: $receivedLineupUpdated) " +
                "(new size: ${lineup.size}) " +
                "(old size: ${receivedLineup.size}"
        )
        receivedLineup = lineup
    }

    /**
     * Returns true once the current moment is at or past creation time plus the refresh interval.
     * In that case the caches are reset and listeners are notified with a null channel. Example: a
     * provider created at T with a 30-minute interval expires at T+30min.
     */
    fun checkInvalidateCache(): Boolean {
        if ((cacheProviderCrateTs + epgRefreshIntervalMillis) - System.currentTimeMillis() <= 0) {
            invalidateCache()
            notifyForUpdate(null)
            return true
        }

        return false
    }

    override fun invalidateCache() {
        // The provider is rebuilt only when none exists, the received lineup changed, or it is
        // older than the refresh interval. Otherwise only the detail caches are emptied.
        invalidateCache(cacheProvider == null || receivedLineupUpdated || System.currentTimeMillis() - cacheProviderCrateTs > epgRefreshIntervalMillis)
    }

    private fun invalidateCache(invalidateCacheProvider: Boolean) {
        // The detail maps are always replaced with fresh empty maps, including when the provider
        // is kept.
        channelsCache = HashMap()
        pastSchedulesCache = HashMap()
        presentSchedulesCache = HashMap()
        futureSchedulesCache = HashMap()

        if (invalidateCacheProvider) {
            ItvLog.d(TAG, "invalidateCache create cacheProvider")
            cacheProviderCrateTs = System.currentTimeMillis()
            receivedLineupUpdated = false

            // The provider is built over receivedLineup, which is why all provider indices refer
            // to that array. DAY_BASED_CACHE selects the daily or the linear implementation.
            cacheProvider = if (DAY_BASED_CACHE) {
                DailyEpgCacheProviderKt(edgeManager, this, receivedLineup)
            } else {
                LinearEpgCacheProvider(edgeManager, this, receivedLineup)
            }
        }
    }

    /**
     * Undoes a lineup set through setChannelLineup and returns to the live subset of
     * receivedLineup.
     */
    fun restoreChannelLineup() {
        setChannelLineup(getAllLiveTvChannels(receivedLineup))
    }

    fun getChannelLineupSize(): Int {
        return channelLineup.size
    }

    fun setChannelLineup(newLineup: Array<TvChannel>) {
        // Arrays.equals compares element by element. Setting an equal lineup keeps the lazily
        // built filtered views.
        if (!Arrays.equals(newLineup, channelLineup)) {
            channelLineup = newLineup
            nonAdultChannelLineup = null
            nonAdultCutvChannelLineup = null
            nonAdultHlsChannelLineup = null
            allCutvChannelLineup = null
            allHlsChannelLineup = null
        }
    }

    /**
     * Uses defaultScheduleBrowseClass as the class that schedules are browsed with.
     */
    fun getMultithreadedEpgPage(startingChannel: Int, channelSpan: Int, startDateTime: Long, timeSpan: Int, lineup: Array<TvChannel>) {
        getMultithreadedEpgPage(
            startingChannel,
            channelSpan,
            startDateTime,
            timeSpan,
            lineup,
            defaultScheduleBrowseClass
        )
    }

    /**
     * Returns true only when a fetch was scheduled, meaning the EPG at time was not yet collected.
     * The channel is looked up in receivedLineup, and the page is requested against
     * receivedLineup as well.
     */
    fun collectEpg(channel: TvChannel?, time: Long): Boolean {
        val findChannel = findChannel(channel, receivedLineup)
        if (findChannel == -1) {
            return false
        }
        // A span of 1 second checks only whether the schedule at time itself is already collected.
        if (!isEpgCollected(findChannel, time, 1)) {
            getMultithreadedEpgPage(findChannel, 1, time, 1, receivedLineup, defaultScheduleBrowseClass)
            return true
        }

        return false
    }

    fun getMultithreadedEpgPage(
        startingChannel: Int,
        channelSpan: Int,
        start: Long,
        spanSeconds: Int,
        lineup: Array<TvChannel>,
        clazz: Class<out TvProgram>
    ) {
        // With an empty lineup nothing is requested, which also avoids a modulo by zero below.
        if (lineup.isNotEmpty()) {
            val now = System.currentTimeMillis()
            var nonIdealList: ItvList<TvProgram>? = null
            var currentChannel: TvChannel?
            var currentChannelAbsoluteIndex: Int
            // When clazz is a VideoDetails type, schedules are browsed with its superclass. Those
            // already cached without detail are then upgraded through one bulk request.
            val assignableFrom = VideoDetails::class.java.isAssignableFrom(clazz)
            for (index in 0 until channelSpan) {
                // The index wraps around the lineup in both directions. With 10 channels, start 8
                // and span 4 visit 8, 9, 0 and 1; start -1 gives -1 % 10 = -1, which becomes 9.
                currentChannelAbsoluteIndex =
                    ((startingChannel + index) % lineup.size).let {
                        if (it >= 0) it
                        else it + lineup.size
                    }

                currentChannel = lineup[currentChannelAbsoluteIndex]

                // The provider is keyed by receivedLineup positions, so the channel is located
                // there even when lineup is a filtered view.
                currentChannelAbsoluteIndex =
                    findChannel(currentChannel, receivedLineup)

                // Returning here also skips the remaining channels and any bulk upgrade gathered
                // for earlier channels.
                if (currentChannelAbsoluteIndex == -1) {
                    val missingException = ChannelMissingException(currentChannel)
                    ItvLog.w(TAG, "getMultithreadedEpgPage() ignore request EPG", missingException)
                    return
                }

                // Not collected and not already in flight: the range is marked as requested before
                // scheduling, so a repeated call does not queue a second fetch. Collected:
                // schedules may be queued for a detail upgrade.
                if (!isEpgCollected(currentChannelAbsoluteIndex, start, spanSeconds)) {
                    if (!isEpgBeingRequestedFor(currentChannelAbsoluteIndex, start, spanSeconds)) {
                        setEpgBeingRequestedFor(currentChannelAbsoluteIndex, start, spanSeconds)
                        // Priority is receivedLineup.size minus the channel index. With 100
                        // channels, index 0 gets 100 and index 99 gets 1.
                        executeRunnable(
                                getChannelBrowseRunnable(
                                        currentChannel,
                                        start,
                                        spanSeconds,
                                        if (assignableFrom) clazz.superclass as Class<out TvProgram> else clazz
                                ),
                                now,
                                (receivedLineup.size - currentChannelAbsoluteIndex).toLong()
                        )
                    }
                } else if (assignableFrom) {
                    // Only cached schedules that are not VideoDetails instances are collected for
                    // the bulk upgrade.
                    getCollectedEpg(currentChannelAbsoluteIndex, start, spanSeconds)?.forEach {
                        if (!VideoDetails::class.java.isAssignableFrom(it.javaClass)) {
                            if (nonIdealList == null) {
                                nonIdealList = ItvList()
                            }

                            nonIdealList?.add(it)
                        }
                    }
                }
            }

            // All upgrades gathered for the page go into one runnable with priority 0.
            nonIdealList?.let {
                ItvLog.d(TAG, "scheduling a bulk get for ${it.size} schedules")
                val runnable = getBulkScheduleGetRunnable(it, clazz)
                execute(runnable, now, 0)
            }
        }
    }

    /**
     * SuspendRunnable instances are launched as coroutines on the network scope, which bypasses
     * the queue and ignores pageRequestTime and priority. Any other runnable goes through execute.
     */
    private fun executeRunnable(runnable: Runnable, pageRequestTime: Long, priority: Long) {
        runnable.takeIf { it is SuspendRunnable }?.let {
            ItvSession.instance.bus.network.scope.launch { (runnable as SuspendRunnable).suspendRun() }
        } ?: run {
            execute(runnable, pageRequestTime, priority)
        }
    }

    @Throws(EdgeCommException::class, IOException::class)
    fun getParentalRestrictedUntil(sessionTimeoutWhenParentlyLocked: Long, channel: TvChannel?): Pair<Long, Boolean> {
        var correctRestrictedUntil: Long = System.currentTimeMillis()
        var correctRestrictedUntil2: Long = sessionTimeoutWhenParentlyLocked + correctRestrictedUntil
        var isProtected = false
        ItvList<TvProgram>().parseFromJSONArray<ItvProgramObject>(edgeManager.getTimeFrame(correctRestrictedUntil, correctRestrictedUntil2, channel!!), ItvProgramObject::class.java).let { programRestrictions ->
            for (restriction in programRestrictions) {
                val restrictionStartTime = restriction.startDateTime
                if (restriction.isRestricted) {
                    correctRestrictedUntil2 = restrictionStartTime
                    isProtected = true
                    break
                }
            }
        }

        return Pair(correctRestrictedUntil2, isProtected)
    }

    /**
     * These helpers delegate to cacheProvider and throw if it has not been built yet.
     */
    private fun isEpgBeingRequestedFor(channelIndex: Int, start: Long, spanSeconds: Int): Boolean {
        return cacheProvider!!.isEpgBeingRequestedFor(channelIndex, start, spanSeconds)
    }

    private fun setEpgBeingRequestedFor(channelIndex: Int, start: Long, spanSeconds: Int) {
        cacheProvider!!.setEpgBeingRequestedFor(channelIndex, start, spanSeconds)
    }

    private fun getCollectedEpg(channelIndex: Int, start: Long, spanSeconds: Int): List<TvProgram> {
        return cacheProvider!!.getCollectedEpg(channelIndex, start, spanSeconds)
    }

    fun isEpgCollected(channelIndex: Int, start: Long, spanSeconds: Int): Boolean {
        return cacheProvider!!.isEpgCollected(channelIndex, start, spanSeconds)
    }

    fun getChannelBrowseRunnable(channel: TvChannel?, start: Long, spanSeconds: Int, clazz: Class<out TvProgram>?): Runnable {
        return cacheProvider!!.getChannelBrowseRunnable(channel, start, spanSeconds, clazz)
    }

    /**
     * The bulk runnable re-checks each schedule when it runs, because another request may have
     * upgraded it in the meantime. It then fetches the remaining ones by uri, attaches channels,
     * and stores them in the provider.
     */
    private fun <T : TvProgram> getBulkScheduleGetRunnable(schedules: ItvList<TvProgram>, clazz: Class<T>): Runnable {
        return Runnable {
            ItvLog.d(TAG, "Executing the bulk get runnable, initial request is for ${schedules.size} schedules")
            var runnableCache: ArrayList<String>? = null
            for (schedule in schedules) {
                val currentState = getSchedule(schedule)
                // Only an exact class match counts as upgraded, so a schedule whose class is a
                // subclass of clazz is requested again.
                if (currentState == null || currentState.javaClass != clazz) {
                    if (runnableCache == null) {
                        runnableCache = ArrayList()
                    }

                    runnableCache.add(schedule.uri)
                }
            }

            runnableCache?.let {
                ItvLog.d(TAG, "Only " + it.size + " are not instances of " + clazz.simpleName)
                var found = false
                var error: Exception? = null
                try {
                    // The bulk result is parsed directly into clazz, relative to the LIVE_TV root.
                    val changed = ItvList<TvProgram>().parseFromJSONArray(edgeManager.getAsBulk(it.toTypedArray(), rootObject!!), clazz)
                    ItvLog.d(TAG, "received ${changed.size} schedules from the bulk get request")
                    for (schedule in changed) {
                        setChannelForProgram(schedule)
                        // setSchedule reports whether the provider stored the schedule. One stored
                        // schedule is enough to trigger a notification.
                        if (setSchedule(schedule)) {
                            found = true
                        }
                    }
                } catch (e: EdgeCommException) {
                    error = e
                } catch (e: IOException) {
                    error = e
                }

                // A notification is sent only when at least one schedule was stored; the caught
                // error is passed along with it. If the request fails before anything is stored,
                // no notification is sent.
                if (found) {
                    notifyForUpdate(null, error)
                }
            }
        }
    }

    /**
     * Linear scan of receivedLineup by channelId. Returns the position, or -1 when there is no
     * match.
     */
    fun findChannelWithId(id: String): Int {
        for (c in receivedLineup.indices) {
            if (receivedLineup[c].channelId == id) {
                return c
            }
        }

        return -1
    }

    /**
     * Finds the cached copy of a schedule by looking in its channel's collected EPG for an entry
     * with the same uri. Returns null when the channel is unknown or no entry matches.
     */
    private fun getSchedule(schedule: TvProgram): TvProgram? {
        val channelId = schedule.channelId
        val channelNumber = findChannelWithId(channelId)
        if (channelNumber != -1) {
            for (existingSchedule in getChannelEpg(channelNumber)) {
                if (existingSchedule.uri == schedule.uri) {
                    return existingSchedule
                }
            }
        }

        return null
    }

    private fun setSchedule(schedule: TvProgram): Boolean {
        return cacheProvider!!.setSchedule(schedule)
    }

    fun hasNewData(startingChannel: Int, channelSpan: Int, startDateTime: Long, result: EpgPage): Boolean {
        // Returns true when result was built for different page parameters, or when a response
        // arrived at or after the last optEpgPage call. Example: a request at t=100 and a response
        // at t=120 give true.
        return !result.equalsPage(startingChannel, channelSpan, startDateTime) || epgLastRequestTime <= epgLastResponseTime
    }

    /**
     * Fills result from the cache only; it never fetches. Rows whose channel is not in
     * receivedLineup keep their reset state. The call also stamps epgLastRequestTime, which
     * hasNewData compares against.
     */
    fun optEpgPage(startingChannel: Int, channelSpan: Int, startDateTime: Long, timeSpanSeconds: Int, lineup: Array<TvChannel>, result: EpgPage): EpgPage {
        epgLastRequestTime = System.currentTimeMillis()
        result.reset(startingChannel, channelSpan, startDateTime)
        var currentChannelAbsoluteIndex: Int
        // The row count is clamped to the end of the lineup. Example: lineup size 50, start 45 and
        // span 10 give 5 rows.
        val length = if (startingChannel + channelSpan > lineup.size) {
            lineup.size - startingChannel
        } else {
            channelSpan
        }

        for (index in 0 until length) {
            currentChannelAbsoluteIndex = findChannel(lineup[index + startingChannel], receivedLineup)
            if (currentChannelAbsoluteIndex != -1) {
                result[index] = getTimeSpan(currentChannelAbsoluteIndex, startDateTime, timeSpanSeconds)
            }
        }

        // When the session has a recordings service, the filled page is passed to it for recording
        // marks.
        val recordings = session.recordings_v3
        if (recordings != null) {
            recordings.launchMarkForRecordings(result)
        }
        return result
    }

    /**
     * Linear search of receivedLineup by uri; returns null when none matches.
     */
    fun getChannelByUri(uri: String): TvChannel? {
        for (c in receivedLineup) {
            if (c.uri == uri) {
                return c
            }
        }

        return null
    }

    val cutvChannels: Array<TvChannel>
        get() = if (parentalControlManager.isLocked) {
            nonAdultCutvChannels
        } else allCutvChannels

    /**
     * Finds the first channel in the current lineup whose number equals the digits after the
     * channel label. A number that does not parse as an Int is logged and gives null.
     */
    private fun getByNumber(_query: String): TvChannel? {
        val matcher = channelNumberPattern.matcher(_query)
        if (matcher.find()) {
            try {
                val channelNo = matcher.group(1).toInt()
                for (channel in getChannelLineup()) {
                    if (channel.channelIntNumber == channelNo) {
                        return channel
                    }
                }
            } catch (e: Exception) {
                ItvLog.d(TAG, "getByNumber() Unable to get channel  for query: $_query", e)
            }
        }

        return null
    }

    /**
     * Builds a case-insensitive regex from the query. Each whitespace-separated word is quoted, a
     * word equal to the channel label becomes optional, and the words are joined by optional
     * spaces. Channels whose title or call sign contain a match are returned, followed by any
     * channel found by number.
     */
    private fun filterChannels(_query: String?): List<TvChannel> {
        // A null query yields an empty list. An empty or all-whitespace query leaves an empty
        // pattern, and that pattern finds a match in every title.
        _query ?: return emptyList()
        val splitQuery =
            _query.split("\\s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val queryPattern = StringBuilder()
        for (query in splitQuery) {
            var q = Pattern.quote(query)
            if (channelPattern.matcher(query).matches()) {
                q = "($q)?"
            }
            queryPattern.append(q).append(" ?")
        }
        // drop the trailing " ?"
        queryPattern.setLength(0.coerceAtLeast(queryPattern.length - 2))

        val pattern = Pattern.compile(queryPattern.toString(), Pattern.CASE_INSENSITIVE)
        val itvList = ItvList<TvChannel>()
        for (channel in getChannelLineup()) {
            val title = channel.title
            val callSign = channel.callSign
            if (pattern.matcher(title).find() || pattern.matcher(callSign).find()) {
                itvList.add(channel)
            }
        }
        // The number match is appended without a duplicate check, so a channel found by both title
        // and number appears twice.
        getByNumber(_query)?.let {
            itvList.add(it)
        }
        return itvList
    }

    @Throws(InterruptedException::class)
    suspend fun searchChannels(query: String, filterRestricted: Boolean): List<CommonInfo> {
        val filteredChannels = filterChannels(query)
        val channelsWithSchedule = ArrayList<CommonInfo>()
        var schedule: TvProgram?
        for (c in filteredChannels) {
            try {
                schedule = browseCurrentProgram(c)
            } catch (e: EdgeCommException) {
                ItvLog.w(TAG, "collecting epg for ${c.callSign} failed: $e")
                schedule = null
            } catch (e: IOException) {
                ItvLog.w(TAG, "collecting epg for ${c.callSign} failed: $e")
                schedule = null
            }

            // From API level 4 on, filterRestricted removes channels with no known program or with
            // a restricted one. Below that level every matched channel is kept.
            if (ItvEdgeManager.apiLevel >= 4) {
                if (filterRestricted && (schedule == null || schedule.isRestricted)) {
                    continue
                }
                channelsWithSchedule.add(ItvChannelWithSchedule(c, schedule))
            } else
                channelsWithSchedule.add(ItvChannelWithSchedule(c, schedule))
        }

        return channelsWithSchedule
    }

    /**
     * Catch-up channels of channelLineup, computed once and then reused until channelLineup
     * changes.
     */
    private val allCutvChannels: Array<TvChannel>
        get() {
            allCutvChannelLineup?.let {
                return it
            }

            allCutvChannelLineup = getChannels(channelLineup, object : Functions.Predicate<TvChannel> {
                override fun test(p: TvChannel): Boolean {
                    return p.isCatchupEnabled
                }
            })

            return allCutvChannelLineup!!
        }

    /**
     * Directly playable channels of channelLineup, cached the same way.
     */
    private val allHlsChannels: Array<TvChannel>
        get() {
            allHlsChannelLineup?.let {
                return it
            }

            allHlsChannelLineup = getChannels(channelLineup, object : Functions.Predicate<TvChannel> {
                override fun test(p: TvChannel): Boolean {
                    return p.isPlayableDirectly
                }
            })

            return allHlsChannelLineup!!
        }

    /**
     * LIVE and LIVE_LINK channels are always kept and PPV only when PPV is enabled. Every other
     * type, including EAS, is dropped.
     */
    private fun getAllLiveTvChannels(newLineup: Array<TvChannel>): Array<TvChannel> {
        return getChannels(newLineup) {
            when (it.channelType) {
                TvChannelUnit.ChannelType.LIVE,
                TvChannelUnit.ChannelType.LIVE_LINK -> true

                TvChannelUnit.ChannelType.PPV -> sessionDataManager.isPpvEnabled()

                else -> false
            }
        }
    }

    /**
     * Only adult == 1 marks a channel as adult; any other value counts as non-adult.
     */
    private val isNonAdult = object : Functions.Predicate<TvChannel> {
        override fun test(p: TvChannel): Boolean {
            return p.adult != 1
        }
    }

    private val nonAdultChannels: Array<TvChannel>
        get() {
            nonAdultChannelLineup?.let {
                return it
            }

            nonAdultChannelLineup = getChannels(channelLineup, isNonAdult).also {
                ItvLog.d(TAG, "there are only ${it.size} non restricted channels")
            }

            return nonAdultChannelLineup!!
        }

    /**
     * Filters the given list itself, unlike getAllChannelsFromChannelList.
     */
    fun getParentalControlChannelListChannels(channelListChannels: Array<TvChannel>): Array<TvChannel> {
        val channels: Array<TvChannel>

        if (!parentalControlManager.isAdultChannelsAllowed || parentalControlManager.isLocked) {
            channels = getChannels(channelListChannels, isNonAdult)
        } else {
            channels = channelListChannels
        }

        return channels
    }

    /**
     * Built from the catch-up view, so both filters apply.
     */
    private val nonAdultCutvChannels: Array<TvChannel>
        get() {
            if (nonAdultCutvChannelLineup == null) {
                nonAdultCutvChannelLineup = getChannels(allCutvChannels, isNonAdult)
            }

            return nonAdultCutvChannelLineup!!
        }

    fun getAllChannelsFromChannelList(channelListChannels: Array<TvChannel>): Array<TvChannel> {
        // When restricted, returns the non-adult view of channelLineup rather than a filtered copy
        // of the argument.
        return if (!parentalControlManager.isAdultChannelsAllowed || parentalControlManager.isLocked) {
            nonAdultChannels
        } else {
            channelListChannels
        }
    }

    /**
     * channelNum is a receivedLineup position.
     */
    private fun getChannelEpg(channelNum: Int): ItvList<TvProgram> {
        return cacheProvider!!.getChannelEpg(channelNum)
    }

    fun getChannel(channelNum: Int): TvChannel? {
        return getChannel(channelNum, getChannelLineup())
    }

    fun getChannel(channelNum: Int, lineup: Array<TvChannel>): TvChannel? {
        // Out-of-range numbers, including negative ones, return null instead of throwing.
        return if (channelNum < 0 || channelNum >= lineup.size) {
            null
        } else lineup[channelNum]

    }

    /**
     * Copies the lists and inserts a ChannelListObject built from this manager at index 0.
     */
    private fun addAllChannels(channelLists: List<ChannelListObject>): Promise<List<ChannelListObject>> {
        return Promise.forValue(ArrayList(channelLists).also {
            it.add(0, ChannelListObject(this))
        })
    }

    /**
     * Runs on the CPU bus. The channel is looked up in currentLineup first and then in
     * getChannelLineup(). ChannelMissingException is thrown only when both miss and either the
     * current lineup has as many channels as receivedLineup or the channel is absent from
     * receivedLineup as well. In all other cases the lineup is returned, even though the channel
     * may not be in it.
     */
    fun ensureChannelLineup(channel: TvChannel, currentLineup: Array<TvChannel>): Promise<Array<TvChannel>> {
        return edgeManager.bus.cpu.makePromise {
            var lineup = currentLineup
            var index = findChannel(channel, lineup)
            if (index == -1) {
                lineup = getChannelLineup()
                index = findChannel(channel, lineup)
                if (index == -1) {
                    if (lineup.size == receivedLineup.size || findChannel(channel, receivedLineup) == -1) {
                        throw ChannelMissingException(channel)
                    }
                }
            }

            Promise.forValue(lineup)
        }
    }

    /**
     * Keeps only the channel lists whose channels future yields a non-empty array. Futures that
     * fail are treated as empty. Results are matched to lists by index, so the order of
     * channelLists must line up with the order of the futures.
     */
    fun promiseChannelLists(): Promise<List<ChannelListObject>> = channelListPromise.alsoPromise { channelLists ->
        PromiseGroup(Functions.FN<Future<List<ChannelListObject>>?, Future<Array<TvChannel>>?> { promises ->
            val nonEmptyChannelLists = ArrayList<ChannelListObject>()
            var index = 0
            val count = promises.size
            var item: Future<*>?

            while (index < count) {
                item = promises[index]
                try {
                    (item!!.get() as Array<TvChannel>).let { channels ->
                        if (channels.isNotEmpty()) {
                            nonEmptyChannelLists.add(channelLists[index])
                        }
                    }
                } catch (t: Throwable) {
                }

                index++
            }

            Present<List<ChannelListObject>>(nonEmptyChannelLists)
        }, channelLists.map { it.channels })
    }

    /**
     * Promise of a list of ChannelListObject
     */
    private val channelListPromise: Promise<List<ChannelListObject>>
        get() {
            var promise = mChannelListPromise

            if (promise == null) {
                promise = session.bus.network.makePromise {
                    Promise.forValue(parseChannelLists())
                }.alsoPromise { channelLists ->
                    PromiseGroup(Functions.FN<Future<List<ChannelListObject>>?, Future<List<CommonInfo>>?> { promises ->
                        val nonEmptyChannelLists = ArrayList<ChannelListObject>()
                        for (index in promises.indices) {
                            try {
                                if ((promises[index]!!.get() as List<*>).isNotEmpty()) {
                                    nonEmptyChannelLists.add(channelLists[index])
                                }
                            } catch (t: Throwable) {
                            }
                        }

                        Present<List<ChannelListObject>>(nonEmptyChannelLists)
                    }, channelLists.map { it.pagingPromise })
                }
            }

            // Identity comparison: a freshly built promise is stored for reuse. A reused one is
            // told to forget a failed result.
            if (promise != mChannelListPromise) {
                mChannelListPromise = promise
            } else {
                promise!!.forgetResult(Promise.Amnesia.FAILURES_ONLY)
            }

            return promise!!.also2(Functions.F1 { channelLists ->
                addAllChannels(channelLists)
            }, Functions.F1 { t ->
                addAllChannels(emptyList())
            }).also {
                it.tag = "channelListPromise"
            }
        }

    @Throws(EdgeCommException::class, IOException::class, InterruptedException::class, JSONException::class)
    private fun parseChannelLists(): List<ChannelListObject> {
        // Only labels whose type is "CHANNEL" become channel lists. A label that makes
        // ChannelListObject construction throw is skipped silently.
        return with(edgeManager.allFavoriteLabels) {
            val channelLists = ArrayList<ChannelListObject>()
            val count = length()
            var index = 0
            var json: JSONObject

            while (index < count) {
                json = getJSONObject(index)
                if (json.has("type") && json.getString("type") == "CHANNEL") {
                    val id = json.getString("id")
                    try {
                        channelLists.add(ChannelListObject(json.getString("name"), id, this@EpgDataManager))
                    } catch (e: Exception) {
                    }

                }
                index++
            }

            channelLists
        }
    }

    private fun getTimeSpan(channelNum: Int, startDateTime: Long, timeSpan: Int) = cacheProvider!!.getTimeSpan(channelNum, startDateTime, timeSpan)

    /**
     * Assigns the given channel object directly, without looking it up by id.
     */
    private fun setChannelForProgram(nextPageList: ItvList<out TvProgram>, channel: TvChannel) {
        for (program in nextPageList) {
            program.channel = channel
        }
    }

    /**
     * The reference to the [TvChannel] of our current lineup will be obtained for [program].
     * Be sure to yield a proper result, you may need to [ensureChannelLineup].
     */
    fun setChannelForProgram(program: TvProgram?) {
        // The channel is looked up by id in receivedLineup; an unknown id sets it to null. program
        // must be non-null.
        program!!.channel = getChannelWithId(program.channelId)
    }

    /**
     * The reference to the [TvChannel] of our current lineup will be obtained for each program of [list].
     * Be sure to yield a proper result, you may need to [ensureChannelLineup].
     */
    fun setChannelForProgram(list: List<TvProgram>) {
        for (program in list) {
            setChannelForProgram(program)
        }
    }

    /**
     * Array overload of the same per-program lookup.
     */
    fun <T : TvProgram> setChannelForProgram(array: Array<T>) {
        for (program in array) {
            setChannelForProgram(program)
        }
    }

    fun getEasChannelLineup(): Array<TvChannel> {
        // While EAS is active, an unrestricted user sees the whole receivedLineup, including
        // non-live types such as EAS channels.
        return if (parentalControlManager.isAdultChannelsAllowed && !parentalControlManager.isLocked) {
            receivedLineup
        } else {
            getEasNonAdultChannelLineup()
        }
    }

    /**
     * Returns all non-adult channels which are in the [receivedLineup]. Possible channels
     * from user's favorite lists or even channel numbers are not applied.
     */
    private fun getEasNonAdultChannelLineup(): Array<TvChannel> {
        // Built once from receivedLineup and reused; only resync resets it.
        var nonAdultLineup = easNonAdultChannelLineup

        if (nonAdultLineup == null) {
            nonAdultLineup = getChannels(receivedLineup, isNonAdult)
            easNonAdultChannelLineup = nonAdultLineup
        }

        return nonAdultLineup
    }

    /**
     * Restricted when adult channels are not allowed or the parental lock is on.
     */
    private val isRestricted: Boolean
        get() = !parentalControlManager.isAdultChannelsAllowed || parentalControlManager.isLocked

    /**
     * Return [getEasChannelLineup] while EAS is active.
     * Return [nonAdultChannels] when [isRestricted].
     * Return [channelLineup] otherwise.
     */
    fun getChannelLineup(): Array<TvChannel> {
        return when {
            // The EAS check comes first, so an active alert overrides both the restricted view and
            // any lineup set through setChannelLineup.
            ItvSession.instance.easController.isEasActive -> getEasChannelLineup()
            isRestricted -> nonAdultChannels
            else -> channelLineup
        }
    }

    /**
     * Exposes the unfiltered receivedLineup.
     */
    val allChannels: Array<TvChannel>
        get() = receivedLineup

    /**
     * Same lookup as findChannelWithId, but returns the channel instead of its index.
     */
    fun getChannelWithId(id: String): TvChannel? {
        val index = receivedLineup.indexOfFirst { channel -> channel.channelId == id }
        return when {
            index == -1 -> null
            else -> receivedLineup[index]
        }
    }

    val startTime: Long
        get() = getStartTime(DEFAULT_EPG_TIME_SLOT)

    /**
     * Floors (now minus the reverse EPG offset) to a multiple of timeSpan counted from the epoch.
     * Example: with a 30-minute slot and no offset, 10:47 gives 10:30 on the epoch grid. A
     * timeSpan of 0 throws ArithmeticException.
     */
    fun getStartTime(timeSpan: Long): Long {
        return (System.currentTimeMillis() - sessionDataManager.getReverseEpgMillis()) / timeSpan * timeSpan
    }

    fun getRoot(): ItvRootObject? {
        return rootObject
    }

    /**
     * Returns the first channel in the current visible lineup with that number, or null when there
     * is none.
     */
    fun findChannelByNumber(channelNum: Int): TvChannel? {
        for (c in getChannelLineup()) {
            if (c.channelIntNumber == channelNum) {
                return c
            }
        }

        return null
    }

    /**
     * These helpers delegate to cacheProvider; getLastProgramStartTime and isEndOfEpgReached take
     * receivedLineup positions.
     */
    fun getNextProgramStartTime(channel: TvChannel?): Long {
        return cacheProvider!!.getNextProgramStartTime(channel)
    }

    fun getLastProgramStartTime(channelNum: Int) = cacheProvider!!.getLastProgramStartTime(channelNum)

    private fun isEndOfEpgReached(channelNum: Int) = cacheProvider!!.isEndOfEpgReached(channelNum)

    /**
     * Uses the object's default image usage. The image is delivered through the Message, not
     * returned.
     */
    fun getBitmap(itvObject: CommonInfo, width: Int, height: Int, msg: Message?) {
        getBitmap(itvObject, itvObject.defaultImageUsage, width, height, msg)
    }

    fun getBitmap(itvObject: CommonInfo?, usage: ImageUsage?, width: Int, height: Int, msg: Message?) {
        ImageRequest.Builder(
                edgeManager,
                width,
                height
        ).setCommonInfo(
                itvObject
        ).setImageUsage(
                usage
        ).setMessage(
                msg
        ).build().let {
            session.imageManager.displayImage(it)
        }
    }

    /**
     * Same request as above with mandatory and optional tags, wrapped in an ImagePromise instead
     * of being displayed directly.
     */
    fun getBitmap(itvObject: CommonInfo?, width: Int, height: Int, mandatoryTags: Collection<String>, optionalTags: Collection<String>, msg: Message) = ImagePromise(
            ImageRequest.Builder(
                    edgeManager,
                    width,
                    height
            ).setCommonInfo(
                    itvObject
            ).addTagsMandatory(
                    mandatoryTags
            ).addTagsOptional(
                    optionalTags
            ).setMessage(
                    msg
            )
    )

    @Throws(EpgNotCollectedException::class)
    fun getCurrentScheduledProgram(channel: TvChannel?): TvProgram? {
        // Throws EpgNotCollectedException when the cached EPG does not cover the current moment.
        return getScheduledProgram(channel, System.currentTimeMillis())
    }

    /**
     * Returns the program scheduled on [channel] at [lookupTimeMs] from the collected EPG.
     * Throws [EpgNotCollectedException] if the collected EPG of [channel] does not cover
     * [lookupTimeMs].
     */
    @Throws(EpgNotCollectedException::class)
    fun getScheduledProgram(channel: TvChannel?, lookupTimeMs: Long): TvProgram? {
        // A channel missing from receivedLineup gives null instead of the exception.
        val channelIndex = findChannel(channel, receivedLineup)
        if (channelIndex == -1) {
            return null
        }

        val schedules = getChannelEpg(channelIndex)
        val endOfEpgReached = isEndOfEpgReached(channelIndex)
        val count = schedules.size
        var index = -1

        // Once the provider reports the end of the EPG, a lookup outside the collected range means
        // "no program" rather than "not collected yet". Durations are in seconds. Example: a
        // single schedule from 10:00 lasting 3600 s and a lookup at 11:30 return null.
        if (endOfEpgReached) {
            if (count == 0
                || schedules[0].startDateTime > lookupTimeMs
                || schedules[count - 1].let { it.startDateTime + (it.duration * 1000L) } < lookupTimeMs
            ) {
                return null
            }
        }

        // Linear scan over half-open intervals [start, start + duration). A lookup exactly at a
        // program's end matches the next program.
        for (i in 0 until count) {
            if (schedules[i].startDateTime <= lookupTimeMs && schedules[i].startDateTime + (schedules[i].duration * 1000L) > lookupTimeMs) {
                index = i
                break
            }
        }

        if (index != -1) {
            return schedules[index]
        } else {
            // A gap inside the range, or a time outside it before the end of EPG is reached, means
            // the data is not collected yet.
            throw EpgNotCollectedException(channel)
        }
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    suspend fun suspendGetCurrentProgram(channel: TvChannel?): ItvTvAssetObject? = getTvAssetObject(channel, System.currentTimeMillis())

    @Deprecated(
            "Use Kotlin coroutines.",
            ReplaceWith("suspendGetCurrentProgram(channel)", "com.vallenex.android.backoffice.tv.EpgDataManager")
    )
    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class, InterruptedException::class)
    fun getCurrentProgram(channel: TvChannel?): ItvTvAssetObject? = runBlocking {
        suspendGetCurrentProgram(channel)
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    suspend fun getProgram(channel: TvChannel?, lookupTimeMs: Long): ItvTvAssetObject? {
        // A schedule that is already an ItvTvAssetObject is returned as is. Any other schedule is
        // resolved to full details through get.
        val scheduleItem = browseProgram(channel, lookupTimeMs)
        if (scheduleItem === null)
            return null
        else if (scheduleItem is ItvTvAssetObject)
            return scheduleItem

        return get(scheduleItem)
    }

    fun promiseCurrentProgram(channel: TvChannel) = promiseProgram(channel, System.currentTimeMillis())

    /**
     * When no program is found, the promise fails with a NullPointerException instead of holding
     * null.
     */
    fun promiseProgram(channel: TvChannel, lookupTimeMs: Long): Promise<TvProgram> = session.makePromise(
            "promiseProgram", SuspendCallable.create {
        browseProgram(channel, lookupTimeMs)?.let { Promise.forValue(it) } ?: Promise.forError(NullPointerException(
                "No program for channel: $channel"
        ))
    })

    /**
     * Resolves the found program to its detailed asset before completing the promise.
     */
    fun promiseTvAsset(channel: TvChannel, lookupTimeMs: Long): Promise<TvAsset> = session.makePromise(
            "promiseProgram", SuspendCallable.create {
        browseProgram(channel, lookupTimeMs)?.let {
            Promise.forValue(getTvAssetObject(it))
        } ?: Promise.forError(NullPointerException("No program for channel: $channel"))
    })

    /**
     * Similar to [getCurrentScheduledProgram] except that a broad collection is attempted if
     * needed.
     */
    @Throws(EdgeCommException::class, IOException::class, InterruptedException::class)
    fun browseCurrentProgram(channel: TvChannel?): TvProgram? = runBlocking {
        browseProgram(channel, System.currentTimeMillis())
    }

    /**
     * Similar to [getScheduledProgram] except that a broad collection is attempted if
     * needed.
     */
    @Throws(EdgeCommException::class, IOException::class)
    suspend fun browseProgram(channel: TvChannel?, lookupTimeMs: Long): TvProgram? {
        val browseResult: TvProgram?

        try {
            // A cache hit returns here and skips the collectEpg call at the end.
            return getScheduledProgram(channel, lookupTimeMs)
        } catch (throwable: EpgNotCollectedException) {
            val channelIndex = findChannel(channel, receivedLineup)
            if (channelIndex == -1) {
                return null
            }

            // A one-second window is read from the cache first. The first entry found is used
            // without checking whether it is the program at lookupTimeMs.
            getTimeSpan(channelIndex, lookupTimeMs, 1).let {
                if (it.size == 0) {
                    // The fallback request takes only the channel, not lookupTimeMs. The parsed
                    // programs get the channel object set directly, and the first one becomes the
                    // result.
                    ItvList<TvProgram>().parseFromJSONArray<ItvProgramObject>(edgeManager.getCurrentEpgSchedule(channel!!), ItvProgramObject::class.java).let {
                        setChannelForProgram(it, channel)
                        browseResult = when (it.size) {
                            0 -> null
                            else -> it[0]
                        }
                    }
                } else {
                    browseResult = it[0]
                }
            }
        }

        // Schedules a background fetch so that later lookups for this time can be answered from
        // the cache.
        collectEpg(channel, lookupTimeMs)
        return browseResult
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    suspend fun getTvAssetObject(channel: TvChannel?, lookupTimeMs: Long): ItvTvAssetObject? = withContext(Dispatchers.IO) {
        browseProgram(channel, lookupTimeMs)?.let {
            when (it) {
                is ItvTvAssetObject -> it
                else -> get<CommonInfo>(it) as? ItvTvAssetObject
            }
        }
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    suspend fun getTvAssetObject(itvObject: CommonInfo): ItvTvAssetObject? {
        // Schedules are resolved to details and channels to their current program. Any other type
        // is logged and gives null.
        return when (itvObject.type) {
            ItvObjectType.TV_SCHEDULE -> get<CommonInfo>(itvObject) as ItvTvAssetObject
            ItvObjectType.TV_CHANNEL -> suspendGetCurrentProgram(itvObject as ItvChannelObject)
            else -> null.also {
                ItvLog.w(TAG, "Unexpected type: " + itvObject.type.name)
            }
        }
    }

    fun getNextEpgUpdateTime(currentTime: Long) = cacheProvider!!.getNextEpgUpdateTime(currentTime)

    /**
     * Tries to map the provided [TvChannel] to [getChannelLineup].
     *
     * @return Value indicating index of provided channel in the list. Value -1 is returned
     * in case that the channel lineup doesn't contain provided channel.
     */
    fun findChannel(channel: TvChannel?): Int {
        return Companion.findChannel(channel, getChannelLineup())
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    private suspend fun getDetailedInfo(asset: CommonInfo): CommonInfo? {
        try {
            return with(asset.type) {
                when (this) {
                    ItvObjectType.TV_SCHEDULE -> ItvJSONParser.parse(
                        ItvTvAssetObject::class.java,
                        edgeManager.getDetails(asset)
                    ).apply {
                        setChannelForProgram(this as TvProgram)
                        if (asset is TvProgram) {
                            putProgramInCache(asset, this as VideoDetails)
                        }
                    }

                    ItvObjectType.TV_CHANNEL -> ItvJSONParser.parse(
                            ItvChannelObject::class.java,
                            edgeManager.getDetails(asset)
                    ).apply {
                        channelsCache!![asset.uri] = this as TvChannel
                    }

                    else -> null
                }
            }
        } catch (e: NoSuchMethodException) {
            ItvLog.w(TAG, e.toString(), e)
        } catch (e: IllegalAccessException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: IllegalArgumentException) {
            ItvLog.w(TAG, e.toString(), e)
        } catch (e: InvocationTargetException) {
            ItvLog.w(TAG, e.toString(), e)
        }

        return null
    }

    @Throws(InstantiationException::class, InterruptedException::class)
    private fun getTrailerObject(asset: ItvTvAssetObject): ItvTrailerObject {
        try {
            val data: ItvTrailerObject = ItvJSONParser.parse(ItvTrailerObject::class.java, edgeManager.getTrailer(asset as VideoDetails)) as ItvTrailerObject

            return data
        } catch (e: EdgeCommException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: NoSuchMethodException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: IllegalArgumentException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: IllegalAccessException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: InvocationTargetException) {
            ItvLog.w(TAG, e.toString())
        } catch (e: IOException) {
            ItvLog.w(TAG, e.toString())
        }

        return ItvTrailerObject()
    }

    @Throws(InstantiationException::class, InterruptedException::class)
    fun getTrailer(details: ItvTvAssetObject?): ItvTrailerObject? {
        if (details != null) {
            return getTrailerObject(details)
        }

        return null
    }

    @Throws(EdgeCommException::class, IOException::class, InstantiationException::class)
    override suspend fun <T : CommonInfo?> get(parent: CommonInfo?): T? {
        var data: CommonInfo? = null

        if (parent?.uri != null) {
            data = getFromCache(parent)
        }

        return when (data) {
            null -> getDetailedInfo(parent!!)!! as T
            else -> data as T
        }
    }

    /**
     * Only programs that have not started yet are cached. Example: a program starting in 10
     * minutes is stored, while one that is already airing is only removed from all three maps.
     */
    private fun putProgramInCache(program: TvProgram, asset: VideoDetails) {
        val now = System.currentTimeMillis()

        // purge it everywhere now
        pastSchedulesCache!!.remove(program)
        presentSchedulesCache!!.remove(program)
        futureSchedulesCache!!.remove(program)

        // only programs that have not started yet are re-inserted
        if (program.endDateTime >= now && program.startDateTime >= now) {
            futureSchedulesCache!!.put(program, asset)
        }
    }

    /**
     * The map is chosen by the program's timing at call time. A program cached while it lay in the
     * future is therefore found only until it starts.
     */
    private fun getFromCache(item: CommonInfo): CommonInfo? {
        if (item is TvChannel) {
            return channelsCache!![item.uri]
        } else if (item is TvProgram) {
            val now = System.currentTimeMillis()
            return when {
                item.endDateTime < now -> pastSchedulesCache!![item]
                item.startDateTime < now -> presentSchedulesCache!![item]
                else -> futureSchedulesCache!![item]
            }
        }

        return null
    }

    override fun <T : CommonInfo?> parse(parent: JSONObject): T? {
        // The concrete class is picked from the JSON "contentType" through ItvObjectType. Any
        // failure is logged and gives null.
        return try {
            (ItvJSONParser.parse(
                    ItvObjectType.valueOf(parent.getString("contentType")).defaultClass,
                    parent
            ) as CommonInfo).let {
                if (it is TvProgram) setChannelForProgram(it)
                it as T?
            }
        } catch (e: Exception) {
            ItvLog.w(TAG, e.toString())
            null
        }
    }

    override fun cleanup() {
    }

    /**
     * Stamps the response time that hasNewData compares against before notifying listeners.
     */
    fun notifyForUpdate(channel: CommonInfo?) {
        epgLastResponseTime = System.currentTimeMillis()
        super.notifyForUpdate(channel, null)
    }

    /**
     * Set by optEpgPage.
     */
    private var epgLastRequestTime: Long = 0

    /**
     * Set by notifyForUpdate.
     */
    private var epgLastResponseTime: Long = 0

    private var optEpgPageCount: Long = 0

    private val optPageMeter = FrequencyMeter(5000, 10)

    fun cancelMarkForRecording() {
        session.recordings_v3?.cancelDelayedMarkForRecording()
    }

    /**
     * Forwards to execute with both values unchanged.
     */
    fun queueForExecution(runnable: Runnable, priority1: Long, priority2: Long) {
        execute(runnable, priority1, priority2)
    }

    /**
     * Takes over state from another manager instance. setReceivedLineup compares the incoming
     * lineup with this instance's previous one, and channelLineup is assigned directly, bypassing
     * the equality check in setChannelLineup. The non-adult lineup is shared with the other
     * instance, while every other derived lineup is cleared.
     */
    fun resync(epg: EpgDataManager, invalidateCacheProvider: Boolean = false) {
        rootObject = epg.rootObject
        setReceivedLineup(epg.receivedLineup)
        channelLineup = epg.channelLineup
        nonAdultChannelLineup = epg.nonAdultChannelLineup
        nonAdultCutvChannelLineup = null
        nonAdultHlsChannelLineup = null
        allCutvChannelLineup = null
        allHlsChannelLineup = null
        easNonAdultChannelLineup = null
        channelsCache = epg.channelsCache
        pastSchedulesCache = epg.pastSchedulesCache
        presentSchedulesCache = epg.presentSchedulesCache
        futureSchedulesCache = epg.futureSchedulesCache
        isReverseEpgEnabled = epg.isReverseEpgEnabled
        minTime = epg.minTime
        maxTime = epg.maxTime
        mChannelListPromise = epg.mChannelListPromise
        epgRefreshIntervalMillis = epg.epgRefreshIntervalMillis
        // Unless forced or the received lineup changed, the provider is kept; the detail caches
        // taken over above are replaced with empty maps.
        invalidateCache(invalidateCacheProvider || receivedLineupUpdated)
    }

    /**
     * Searches the current visible lineup, so channels hidden by parental control or EAS are not
     * found.
     */
    fun findChannelById(channelId: String): TvChannel? {
        return Companion.findChannelById(channelId, getChannelLineup())
    }

    /**
     * Lets a Runnable carry suspend work. run() blocks its thread, while executeRunnable calls
     * suspendRun in a coroutine instead.
     */
    abstract class SuspendRunnable : Runnable {
        override fun run() = runBlocking { suspendRun() }

        abstract suspend fun suspendRun()

        companion object {
            // Wraps a suspend lambda as a SuspendRunnable.
            fun create(function: suspend () -> Unit): Runnable = object : SuspendRunnable() {
                override suspend fun suspendRun() {
                    function()
                }
            }
        }
    }

    companion object {

        private const val LOCAL_DEBUG = false

        private val TAG = EpgDataManager::class.java.simpleName

        /**
         * 30 minutes, which is 1,800,000 ms.
         */
        val DEFAULT_EPG_TIME_SLOT = TimeUnit.MINUTES.toMillis(30)

        /**
         * Shared by all instances and overwritten by each constructor from a resource.
         */
        private var DAY_BASED_CACHE = true

        /**
         * Mutable and shared: changing it affects every page request that uses the default
         * overload.
         */
        @JvmField
        var defaultScheduleBrowseClass: Class<out TvProgram> = ItvProgramObject::class.java

        /**
         * Builds the manager and loads the lineup. An empty lineup throws InstantiationException.
         * Only after a successful load is the session data manager told about the root and the
         * recently watched channels restored.
         */
        suspend fun create(session: ItvSession): EpgDataManager = EpgDataManager(
                session.context,
                session,
                session.sessionData!!,
                session.edgeManager!!,
                session.parental!!,
                session.preferences
        ).also { manager ->
            manager.suspendReloadChannelLineup()
            if (manager.receivedLineup.isEmpty()) {
                throw InstantiationException("Received lineup is empty, disable EPG feature!")
            } else {
                manager.sessionDataManager.onDataManagerInstantiated(manager.rootObject!!)
                manager.recentlyWatchedChannelManager.loadFromSharedPreferences()
            }
        }

        fun describe(lineup: Array<TvChannel>): String {
            // Each title is preceded by a newline, so the result starts with one.
            val buffer = StringBuffer()
            for (channel in lineup) {
                buffer.append('\n')
                buffer.append(channel.title)
            }
            return buffer.toString()
        }

        /**
         * Keeps the input order and returns a new array containing the channels that pass the
         * predicate.
         */
        private fun getChannels(channels: Array<TvChannel>, predicate: Functions.Predicate<TvChannel>): Array<TvChannel> {
            val channelLineup = ItvList<TvChannel>()
            for (channel in channels) {
                if (predicate.test(channel)) {
                    channelLineup.add(channel)
                }
            }

            return channelLineup.toTypedArray()
        }

        /**
         * Tries to map the provided [TvChannel] to some channel lineup list.
         *
         * @return Value indicating index of provided channel in the list. Value -1 is returned
         * in case that lineup value is null or channel lineup doesn't contain provided channel.
         */
        @JvmStatic
        fun findChannel(channel: TvChannel?, lineup: Array<TvChannel>?): Int = when {
            channel != null && lineup != null -> lineup
                    .indexOfFirst { it == channel }

            else -> -1
        }.also { index ->
            if (index == -1) {
                ItvLog.w(TAG, "Channel not found in the lineup")
            }
        }

        /**
         * Attempts to find the next playable [TvChannel] in [currentLineup], starting after
         * the index [currentChannel].
         *
         * @param wrap
         * Indicate whether we should continue looking from index 0 once the end of
         * array is reached
         */
        @JvmStatic
        fun getNextPlayableChannel(
            currentLineup: Array<TvChannel>,
            currentChannel: Int,
            wrap: Boolean
        ): TvChannel? {
            // Steps forward until a channel has a default playable resource with a playback URL.
            // Example: size 5, current 3 and wrap true visit 4, 0, 1, 2 and give null on returning
            // to 3. With wrap false, current 4 gives null immediately.
            var channelIndex = currentChannel

            do {
                channelIndex = when {
                    channelIndex < currentLineup.size - 1 -> channelIndex + 1
                    !wrap -> {
                        ItvLog.d(TAG, "Next playable channel not found, wrap is false")
                        return null
                    }
                    else -> 0
                }

                // Reaching the starting index again means a full circle found nothing playable.
                if (channelIndex == currentChannel) {
                    // loop over
                    ItvLog.d(TAG, "Next playable channel not found, wrap is $wrap, got to $currentChannel again")
                    return null
                }

                val freshPlayableResource = currentLineup[channelIndex].defaultPlayableResource

                ItvLog.d(TAG, "" + currentLineup[channelIndex].callSign + " <"
                        + (if (freshPlayableResource != null) freshPlayableResource.playbackUrl else "") + '>')
            } while (freshPlayableResource == null || !freshPlayableResource.hasPlaybackUrl())

            ItvLog.d(TAG, "Next playable channel found: " + channelIndex)
            return currentLineup[channelIndex]
        }

        /**
         * Attempts to find the previous playable [TvChannel] in [currentLineup], starting before
         * the index [currentChannel].
         *
         * @param wrap
         * Indicate whether we should continue looking from the last index once index zero
         * is reached
         */
        @JvmStatic
        fun getPrevPlayableChannel(
            currentLineup: Array<TvChannel>,
            currentChannel: Int,
            wrap: Boolean
        ): TvChannel? {
            // Mirror of getNextPlayableChannel that steps backward and wraps to the last index.
            var channelIndex = currentChannel

            do {
                channelIndex = when {
                    channelIndex > 0 -> channelIndex - 1
                    !wrap -> {
                        ItvLog.d(TAG, "Prev playable channel not found, wrap is false")
                        return null
                    }
                    else -> currentLineup.size - 1
                }

                // Reaching the starting index again means no other channel is playable.
                if (channelIndex == currentChannel) {
                    // loop over
                    ItvLog.d(TAG, "Prev playable channel not found, wrap is $wrap, got to $currentChannel again")
                    return null
                }

                val freshPlayableResource = currentLineup[channelIndex].defaultPlayableResource

                ItvLog.d(TAG, "" + currentLineup[channelIndex].callSign + " <"
                        + (if (freshPlayableResource != null) freshPlayableResource.playbackUrl else "")
                        + '>')
            } while (freshPlayableResource == null || !freshPlayableResource.hasPlaybackUrl())

            ItvLog.d(TAG, "Previous playable channel found: " + channelIndex)
            return currentLineup[channelIndex]
        }

        /**
         * Comma-joined string forms of the channel types sent to the server; the mobile variant
         * requests only LIVE and EAS.
         */
        private val REQUESTED_CHANNEL_TYPES = TvChannelUnit.ChannelType.LIVE.toString() + "," + TvChannelUnit.ChannelType.PPV + "," + TvChannelUnit.ChannelType.EAS + "," + TvChannelUnit.ChannelType.LIVE_LINK

        private val REQUESTED_CHANNEL_TYPES_MOBILE = TvChannelUnit.ChannelType.LIVE.toString() + "," + TvChannelUnit.ChannelType.EAS

        /**
         * Single shared root instance for live channels.
         */
        @JvmField
        val LIVE_CHANNELS_ROOT: ItvRootObject = ItvChannelsRoot()

        /**
         * Linear search by channelId in the given lineup; returns the first match or null.
         */
        @JvmStatic
        fun findChannelById(channelId: String, lineup: Array<TvChannel>): TvChannel? {
            for (i in lineup.indices) {
                if (lineup[i].channelId == channelId) {
                    return lineup[i]
                }
            }
            return null
        }
    }
}
