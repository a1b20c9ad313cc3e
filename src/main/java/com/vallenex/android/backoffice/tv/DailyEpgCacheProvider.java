/*
 * Caches programs per channel in three-hour chunks of GMT time, each keyed by its start in whole
 * seconds, with four SparseArrays of per-channel arrays holding the requested flags, collected
 * flags, exception stamps and program lists. The public methods take either an absolute
 * millisecond timestamp, mapped to chunk keys through the shared calendar, or a small relative
 * index counted in programs from the current one. Relative indexes are checked against per-channel
 * first and last requested indexes and the end-of-EPG flags. Entries for a chunk are created on
 * first access, so lookups return empty lists or false flags rather than null.
 */
package com.vallenex.android.backoffice.tv;

import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.util.Pair;

import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.SharedUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Base class which caches {@link TvProgram} data in chunks of {@link #HOURS_PER_CHUNK} hours.
 */
public abstract class DailyEpgCacheProvider extends AbsEpgCacheProvider {

    protected static final String TAG = "DailyEpgCacheProvider";

    /**
     * These index the first dimension of endOfEpgReached.
     */
    protected static final int FORWARD = 0, BACKWARD = 1;

    /** The amount of time after which an EPG exception becomes obsolete. */
    private static final int EXCEPTION_CACHE_TIMEOUT_SECONDS = 30;

    /** The chunk length in hours. */
    protected static final int HOURS_PER_CHUNK = 3;

    /** The calendar instance shared by the methods of this provider. */
    private final Calendar CALENDAR = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT"));

    /**
     * Exception expiration times per chunk. The indexing is as follows:
     * {chunk-start-in-seconds}{channel-index}
     */
    private final SparseArray<SparseIntArray> cachedExceptions;

    /**
     * Chunks for which EPG is already available for the channel. The indexing is the same as the exceptions
     * indexing.
     */
    private final SparseArray<Boolean[]> collectedChunks;

    /**
     * Chunks for which the server was already queried for EPG. The indexing is the same as the exceptions
     * indexing.
     */
    private final SparseArray<Boolean[]> requestedChunks;

    /** The actual EPG data. */
    private final SparseArray<ItvList<TvProgram>[]> cachedChunks;

    /**
     * The minimum and maximum start stamps determining the start and end of the time frame from and to which to get
     * the relevant EPG data.
     */
    protected final long minTime, maxTime;

    /** Signifies if the end of EPG was reached in the given direction for the given channel. */
    protected final boolean[][] endOfEpgReached;

    /**
     * In relative-index mode these hold, per channel, the lowest start index and the highest end
     * index ever marked as requested.
     */
    private final int[] lastRequestedIndex, firstRequestedIndex;

    public DailyEpgCacheProvider(ItvEdgeManager edgeManager, EpgDataManager dataManager, TvChannel[] channelLineup) {
        super(edgeManager, dataManager, channelLineup);
        // Both values are copied once at construction, so later changes on the data manager are
        // not seen here.
        this.minTime = dataManager.minTime;
        this.maxTime = dataManager.maxTime;

        cachedChunks = new SparseArray<>();
        cachedExceptions = new SparseArray<>();
        collectedChunks = new SparseArray<>();
        requestedChunks = new SparseArray<>();

        // Rows are indexed by direction (FORWARD or BACKWARD) and columns by lineup position.
        endOfEpgReached = new boolean[2][channelLineup.length];
        Arrays.fill(endOfEpgReached[0], false);
        Arrays.fill(endOfEpgReached[1], false);
        lastRequestedIndex = new int[channelLineup.length];
        // MIN_VALUE and MAX_VALUE make the range empty, so isEpgBeingRequestedFor stays false in
        // index mode until the first mark.
        Arrays.fill(lastRequestedIndex, Integer.MIN_VALUE);
        firstRequestedIndex = new int[channelLineup.length];
        Arrays.fill(firstRequestedIndex, Integer.MAX_VALUE);
    }

    /**
     * In timestamp mode, only the chunks holding the span's start and end are checked, the same
     * two that setEpgBeingRequestedFor marks. For example, a start of 10:30 GMT with timeSpan 7200
     * ends at 12:30, so the 09:00 and 12:00 chunks must both be flagged.
     */
    public boolean isEpgBeingRequestedFor(int channelPosition, long givenStartTime, int timeSpan) {
        // Values above 2000-01-01 UTC are timestamps, smaller ones are indexes
        if (givenStartTime > 946684800000L) {
            boolean isBegin = isChunkEpgRequested(channelPosition, givenStartTime);
            if (isBegin) {
                boolean isEnd = true;
                int slotIndex = getChunkKeyByTime(givenStartTime);
                // timeSpan is in seconds and is scaled to milliseconds before it is added to the
                // start.
                long givenEndTime = (1000L * timeSpan) + givenStartTime;
                int endSlotIndex = getChunkKeyByTime(givenEndTime);
                if (endSlotIndex != slotIndex)
                    isEnd = isChunkEpgRequested(channelPosition, givenEndTime);
                return isEnd;
            } else {
                return false;
            }
        } else {  // Backwards
            // Example: after marking start -5 with span 10, the range is -5 to 5; a query with
            // start -3 and span 4 ends at 1, which lies inside it, so the result is true.
            boolean isEnd = lastRequestedIndex[channelPosition] >= (int) (givenStartTime + timeSpan);
            boolean isStart = firstRequestedIndex[channelPosition] <= (int) givenStartTime;
            return isEnd && isStart;
        }
    }

    public void setEpgBeingRequestedFor(int channelPosition, long givenStartTime, int timeSpan) {
        setEpgBeingRequestedFor(channelPosition, givenStartTime, timeSpan, true);
    }

    /**
     * In timestamp mode, requested=false clears the flags, as isChunkEpgCollected does on expiry;
     * in index mode, requested is not used and the range can only widen.
     */
    public void setEpgBeingRequestedFor(int channelPosition, long givenStartTime, int timeSpan, boolean requested) {
        if (givenStartTime > 946684800000L) {
            final int slotIndex = getChunkKeyByTime(givenStartTime);
            long givenEndTime = (1000L * timeSpan) + givenStartTime;
            int endSlotIndex = getChunkKeyByTime(givenEndTime);

            Boolean[] list = getEpgRequestedForChunk(slotIndex);
            list[channelPosition] = requested;

            // Only the start and end chunks are marked
            if (slotIndex != endSlotIndex) {
                list = getEpgRequestedForChunk(endSlotIndex);
                list[channelPosition] = requested;
            }
        } else {
            // Example: marks of (-2, 4) and then (-6, 3) leave firstRequestedIndex at -6 and
            // lastRequestedIndex at 2.
            if (lastRequestedIndex[channelPosition] < (int) (givenStartTime + timeSpan))
                lastRequestedIndex[channelPosition] = (int) (givenStartTime + timeSpan);
            if (firstRequestedIndex[channelPosition] > (int) givenStartTime)
                firstRequestedIndex[channelPosition] = (int) (givenStartTime);
        }
    }

    /**
     * Both modes can change state: isChunkEpgCollected may expire a chunk while it is being
     * checked.
     */
    public boolean isEpgCollected(int channelPosition, long startTime, int timeSpan) {
        boolean success = true;
        if (startTime > 946684800000L) {
            long epgEndTime = startTime + (timeSpan * 1000L);
            while (success && startTime <= epgEndTime) {
                success = isChunkEpgCollected(channelPosition, startTime);
                // The loop steps from the chunk start rather than from the raw time, so each pass
                // lands on the next boundary; for example, 10:30 leads to 12:00 and then 15:00,
                // and the walk stops at the first chunk that is not collected.
                startTime = getOffsetChunkStamp(getSlotTimeByTime(startTime), HOURS_PER_CHUNK);
            }
        } else {  // Backwards
            long nowTime = System.currentTimeMillis();
            ItvList<TvProgram> epg = getChannelEpg(channelPosition);
            int programsBeforeNow = 0;
            // Counts the leading programs that have already ended, which is where relative index 0
            // (the current program) sits; the count stops at the first program that has not ended,
            // so it relies on the list being in time order.
            for (int i = 0; i < epg.size(); i++)
                if (epg.get(i).getEndDateTime() < nowTime)
                    programsBeforeNow++;
                else
                    break;
            long endIndex = startTime + timeSpan;
            boolean hasEpg = epg.size() > 0;
            // Example: with 4 ended programs out of 10, start -3 and timeSpan 5 give endIndex 2;
            // -4 < -3 and 10-4 = 6 >= 2, so the span is covered.
            boolean hasBack = -programsBeforeNow < startTime && epg.size() - programsBeforeNow >= endIndex;
            // A negative endIndex means the whole span lies in the past, so the backward flag
            // decides; otherwise the forward flag does.
            boolean eon = isEndOfEpgReached(channelPosition, endIndex < 0 ? BACKWARD : FORWARD);
            if (hasEpg && hasBack || eon)
                success = true;
            else
                success = false;
        }
        return success;
    }

    /**
     * Filters each chunk the span touches with the private overload and appends the results in
     * chunk order, walking boundaries the same way isEpgCollected does.
     */
    public ItvList<TvProgram> getTimeSpan(int channelPosition, long startTime, int timeSpan) {
        long endTime = (1000L * timeSpan) + startTime;
        ItvList<TvProgram> epg = getTimeSpan(getEpgForChunk(getChunkKeyByTime(startTime))[channelPosition], startTime, timeSpan);
        long nextStartTime = startTime;
        while (nextStartTime <= endTime) {
            int slotIndex = getChunkKeyByTime(nextStartTime);
            ItvList<TvProgram> nextBlock = getEpgForChunk(slotIndex)[channelPosition];
            epg.addAll(epg.size(), getTimeSpan(nextBlock, startTime, timeSpan), false);
            nextStartTime = getOffsetChunkStamp(getSlotTimeByTime(nextStartTime), HOURS_PER_CHUNK);
        }
        return epg;
    }

    /**
     * Skips programs that ended at or before the start, then takes programs until one both starts
     * at or after the end and ends after it; the list must be in time order. For example, for
     * 10:00 to 11:00, a program from 09:30 to 10:15 is kept and one from 11:00 to 11:30 stops the
     * scan.
     */
    private ItvList<TvProgram> getTimeSpan(ItvList<TvProgram> epg, long givenStartTime, int timeSpan) {
        ItvList<TvProgram> ret = new ItvList<>();
        // A null or empty chunk gives a new empty list, never null.
        if (epg == null || epg.size() == 0) return ret;

        int i = 0;
        while (i < epg.size() && epg.get(i).getEndDateTime() <= givenStartTime) {
            i++;
        }
        long givenEndTime = (1000L * timeSpan) + givenStartTime;
        while (i < epg.size() && (epg.get(i).getStartDateTime() < givenEndTime || epg.get(i).getEndDateTime() <= givenEndTime)) {
            ret.add(epg.get(i));
            i++;
        }

        return ret;
    }

    /**
     * Only the chunk holding the current time is searched, so the result is -1 when that chunk is
     * empty or when the next program starts in a later chunk.
     */
    public long getNextProgramStartTime(TvChannel channel) {
        long nowTime = System.currentTimeMillis();
        int slotIndex = getChunkKeyByTime(nowTime);
        int position = findChannel(channel);
        ItvList<TvProgram> epg = getEpgForChunk(slotIndex)[position];
        if (epg != null && epg.size() > 0) {
            for (int i = 0; i < epg.size(); i++) {
                if (epg.get(i).getStartDateTime() > nowTime) {
                    return epg.get(i).getStartDateTime();
                }
            }
        }
        return -1;
    }

    /**
     * True only when the channel is exhausted in both directions.
     */
    public boolean isEndOfEpgReached(int channelPosition) {
        return endOfEpgReached[FORWARD][channelPosition] && endOfEpgReached[BACKWARD][channelPosition];
    }

    private boolean isEndOfEpgReached(int channelPosition, int direction) {
        return endOfEpgReached[direction][channelPosition];
    }

    private boolean isChunkEpgRequested(int channelPosition, long startTime) {
        int slotIndex = getChunkKeyByTime(startTime);
        return getEpgRequestedForChunk(slotIndex)[channelPosition];
    }

    /**
     * An unseen chunk gets an all-false row, so reads never return null; the method lock keeps two
     * threads from inserting separate rows for the same key.
     */
    private synchronized Boolean[] getEpgRequestedForChunk(int chunkKey) {
        if (requestedChunks.indexOfKey(chunkKey) < 0) {
            Boolean[] newChunk = new Boolean[channelLineup.length];
            Arrays.fill(newChunk, false);
            requestedChunks.put(chunkKey, newChunk);
        }
        return requestedChunks.get(chunkKey);
    }

    /**
     * Only the FORWARD row is returned, and it is the live array, so writes by the caller change
     * this provider's state.
     */
    public boolean[] getEndOfEpgReachedData() {
        return endOfEpgReached[FORWARD];
    }

    /**
     * The lists follow the order of the given channels, and each is built by getChannelEpg.
     */
    public ItvList<TvProgram>[] getCachedEpg(TvChannel[] channels) {
        var epg = new ItvList[channels.length];

        var i = 0;
        for (var channel : channels) {
            epg[i++] = getChannelEpg(findChannel(channel));
        }

        return epg;
    }

    /**
     * This is an empty hook; the base class does nothing with the programs.
     */
    protected <T extends TvProgram> void validateEpg(TvChannel channel, ItvList<T> programs) {
    }

    public long getLastProgramStartTime(int channelPosition) {
        ItvList<TvProgram> epg = getChannelEpg(channelPosition);
        // Gives the start of the last program in the contiguous collected run around now, or -1
        // when that run is empty.
        return epg.isEmpty() ? -1 : epg.get(epg.size() - 1).getStartDateTime();
    }

    /**
     * Joins the contiguous run of collected chunks around now. It takes the current chunk, then
     * each later chunk until one is not collected, then prepends each earlier chunk until one is
     * not collected. If the current chunk is not collected, the result is empty even when other
     * chunks are.
     */
    public ItvList<TvProgram> getChannelEpg(int channelPosition) {
        boolean collected;
        ItvList<TvProgram> epg = new ItvList<>();
        long startTime = System.currentTimeMillis();
        boolean currentSlotCollected = isChunkEpgCollected(channelPosition, startTime);
        if (currentSlotCollected) {
            // First all that is forward
            epg.addAll(getEpgForChunk(getChunkKeyByTime(startTime))[channelPosition]);
            // The offsets are taken from the raw time, not the chunk start; since GMT chunks are
            // exactly three hours long, adding three hours still lands in the next chunk.
            long nextStartTime = getOffsetChunkStamp(startTime, HOURS_PER_CHUNK);
            collected = isChunkEpgCollected(channelPosition, nextStartTime);
            while (collected) {
                epg.addAll(getEpgForChunk(getChunkKeyByTime(nextStartTime))[channelPosition], false);
                nextStartTime = getOffsetChunkStamp(nextStartTime, HOURS_PER_CHUNK);
                collected = isChunkEpgCollected(channelPosition, nextStartTime);
            }

            nextStartTime = getOffsetChunkStamp(startTime, -HOURS_PER_CHUNK);
            collected = isChunkEpgCollected(channelPosition, nextStartTime);
            // Order is important here, because previous chunks are in front
            while (collected) {
                epg.addAll(0, getEpgForChunk(getChunkKeyByTime(nextStartTime))[channelPosition], false);
                nextStartTime = getOffsetChunkStamp(nextStartTime, -HOURS_PER_CHUNK);
                collected = isChunkEpgCollected(channelPosition, nextStartTime);
            }
        }
        return epg;
    }

    /**
     * In index mode, index 0 is the first program that has not ended. For example, givenIndex -2
     * with epgSize 5 covers positions programsBeforeNow-2 through programsBeforeNow+2, and any
     * that fall outside the list are skipped.
     */
    public List<TvProgram> getCollectedEpg(int position, long givenIndex, int epgSize) {
        List<TvProgram> tvPrograms;
        if (givenIndex > 946684800000L) {  // Forward
            tvPrograms = getTimeSpan(position, givenIndex, epgSize);
        } else {  // Backwards
            tvPrograms = new ItvList<>();
            long nowTime = System.currentTimeMillis();
            ItvList<TvProgram> epg = getChannelEpg(position);
            if (epg.size() == 0)
                return epg;
            int programsBeforeNow = 0;
            for (int i = 0; i < epg.size(); i++)
                if (epg.get(i).getEndDateTime() < nowTime)
                    programsBeforeNow++;
                else
                    break;
            int startIndex = (int) (programsBeforeNow + givenIndex);
            for (int i = startIndex; i < startIndex + epgSize; i++) {
                if (i >= 0 && epg.size() > i)
                    tvPrograms.add(epg.get(i));
            }
        }
        return tvPrograms;
    }

    @Override
    public long getNextEpgUpdateTime(long time) {
        return 0;
    }

    public boolean setSchedule(TvProgram schedule) {
        int channelPosition = findChannelWithId(schedule.getChannelId());
        if (channelPosition >= 0) {
            // The chunk is chosen by the program's start time, so a program is replaced only in
            // the chunk where it starts; a channel missing from the lineup changes nothing.
            int chunkKey = getChunkKeyByTime(schedule.getStartDateTime());
            ItvList<TvProgram> chunk = getEpgForChunk(chunkKey)[channelPosition];
            setSchedule(chunk, schedule);
        }
        return false;
    }

    /**
     * @return true if the chunk containing the given start time is already collected and its exception has not expired
     */
    private boolean isChunkEpgCollected(int channelIndex, long startTime) {
        // A stamp that is 0 or absent means no exception. Once more than 30 seconds have passed
        // since a stamp, the chunk counts as not collected, and its stamp, collected flag and
        // requested flag are cleared so it is fetched again; for example, a stamp of 1000 with now
        // at 1031 gives 31 and expires.
        int key = getChunkKeyByTime(startTime);
        Boolean collected[] = getEpgCollectedForChunk(key);
        boolean ret = collected[channelIndex];
        if (ret) {
            SparseIntArray exceptions = getExceptionsForChunk(key);
            int expirationTime = exceptions.get(channelIndex);
            if (expirationTime > 0) {
                int elapsedSeconds = getNowSeconds() - expirationTime;
                if (elapsedSeconds > EXCEPTION_CACHE_TIMEOUT_SECONDS) {
                    ret = false;
                    setExceptionExpireTime(exceptions, channelIndex, 0);
                    collected[channelIndex] = false;
                    // A timeSpan of 1 second keeps the end in the same chunk, so only this chunk's
                    // requested flag is cleared.
                    setEpgBeingRequestedFor(channelIndex, startTime, 1, false);
                }
            }
        }

        return ret;
    }

    /**
     * A new chunk gets an empty ItvList for every channel, so each element of the returned array
     * is non-null.
     */
    protected synchronized ItvList<TvProgram>[] getEpgForChunk(int chunkKey) {
        ItvList<TvProgram>[] list;
        if (cachedChunks.indexOfKey(chunkKey) < 0) {
            list = new ItvList[channelLineup.length];
            for (int i = 0; i < channelLineup.length; i++) {
                list[i] = new ItvList<>();
            }
            cachedChunks.put(chunkKey, list);
        }
        return cachedChunks.get(chunkKey);
    }

    protected synchronized SparseIntArray getExceptionsForChunk(int chunkKey) {
        if (cachedExceptions.indexOfKey(chunkKey) < 0) {
            synchronized (cachedExceptions) {
                // A newly created array is returned directly; later calls read it back from the
                // map.
                if (cachedExceptions.indexOfKey(chunkKey) < 0) {
                    SparseIntArray array = new SparseIntArray();
                    cachedExceptions.put(chunkKey, array);
                    return array;
                }
            }
        }
        return cachedExceptions.get(chunkKey);
    }

    protected synchronized Boolean[] getEpgCollectedForChunk(int chunkKey) {
        // Follows the same lazy all-false pattern as getEpgRequestedForChunk.
        if (collectedChunks.indexOfKey(chunkKey) < 0) {
            Boolean[] list = new Boolean[channelLineup.length];
            Arrays.fill(list, false);
            collectedChunks.put(chunkKey, list);
        }
        return collectedChunks.get(chunkKey);
    }

    // Returns the beginning slot timestamp
    private synchronized long getSlotTimeByTime(long time) {
        // Mutates the instance calendar, so every calendar user here is synchronized; the
        // lock is per instance, as is the calendar.
        CALENDAR.setTimeInMillis(time);

        // Rounds the GMT hour down to a multiple of three, so 14:47:12 becomes 12:00:00.000 on the
        // same day. The calendar is left at that slot start, which getChunkFrameTimestamp and
        // getTimeStamps build on.
        int startHour = CALENDAR.get(Calendar.HOUR_OF_DAY);
        int slot = startHour / HOURS_PER_CHUNK;
        startHour = slot * HOURS_PER_CHUNK;
        CALENDAR.set(Calendar.HOUR_OF_DAY, startHour);

        CALENDAR.set(Calendar.MINUTE, 0);
        CALENDAR.set(Calendar.SECOND, 0);
        CALENDAR.set(Calendar.MILLISECOND, 0);
        return CALENDAR.getTimeInMillis();
    }

    protected synchronized Pair<Long, Long> getChunkFrameTimestamp(long time) {
        // Relies on getSlotTimeByTime leaving the calendar at the slot start; the synchronized
        // reentry keeps other threads off the calendar in between, and the result pairs the slot
        // start with the next slot's start.
        long start = getSlotTimeByTime(time);
        CALENDAR.add(Calendar.HOUR_OF_DAY, HOURS_PER_CHUNK);
        long end = CALENDAR.getTimeInMillis();
        ItvLog.d(TAG, "getDayFrameTimestamp() (time: %s) (start: %s) (end: %s)", SharedUtils.slotit(time), SharedUtils.slotit(start), SharedUtils.slotit(end));
        return new Pair<>(start, end);
    }

    protected synchronized int getChunkKeyByTime(long time) {
        long slot = getSlotTimeByTime(time);
        // The int cast holds for times before 2038, when epoch seconds exceed Integer.MAX_VALUE.
        return (int) (slot / 1000);
    }

    private synchronized Long[] getTimeStamps(long startTime, int timeSpan) {
        List<Long> timestamps = new ArrayList<>();
        // Lists each slot start from the one holding startTime up to, but not including, the span
        // end; for example, 10:30 with 7200 seconds ends at 12:30 and yields 09:00 and 12:00.
        long endTime = startTime + (1000L * timeSpan);
        long nextSlotTime = getSlotTimeByTime(startTime);
        while (nextSlotTime < endTime) {
            timestamps.add(nextSlotTime);
            CALENDAR.add(Calendar.HOUR_OF_DAY, HOURS_PER_CHUNK);
            nextSlotTime = CALENDAR.getTimeInMillis();
        }
        var array = new Long[timestamps.size()];
        return timestamps.toArray(array);
    }

    protected synchronized long getOffsetChunkStamp(long givenTime, int hourDif) {
        // Shifts by whole hours without rounding to a slot boundary; callers that need a boundary
        // round with getSlotTimeByTime first.
        CALENDAR.setTimeInMillis(givenTime);
        CALENDAR.add(Calendar.HOUR_OF_DAY, hourDif);
        return CALENDAR.getTimeInMillis();
    }

    protected int getNowSeconds() {
        // Seconds as an int, the same unit as the exception stamps compared in
        // isChunkEpgCollected.
        return (int) (System.currentTimeMillis() / 1000);
    }

    protected static void setExceptionExpireTime(SparseIntArray array, int channelIndex, int expiredTime) {
        if (array != null) {
            synchronized (array) {
                // append overwrites an existing key, so writing 0 clears a stamp, because
                // isChunkEpgCollected ignores values that are not above 0.
                array.append(channelIndex, expiredTime);
            }
        }
    }
}
