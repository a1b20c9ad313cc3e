/*
 * Splits the timeline into consecutive one-minute ranges and requests thumbnails for them one
 * range at a time, taking next the queued range nearest the current position. initRequestQueue
 * fills the inherited queue in ascending order. requestNext removes one range while holding the
 * queue lock and sends it. getNearestIndex makes the choice, with a one-time pull toward the range
 * that starts at zero.
 */
package com.vallenex.android.playback;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Request thumbnail images with specified number of batches (60s each) related to current position
 */
public final class AdaptiveThumbnailRequester extends BatchRangedThumbnailRequester {

    private static final String TAG = "AdaptiveThumbnailRequester";
    private static final boolean LOCAL_DEBUG = false;

    /**
     * Sentinel distance in seconds, used when one side has no candidate so that the other side
     * wins the comparison.
     */
    private static final long MAX_GAP = 999999999L;
    public static final int DEFAULT_RANGE_VALUE = 60 * 1000;
    /**
     * Set once a range starting at 0 has been chosen; until then getNearestIndex may jump to index
     * 0 instead of the nearest range.
     */
    private boolean firstRangeAsked = false;

    public AdaptiveThumbnailRequester(VOCommonPlayer commonPlayer, MinervaPlayer player,  SeekData seekData) {
        super(commonPlayer, player, seekData);
        // Whole minutes of duration, at least 1: 150000 ms gives 2, and 30000 ms gives 0, which is
        // raised to 1.
        int requestNum   = (int) (player.getDuration() / DEFAULT_RANGE_VALUE);
        mNumOfBatches = requestNum > 0 ? requestNum : 1;

        ItvLog.i(TAG, "AdaptiveThumbnailRequester numOfBatches: %d, interval: %d (s)", mNumOfBatches, mSeekIntervalMillis/1000);
    }

    private String timeOf(long timeInMillis) {
        return PlaybackUtils.formatMillis(timeInMillis);
    }

    /**
     * Takes the queued range nearest to the current position and requests its thumbnails.
     */
    @Override
    public void requestNext() {
        VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE requestPref;
        ThumbnailRequester.Range requestRange;

        synchronized (m_requestQueue){
            // An empty queue ends the chain; the state is left unchanged and nothing is sent.
            if (m_requestQueue.isEmpty()){
                ItvLog.i(TAG, " * Thumbnails requests ALL DONE");
                return;
            }
            requestPref = VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE.VO_OSMP_THUMBNAILS_LEFT_TO_RIGHT;
            int requestIndex = getNearestIndex();
            // The chosen range is removed, so each range is requested at most once per fill.
            requestRange = m_requestQueue.remove(requestIndex);

            setState(State.REQUESTING);
            sendRequest(requestRange, requestPref, m_minInterval);
        }
    }

    private int getNearestIndex() {
        long curPos = mnvPlayer.getCurrentPosition();
        m_commonPlayer.getMinPosition();
        long maxPos = m_commonPlayer.getMaxPosition();

        if(m_requestQueue.size()==1){
            ItvLog.d(TAG, "-thumb getNearestIndex single size");
            return 0;
        }
        int indexAfterCurr = -1;
        int indexBeforeCurr = -1;
        int nearRequestIndex;
        long distAfterCurr;
        long distBeforeCurr;

        // Walks from the last index down to 1, so index 0 is reached only through the fallbacks
        // below. The before index keeps the highest range starting at or before curPos, and the
        // after index ends at the lowest one starting after it; both skip ranges ending past
        // maxPos.
        for(int i = m_requestQueue.size()-1; i > 0; i--){
            ThumbnailRequester.Range range = m_requestQueue.get(i);
            if(indexBeforeCurr == -1 && range.m_start <= curPos && range.m_end <= maxPos){
                indexBeforeCurr = i;
            }
            if(range.m_start > curPos && range.m_end <= maxPos){
                indexAfterCurr = i;
            }
        }

        if(indexBeforeCurr < 0){
            distBeforeCurr = MAX_GAP;
        }
        else {
            // Distances are in whole seconds; the before distance turns negative when curPos lies
            // inside that range, which lets it win.
            distBeforeCurr = (curPos - m_requestQueue.get(indexBeforeCurr).m_end)/1000;
        }
        if(indexAfterCurr >= 0){
            distAfterCurr = (m_requestQueue.get(indexAfterCurr).m_start - curPos)/1000;
        }
        else {
            distAfterCurr = MAX_GAP;
        }
        // Example: with curPos 90000, index 1 as 60000-120000 and index 2 as 120000-180000, before
        // is index 1 at -30 and after is index 2 at 30; -30 is not larger, so index 1 is chosen.
        if(indexBeforeCurr < 0 || (indexAfterCurr >= 1 && distBeforeCurr > distAfterCurr)){
            if(indexAfterCurr >= 0){
                nearRequestIndex = indexAfterCurr;
            }
            else {
                nearRequestIndex = 0;
            }
        }
        else {
            nearRequestIndex = indexBeforeCurr;
        }
        // Before the zero-start range has been asked, a pick whose getDistance from curPos exceeds
        // 60000 is replaced by index 0, provided index 0 still starts at 0.
        if(!firstRangeAsked && m_requestQueue.get(nearRequestIndex).getDistance(curPos) > DEFAULT_RANGE_VALUE && m_requestQueue.get(0).m_start == 0){
            nearRequestIndex = 0;
            ItvLog.d(TAG, "-thumb requestNext have a minute around, get the first range");
        }
        if(m_requestQueue.get(nearRequestIndex).m_start == 0) {
            firstRangeAsked = true;
            ItvLog.d(TAG, "-thumb requestNext * firstRangeAsked = true");
        }

        return nearRequestIndex;
    }

    @Override
    public void initRequestQueue() {
        ItvLog.i(TAG, "-thumb-initRequestQueue * curPos: %d, minPos: %d, maxPos: %d, isLive: %s"
                , mnvPlayer.getCurrentPosition(), m_commonPlayer.getMinPosition(), m_commonPlayer.getMaxPosition(), m_commonPlayer.isLiveStreaming());

        m_requestQueue.clear();
        long currentPosition = mnvPlayer.getCurrentPosition();
        long duration = mnvPlayer.getDuration();
        ItvLog.i(TAG, "initRequestQueue, current position: %d, duration: %d", currentPosition, duration);
        long start = 0;
        for(;;){
            // Example: duration 150000 yields 0-60000, 60000-120000 and 120000-180000, so the last
            // range can pass the duration; a zero duration still yields one range.
            long end = start + DEFAULT_RANGE_VALUE;  // 1 minute (60000)
            ThumbnailRequester.Range requestRange = new Range(start, end);
            ItvLog.i(TAG, "Thumbnails-initRequestQueue create range: %s", requestRange);
            m_requestQueue.add(requestRange);
            if(end >= duration)
                break;
            start = end;
        }

        ItvLog.i(TAG, "Thumbnails initRequestQueue() done, size: %d", m_requestQueue.size());
    }
}
