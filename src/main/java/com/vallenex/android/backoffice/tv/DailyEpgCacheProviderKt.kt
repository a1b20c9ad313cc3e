/*
 * Fills a per-chunk EPG cache for one channel by fetching time-frame chunks from the edge manager
 * until the requested window is marked collected. The runnable walks from a start stamp chunk by
 * chunk and fetches only chunks not yet collected. It notifies the data manager once, and only if
 * it fetched anything. Each fetch clamps the chunk frame to minTime/maxTime, then parses,
 * validates and tags the programs with their channel. A failed fetch stores an empty list and an
 * exception expiry instead. In every case the chunk is flagged collected, which is what lets the
 * walk loop advance.
 */
package com.vallenex.android.backoffice.tv

import androidx.core.util.Pair
import com.vallenex.android.ItvList
import com.vallenex.android.backoffice.ItvEdgeManager
import com.vallenex.android.interfaces.CommonInfo
import com.vallenex.android.interfaces.TvChannel
import com.vallenex.android.interfaces.TvProgram
import com.vallenex.android.throwables.EdgeCommException
import com.vallenex.android.utils.ItvLog
import java.io.IOException

class DailyEpgCacheProviderKt(
    edgeManager: ItvEdgeManager,
    manager: EpgDataManager,
    lineup: Array<TvChannel>
) : DailyEpgCacheProvider(edgeManager, manager, lineup) {

    override fun getChannelBrowseRunnable(
        channel: TvChannel,
        start: Long,
        spanSeconds: Int,
        clazz: Class<out TvProgram?>
    ): Runnable {
        // The body runs in a suspend context, so getChunkEpg may suspend here; if no data manager
        // is available the task returns without doing anything.
        return EpgDataManager.SuspendRunnable.create {
            val manager = getDataManager() ?: return@create
            val channelNum: Int = findChannel(channel)
            val now: Long = System.currentTimeMillis()
            // Step is a count of chunks handed to getOffsetChunkStamp; negating it makes the walk
            // move backward in time from the current moment.
            var step = 3
            var startTs = start
            var updated = false
            // timestamps up to 2000-01-01T00:00:00Z are taken relative to the current time
            if (startTs <= 946684800000L) {
                startTs = System.currentTimeMillis()
                if (start + spanSeconds < 0) step = -step
            }
            // The loop ends only when isEpgCollected reports the whole requested window;
            // getChunkEpg sets the collected flag for its chunk even when the fetch fails.
            while (!isEpgCollected(channelNum, start, spanSeconds)) {
                // get a future chunk epg
                if (!isEpgCollected(channelNum, startTs, 1)) {
                    getChunkEpg(channelNum, startTs, clazz)
                    updated = true
                }
                startTs = getOffsetChunkStamp(startTs, step)
            }

            // notify UI
            if (updated) {
                // An IllegalStateException from notifyForUpdate is swallowed, so the task still
                // completes normally.
                try {
                    manager.notifyForUpdate(channel as CommonInfo)
                } catch (ise: IllegalStateException) {
                }
            }
        }
    }   // of getChannelBrowseRunnable

    private suspend fun < T: TvProgram?> getChunkEpg(
        channelNum: Int,
        millis: Long, clazz: Class<T>
    ): ItvList<T>? {
        var epg: ItvList<T>? = null
        val chunkKey: Int = getChunkKeyByTime(millis)
        val frameTime: Pair<Long, Long> = getChunkFrameTimestamp(millis)
        try {
            var start: Long = frameTime.first
            var end: Long = frameTime.second

            // align values to min/max times
            if (start < minTime) {
                start = minTime
            } else if (start > maxTime) {
                start = maxTime
            }
            if (end < minTime) {
                end = minTime
            } else if (end > maxTime) {
                end = maxTime
            }

            // if start and end are equal - end of epg there is no epg for the chunk
            if (start == end) {
                ItvLog.d(TAG, "channel " + channelNum + " got to the end of EPG")
                epg = ItvList()
                // After clamping, start equals minTime only when the chunk lies at or before the
                // EPG beginning; row 1 of endOfEpgReached records that case and row 0 the end.
                val beginOfEpg = start == minTime.toLong()
                // once we reached beginning/end of epg we won't hit the backoffice again when asking for previous epg
                endOfEpgReached[if (beginOfEpg) 1 else 0][channelNum] = true
            } else {
                val channel: TvChannel? = getChannel(channelNum)
                ItvLog.d(
                    TAG,
                    "start: " + start + " end: " + end + "  min: " + minTime + " max: " + maxTime
                )
                val result = edgeManager.suspendGetTimeFrame(
                    frameTime.first,
                    frameTime.second,
                    channel!!
                )
                epg = com.vallenex.android.ItvList<T>().parseFromJSONArray(result, clazz)
                validateEpg(channel, epg)
                // Programs are linked to the lineup entry at channelNum before the list is put in
                // the cache.
                setChannelForProgram(epg as ItvList<out TvProgram>, channelLineup[channelNum])
            }
        } catch (e: EdgeCommException) {
            // exception during retrieving epg
            epg = ItvList()
            // Both failure paths cache an empty list and record an expiry, based on nowSeconds,
            // for this channel in the chunk's exception table.
            setExceptionExpireTime(getExceptionsForChunk(chunkKey), channelNum, nowSeconds)
        } catch (e: IOException) {
            // exception during retrieving epg
            epg = ItvList()
            setExceptionExpireTime(getExceptionsForChunk(chunkKey), channelNum, nowSeconds)
        }
        // mark epg as collected
        getEpgCollectedForChunk(chunkKey)[channelNum] = true
        getEpgForChunk(chunkKey)[channelNum] = epg as ItvList<TvProgram>?

        return epg
    }
}   // of class DailyEpgCacheProviderKt
