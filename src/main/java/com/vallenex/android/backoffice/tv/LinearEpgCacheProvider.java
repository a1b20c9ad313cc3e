/*
 * Keeps each channel's program schedule in parallel arrays indexed by the channel's position in
 * channelLineup. Runnables fetch forward pages from the edge manager until a requested window is
 * covered, and at most one reverse (past) batch per channel. A window start is either an absolute
 * time in milliseconds, or a schedule index counted from the first program that has not yet ended.
 * isEpgCollected decides whether more paging is needed. getNextPage appends to the end and marks
 * the end of data, while getReverseEpg inserts at the front. Readers receive new ItvList instances
 * built from the stored lists, and the fetch runnables lock on the channel object.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvList;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Caches the EPG of each channel, fetched page by page from the edge.
 */
class LinearEpgCacheProvider extends AbsEpgCacheProvider {

    private static final String TAG = LinearEpgCacheProvider.class.getSimpleName();

    /**
     * All five arrays are sized from channelLineup, so the parent constructor must already have
     * set it; Java runs field initializers after super() returns.
     */
    private final ItvList<TvProgram> epgData[] = new ItvList[channelLineup.length];
    /**
     * The end time in milliseconds of the last program in the latest non-empty forward page,
     * computed as start plus duration times 1000. It stays 0 until such a page arrives.
     */
    private final long epgLastDateTime[] = new long[channelLineup.length];
    /**
     * The end of the last window passed to setEpgBeingRequestedFor. Long.MIN_VALUE at the start
     * means that no window counts as requested.
     */
    private final long epgLastRequested[] = new long[channelLineup.length];
    private final boolean endOfEpgReached[] = new boolean[channelLineup.length];
    /**
     * Set to true when a reverse fetch starts, or by the constructor when reverse EPG is disabled,
     * so that no reverse fetch is ever queued.
     */
    private final boolean reverseEpgRequested[] = new boolean[channelLineup.length];

    public LinearEpgCacheProvider(ItvEdgeManager edgeManager, EpgDataManager epgDataManager, TvChannel[] channels) {
        super(edgeManager, epgDataManager, channels);
        boolean revFetched = !(epgDataManager.isReverseEpgEnabled());
        for (int i = 0; i < channelLineup.length; i++) {
            epgData[i] = new ItvList<TvProgram>();
            endOfEpgReached[i] = false;
            reverseEpgRequested[i] = revFetched;
            epgLastRequested[i] = Long.MIN_VALUE;
        }
    }

    @Override
    public boolean isEpgBeingRequestedFor(int channelIndex, long start, int span) {
        // Compares start + span as given, with no conversion to milliseconds; for example, a last
        // request of 500 with start 100 and span 300 gives 400 <= 500, which is true.
        return epgLastRequested[channelIndex] >= (start + span);
    }

    @Override
    public void setEpgBeingRequestedFor(int channelIndex, long start, int span) {
        epgLastRequested[channelIndex] = start + span;
    }

    @Override
    public boolean isEpgCollected(int channelIndex, long start, int span) {
        // start after January 1, 2000 UTC is an absolute time, otherwise a schedule index relative to now
        if (start > 946684800000L) {
            // In absolute mode, span is in seconds: the window is collected once the last fetched
            // program ends at or after start + span * 1000, or when no more pages exist.
            return (epgLastDateTime[channelIndex] >= start + span * 1000) || endOfEpgReached[channelIndex];
        }

        long currentMs = System.currentTimeMillis();

        // find out how many of them are reverse
        ItvList<TvProgram> epg = getChannelEpg(channelIndex);
        int current = -1, count = epg.size();
        int currentSchedule = 0;
        // Counts leading programs that ended before now and stops at the first one still running
        // or upcoming; this count is the offset of relative index 0.
        while (++current < count && epg.get(current).getEndDateTime() < currentMs) {
            currentSchedule++;
        }

        // In relative mode, enough upcoming programs must exist to cover index start + span; for
        // example, 10 programs with 3 ended leaves 7, which covers start 0, span 5. An empty list
        // counts as collected only once the end has been reached.
        return (epg.size() > 0 && epg.size() - currentSchedule >= start + span) || endOfEpgReached[channelIndex];

    }

    @Override
    public Runnable getChannelBrowseRunnable(final TvChannel channel, final long start, final int span, final Class<? extends TvProgram> clazz) {
        // Holding the channel's lock for the whole fetch makes forward and reverse fetches for the
        // same channel run one at a time.
        return new Runnable() {
            @Override
            public void run() {
                synchronized (channel) {
                    EpgDataManager epgDataManager = getDataManager();
                    if (epgDataManager == null) { return; }

                    ItvLog.d(TAG, "will collect epg for " + channel.getCallSign() + " from " + start + " to " + span);

                    boolean dataChanged = false;
                    int index = findChannel(channel);
                    long millis = System.currentTimeMillis();
                    try {
                        // The loop ends because a short page sets endOfEpgReached, which makes
                        // isEpgCollected true; an EdgeCommException also sets that flag before
                        // leaving through the catch.
                        while (!isEpgCollected(index, start, span)) {
                            getNextPage(index, clazz);
                            dataChanged = true;
                            // The flag only turns true when a queued reverse runnable runs, so a
                            // reverse runnable can be queued after every page until then;
                            // getReverseEpg's own check makes the extra ones return null. The last
                            // argument, channelLineup.length - index, is larger for channels
                            // earlier in the lineup.
                            if (!reverseEpgRequested[index]) {
                                epgDataManager.queueForExecution(getReverseEpgBrowseRunnable(channel, index, clazz), 0, channelLineup.length - index);
                            }
                        }
                    } catch (EdgeCommException edge) {
                        ItvLog.e(TAG, edge.toString());
                    } catch (IOException io) {
                        ItvLog.w(TAG, io.toString());
                    }

                    // Listeners are notified only if at least one page was fetched, even an empty
                    // one. An IllegalStateException from the notification is logged rather than
                    // thrown.
                    if (dataChanged) {
                        ItvLog.d(TAG, "EPG loaded for " + channel.getChannelNumber() + " index " + index + " took " + (System.currentTimeMillis() - millis) + " ms");
                        try {
                            epgDataManager.notifyForUpdate(channel);
                        } catch (IllegalStateException ise) {
                            ItvLog.w(TAG, ise.toString());
                        }
                    }
                }
            }
        };
    }

    @Override
    public ItvList<TvProgram> getTimeSpan(int index, long start, int span) {

        ItvList<TvProgram> result = new ItvList<TvProgram>();
        ItvList<TvProgram> epg = getChannelEpg(index);
        // Works in absolute time only; span is in seconds and is converted to the window's end in
        // milliseconds.
        long millis = start + span * 1000l;

        if (epg.size() == 0) {
            ItvLog.d(TAG, "still no data for " + channelLineup[index].getCallSign());
            return result;
        }

        int indx = -1;
        while (++indx < epg.size() && epg.get(indx).getEndDateTime() <= start);
        // After skipping programs that end at or before start, this adds programs until one starts
        // at or after the window's end. For example, with start 1000, span 1 and programs
        // [0,1000), [1000,1800), [1800,2500), [2500,3000), the result is the second and third
        // programs.
        while (indx < epg.size() && (epg.get(indx).getStartDateTime() < millis || epg.get(indx).getEndDateTime() < start)) {
            result.add(epg.get(indx));
            indx++;
        }

        return result;
    }

    @Override
    public long getNextProgramStartTime(TvChannel channel) {
        long currentMs = System.currentTimeMillis();
        ItvList<TvProgram> epg = getChannelEpg(findChannel(channel));
        if (epg.size() == 0) {
            return -1; // TODO we just don't have the data.. to do anything
        }

        // Returns the first program in list order that starts after now, or -1 when the list is
        // empty or every program has already started.
        for (int i = 0; i < epg.size(); i++) {
            if (epg.get(i).getStartDateTime() > currentMs) {
                return epg.get(i).getStartDateTime();
            }
        }

        return -1;
    }

    @Override
    public boolean isEndOfEpgReached(int index) {
        return endOfEpgReached[index];
    }

    @Override
    public boolean[] getEndOfEpgReachedData() {
        return endOfEpgReached;
    }

    @Override
    public long getNextEpgUpdateTime(long now) {
        long epgTime = Long.MAX_VALUE;
        for (int i = 0; i < epgData.length; i++) {
            for (TvProgram program : getChannelEpg(i)) {
                long progStart = program.getStartDateTime();
                // Each channel contributes the first program, in list order, that starts after now
                // and before the running minimum, and its loop stops there. For example, next
                // starts of 500 on one channel and 300 on another give 300; no upcoming program
                // anywhere gives -1.
                if (progStart > now && progStart < epgTime) {
                    epgTime = progStart;
                    break;
                }
            }
        }
        return epgTime == Long.MAX_VALUE ? -1 : epgTime;
    }

    @Override
    public ItvList<TvProgram>[] getCachedEpg(TvChannel[] channels) {
        ItvLog.d(TAG, "coping cache");

        @SuppressWarnings("unchecked")
        ItvList<TvProgram>[] epgCopy = new ItvList[channels.length];
        int index;
        for (int i = 0; i < epgCopy.length; i++) {
            // Each requested channel is mapped to its position in this cache, so the result
            // follows the order of the channels argument, not channelLineup.
            index = findChannel(channels[i]);
            epgCopy[i] = getChannelEpg(index);
        }

        return epgCopy;
    }

    @Override
    public long getLastProgramStartTime(int index) {
        ItvList<TvProgram> epg = getChannelEpg(index);
        return epg.size() == 0 ? -1 : epg.get(epg.size() - 1).getStartDateTime();
    }

    @Override
    public ItvList<TvProgram> getChannelEpg(int index) {
        // Returns a new ItvList instance built from the stored list instead of the stored list
        // itself.
        return new ItvList<TvProgram>(epgData[index]);
    }

    @Override
    public List<TvProgram> getCollectedEpg(int channelIndex, long startTime, int span) {
        // this will return an ItvList

        // start after January 1, 2000 UTC is an absolute time, otherwise a schedule index relative to now
        if (startTime > 946684800000L) {

            // Absolute mode returns null until forward data reaches startTime or while the channel
            // has no programs.
            if (epgLastDateTime[channelIndex] < startTime) { return null; }
            ItvList<TvProgram> ret = null, channelEpg = getChannelEpg(channelIndex);
            if (channelEpg.isEmpty()) { return null; }
            ret = new ItvList<TvProgram>();
            for (TvProgram program : channelEpg) {
                long st = program.getStartDateTime();
                // Iteration stops at the first program starting at or after the window's end. A
                // program is kept if it ends at or after startTime, so a program ending exactly at
                // startTime is included, unlike in getTimeSpan.
                if (st >= startTime + span * 1000l) {
                    break;
                }
                if (program.getEndDateTime() >= startTime) {
                    ret.add(program);
                }
            }

            return ret;
        }

        ItvLog.d(TAG, "getting already collected epg for channel " + channelIndex + " from " + startTime + " span " + span);
        long currentMs = System.currentTimeMillis();

        // find out how many of them are reverse
        ItvList<TvProgram> epg = getChannelEpg(channelIndex);
        int count = epg.size();

        if (epg.isEmpty()) { return null; }
        int currentSchedule = 0;
        for (TvProgram program : epg) {
            if (program.getEndDateTime() < currentMs) {
                currentSchedule++;
            } else {
                break;
            }
        }

        // Relative mode returns null when fewer upcoming programs exist than the start index.
        if (epg.size() - currentSchedule < startTime) { return null; }

        List<TvProgram> result = new ItvList<TvProgram>();

        int startIndex = (int) startTime;

        // The bounds are inclusive, so up to span + 1 programs are returned; for example, with 3
        // ended programs, start 0 and span 2 give list positions 3, 4 and 5.
        for (int index = startIndex; index <= startTime + span; index++) {
            int moveToIndex = index + currentSchedule;

            // A negative start reaches back into ended programs; start -2 with 3 ended maps to
            // position 1, but start -5 maps to -2, which is logged and gives null.
            if (moveToIndex < 0) {
                ItvLog.e(TAG, "requested " + startTime + ":" + span + " on a channel with " + count + " of which reverse are " + currentSchedule);
                return null;
            }

            if (epg.size() <= moveToIndex) {
                break;
            }

            result.add(epg.get(moveToIndex));
        }
        ItvLog.d(TAG, "found " + result.size() + " collected schedules");

        return result;

    }

    @Override
    public boolean setSchedule(TvProgram schedule) {
        // The schedule goes into the list of the channel whose id matches it; unknown channel ids
        // are ignored, and the method returns false in every case.
        int index = findChannelWithId(schedule.getChannelId());
        if (index != -1) {
            setSchedule(epgData[index], schedule);
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private <T extends TvProgram> ItvList<T> getNextPage(int index, Class<T> clazz)
            throws EdgeCommException, IOException {
        EpgDataManager epgDataManager = getDataManager();
        if (epgDataManager == null) { return new ItvList<T>(); }

        // No edge request is made after the end has been reached, so repeated browse calls for a
        // finished channel return at once with an empty list.
        if (endOfEpgReached[index]) {
            return new ItvList<T>(); // we have already fetched all of the EPG data for this channel
        }
        ItvList<T> epg = null;
        try {
            long millis = System.currentTimeMillis();
            // For VideoDetails types, the page only supplies each program's "uri", and the full
            // objects are then fetched in a single bulk request under the data manager's root. An
            // entry without a uri is logged and leaves a null slot in the array.
            if (VideoDetails.class.isAssignableFrom(clazz)) {
                JSONArray progs = edgeManager.getNextEpgPage(getChannel(index));
                String uris[] = new String[progs.length()];
                for (int i = 0; i < uris.length; i++) {
                    try {
                        uris[i] = progs.getJSONObject(i).getString("uri");
                    } catch (JSONException e) {
                        ItvLog.e(TAG, e.toString());
                    }
                }
                epg = new ItvList<T>().parseFromJSONArray(edgeManager.getAsBulk(uris, epgDataManager.getRoot()), clazz);
            } else {
                epg = new ItvList<T>().parseFromJSONArray(edgeManager.getNextEpgPage(getChannel(index)), clazz);
            }

            ItvLog.d(TAG, "EPG loading request for " + index + " took " + (System.currentTimeMillis() - millis) + " ms, received " + clazz.getSimpleName());
            setChannelForProgram(epg, channelLineup[index]);
        } catch (EdgeCommException ecomm) {
            // Marking the end here stops the browse loop for good before the exception is passed
            // on; an IOException does not set the flag.
            endOfEpgReached[index] = true;
            throw (ecomm);
        }

        if (epg.size() < 50) { // a short page is taken as the end of the EPG
            endOfEpgReached[index] = true;
        }

        // An empty page leaves both the stored list and epgLastDateTime unchanged.
        if (epg.size() == 0) { return new ItvList<T>(); }

        // transfer all epg items
        epgData[index].addAll(epg);
        T lastItem = epg.get(epg.size() - 1);
        // Duration is in seconds; a last program starting at 1000000 and lasting 1800 sets the
        // value to 2800000.
        epgLastDateTime[index] = lastItem.getStartDateTime() + lastItem.getDuration() * 1000;

        return epg;
    }

    /**
     * Runs under the same channel lock as forward browsing. Listeners are notified unless the
     * fetch threw, including when getReverseEpg returns null because the reverse data was already
     * requested.
     */
    private Runnable getReverseEpgBrowseRunnable(final TvChannel channel, final int realIndex, final Class<? extends TvProgram> clazz) {
        return new Runnable() {

            @Override
            public void run() {
                synchronized (channel) {
                    EpgDataManager epgDataManager = getDataManager();
                    if (epgDataManager == null) { return; }

                    boolean dataChanged = true;
                    long millis = System.currentTimeMillis();
                    try {
                        getReverseEpg(realIndex, clazz);
                    } catch (EdgeCommException e) {
                        ItvLog.e(TAG, e.toString());
                        dataChanged = false;
                    } catch (IOException ioe) {
                        ItvLog.w(TAG, ioe.toString());
                        dataChanged = false;
                    }

                    if (dataChanged) {
                        ItvLog.d(TAG, "reverse EPG loaded for " + channel.getChannelNumber() + " index " + realIndex + " took " + (System.currentTimeMillis() - millis) + " ms");
                        try {
                            epgDataManager.notifyForUpdate(channel);
                        } catch (IllegalStateException ex) {
                            ItvLog.w(TAG, ex.toString());
                        }
                    }
                }
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T extends TvProgram> ItvList<T> getReverseEpg(int index, Class<T> clazz)
            throws EdgeCommException, IOException {
        EpgDataManager epgDataManager = getDataManager();
        if (epgDataManager == null) { return new ItvList<T>(); }

        // The flag is set before fetching, so a reverse fetch that fails is never tried again for
        // this channel.
        if (!reverseEpgRequested[index]) {
            reverseEpgRequested[index] = true;
            ItvList<T> epg = null;
            if (VideoDetails.class.isAssignableFrom(clazz)) {
                JSONArray progs = edgeManager.getReverseEpg(getChannel(index));
                String uris[] = new String[progs.length()];
                for (int i = 0; i < uris.length; i++) {
                    try {
                        uris[i] = progs.getJSONObject(i).getString("uri");
                    } catch (JSONException e) {
                        ItvLog.e(TAG, e.toString());
                    }
                }
                epg = new ItvList<T>().parseFromJSONArray(edgeManager.getAsBulk(uris, epgDataManager.getRoot()), clazz);
            } else {
                epg = new ItvList<T>().parseFromJSONArray(edgeManager.getReverseEpg(getChannel(index)), clazz);
            }

            setChannelForProgram(epg, channelLineup[index]);
            // Reverse programs are inserted at the front of the list, ahead of forward pages; they
            // change neither epgLastDateTime nor endOfEpgReached.
            epgData[index].addAll(0, (ItvList) epg, false);
            return epg;
        } else {
            return null;
        }
    }

}
