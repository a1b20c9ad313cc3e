/*
 * Splits a live stream's timeline into contiguous time ranges and requests thumbnails for them one
 * range at a time. The constructor sets the batch count from the player duration.
 * initRequestQueue, called through the base class, fills m_requestQueue with the ranges. Each
 * requestNext call then takes the first range and sends it with a left-to-right preference. Ranges
 * are therefore fetched in timeline order until the queue is empty.
 */
package com.vallenex.android.playback;

import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

public final class LinearThumbnailRequester extends BatchRangedThumbnailRequester {

    private static final String TAG = "LinearThumbnailRequester";

    /**
     * Divisor for the batch count: a 300000 ms duration gives 300000 / 120000 = 2 batches.
     */
    public static final int DEFAULT_RANGE_VALUE = 120 * 1000; // in millis, two minutes

    private static final boolean USE_DYNAMIC_LIVE_OFFSET = false;

    public LinearThumbnailRequester(
            VOCommonPlayer commonPlayer,
            final MinervaPlayer mnvPlayer,
            SeekData seekData
    ) {
        super(commonPlayer, mnvPlayer, seekData);

        // Integer division truncates, so any duration under two minutes (including 0) gives 0,
        // which is raised to 1 to avoid dividing by zero later.
        int i = (int) (mnvPlayer.getDuration() / DEFAULT_RANGE_VALUE);
        mNumOfBatches = (i > 0) ? i : 1;

        ItvLog.i(TAG, "LinearThumbnailRequester numOfBatches: %d, interval: %d (s)", mNumOfBatches, mSeekIntervalMillis / 1000);
    }

    @Override
    public void requestNext() {
        // Locks the shared queue so that removing a range and sending its request happen as one
        // step.
        synchronized (m_requestQueue) {
            // On an empty queue the state is left unchanged and nothing is sent.
            if (m_requestQueue.isEmpty()) {
                ItvLog.i(TAG, " * Thumbnails requests ALL DONE");
                return;
            }
            // Removing index 0 keeps FIFO order, which matches the left-to-right order in which
            // the ranges were built.
            Range range = m_requestQueue.remove(0);
            ItvLog.i(TAG, " * requestNext, range: %s, interval (ms) %d", range, m_minInterval);
            VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE preference = VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE.VO_OSMP_THUMBNAILS_LEFT_TO_RIGHT;
            setState(State.REQUESTING);
            sendRequest(range, preference, m_minInterval);
        }
    }

    @Override
    protected void initRequestQueue() {
        initRequestQueueAbsoluteRange();
    }


    private void initRequestQueueAbsoluteRange() {
        ItvLog.i(TAG, "-thumb-initRequestQueueAbsoluteRange * minPos: %d, maxPos: %d, isLive: %s",
                m_commonPlayer.getMinPosition(), m_commonPlayer.getMaxPosition(), m_commonPlayer.isLiveStreaming());
        m_requestQueue.clear();

        // Uses the larger of the two reported durations so the ranges cover the whole timeline.
        long duration = Math.max(getPlayerDuration(m_commonPlayer), mnvPlayer.getDuration());
        long  calculatedRequestRange = (long)Math.ceil((double)duration / mNumOfBatches);
        // Each range is at least ten seek intervals long, but never longer than the whole
        // duration. Example: duration 300000, 2 batches, interval 10000 gives ceil 150000 and
        // max(100000, 150000) = 150000, so the ranges are [0,150000] and [150000,300000].
        long  requestRange = Math.min(duration, Math.max( mSeekIntervalMillis * 10, calculatedRequestRange));


        // Here the offset is only logged; the ranges start at 0.
        long liveOffset = m_commonPlayer.getMinPosition();
        ItvLog.i(TAG, "-thumb-initRequestQueueAbsoluteRange requestRange: %d, liveOffset: %d", requestRange, liveOffset);
        ItvLog.i(TAG, "initRequestQueueAbsoluteRange, current position: %d, duration: %d", mnvPlayer.getCurrentPosition(), duration);

        long start = 0;
        long end = start + requestRange;
        boolean done = false;
        while (!done) {
            Range range = new Range(start, end);
            ItvLog.i(TAG, "Thumbnails-initRequestQueueAbsoluteRange create range: %s", range);
            m_requestQueue.add(range);
            // The loop stops once a range reaches the duration, so the last range can run past it.
            // Example: duration 250000 with requestRange 200000 gives [200000,400000]. A zero
            // duration yields a single [0,0] range.
            if (end >= duration) {
                done = true;
            } else {
                start = end;
                end += requestRange;
            }
        }

        ItvLog.i(TAG, "Thumbnails initRequestQueueAbsoluteRange() done, size: %d", m_requestQueue.size());
    }
    /**
     * Builds the same ranges as the absolute variant, but each one is shifted by the player's
     * minimum position.
     */
    private void initRequestQueueRelativeRange() {
        ItvLog.i(TAG, "-thumb-initRequestQueueRelativeRange * minPos: %d, maxPos: %d, isLive: %s",
                m_commonPlayer.getMinPosition(), m_commonPlayer.getMaxPosition(), m_commonPlayer.isLiveStreaming());
        m_requestQueue.clear();

        long duration = Math.max(getPlayerDuration(m_commonPlayer), mnvPlayer.getDuration());
        long  calculatedRequestRange = (long)Math.ceil((double)duration / mNumOfBatches);
        long  requestRange = Math.min(duration, Math.max( mSeekIntervalMillis * 10, calculatedRequestRange));


        long liveOffset = m_commonPlayer.getMinPosition(); // add offset for live, stream starts from min pos
        ItvLog.i(TAG, "-thumb-initRequestQueue requestRange: %d, liveOffset: %d", requestRange, liveOffset);
        ItvLog.i(TAG, "initRequestQueueRelativeRange, current position: %d, duration: %d", mnvPlayer.getCurrentPosition(), duration);

        long start = 0;
        long end = start + requestRange;
        boolean done = false;
        while (!done) {
            Range range = new Range(start + liveOffset, end + liveOffset);
            ItvLog.i(TAG, "Thumbnails-initRequestQueueRelativeRange create range: %s", range);
            m_requestQueue.add(range);
            if (end >= duration) {
                done = true;
            } else {
                start = end;
                end += requestRange;
            }
        }

        ItvLog.i(TAG, "Thumbnails initRequestQueueRelativeRange() done, size: %d", m_requestQueue.size());
    }
}
