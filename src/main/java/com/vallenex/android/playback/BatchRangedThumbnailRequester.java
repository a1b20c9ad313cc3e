/*
 * Base for thumbnail requesters that work through a queue of time ranges one request at a time.
 * request checks the player range and the seek interval, sets REQUESTING, lets the subclass fill
 * m_requestQueue, and sends the first range. Each finished result calls requestNext again, so the
 * chain runs until the queue is empty or cancel clears it. The SeekBar listener methods have empty
 * bodies here.
 */
package com.vallenex.android.playback;

import android.widget.SeekBar;

import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

import java.util.ArrayList;

/**
 * Request thumbnail images with specified number of batches related to current position
 *
 */
public abstract class BatchRangedThumbnailRequester extends ThumbnailRequester implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "BatchRangedThumbnailRequester";
    /**
     * The value -1 marks an interval not yet computed; computeMinInterval replaces it with the
     * seek interval.
     */
    private static final long THUMBNAIL_DEFAULT_INTERVAL = -1;

    protected final VOCommonPlayer                 m_commonPlayer;
    // request min interval
    protected long                            m_minInterval              = THUMBNAIL_DEFAULT_INTERVAL;

    /**
     * interval between displayed thumbnails
     */
    protected final long mSeekIntervalMillis;
    /**
     * number of batches to request
     */
    protected long mNumOfBatches;

    /**
     * {@link Range} of thumbnail
     */
    public final ArrayList<Range> m_requestQueue = new ArrayList<Range>();

    public BatchRangedThumbnailRequester(VOCommonPlayer commonPlayer, MinervaPlayer player, SeekData seekData){
        super(player, seekData);
        mSeekIntervalMillis = seekData.seekIntervalMillis;
        m_commonPlayer = commonPlayer;

    }

    /**
     * get requester search range
     */
    @Override
    public long getSearchRange() {
        // Returns the seek interval once the player range and the interval are valid; otherwise it
        // returns Long.MAX_VALUE.
        if (computeMinInterval()) {
            ItvLog.i(TAG, "find minInterval as search range: %d (s)", m_minInterval/1000);
            return m_minInterval;
        }
        return Long.MAX_VALUE;
    }

    @Override
    public boolean request(){

        State prevState = getState();

        // Validation runs before the state check, so a bad duration or interval rejects even the
        // first call.
        if(!computeMinInterval()){
            return false;
        }

        // Only one chain runs at a time, and FINISHED also blocks a restart here; checkNextRequest
        // is the path that resumes a finished chain.
        if(prevState == State.REQUESTING || prevState == State.FINISHED){
            return false;
        }

        ItvLog.i(TAG, "request()");
        setState(State.REQUESTING);
        initRequestQueue();
        requestNext();
        // Returns true once a request has been started.
        return true;
    }

    protected boolean sendRequest(Range requestRange, VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE requestPref, long thumbnailInterval){
        boolean succeed = false;
        ItvLog.i(TAG, " *** sendRequest thumbnail range: %s, interval: %d", requestRange, thumbnailInterval);
        VOOSMPType.VO_OSMP_RETURN_CODE requestResult = m_commonPlayer.requestThumbnails(requestRange.m_start, requestRange.m_end, requestPref, thumbnailInterval);
        // Success means only VO_OSMP_ERR_NONE; on failure the range is logged and not retried
        // here.
        if(requestResult==VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE){
            succeed = true;
        }
        if(!succeed){
            ItvLog.w(TAG, "sendRequest thumbnail failed, result: %s, range: %s, preference: %s, interval: %d (ms)", requestResult, requestRange, requestPref, thumbnailInterval);
        }

        return succeed;
    }

    public boolean checkNextRequest() {
        // Resumes only when ranges remain and the state is FINISHED, and reports whether
        // requestNext was called.
        if(m_requestQueue.size() > 0 && getState() == State.FINISHED) {
            ItvLog.d(TAG, " * checkNextRequest call requestNext()");
            requestNext();
            return true;
        }
        return false;
    }

    /**
     * uses the seek interval as the request min interval between each thumbnail,
     * provided the player has a positive duration
     */
    private boolean computeMinInterval() {
        // Example: minPosition 1000 and maxPosition 61000 give 60000, while equal positions give 0
        // and fail.
        long duration = getPlayerDuration(m_commonPlayer);
        if (duration<=0) {
            ItvLog.e(TAG, "Cannot get duration "+duration+" to compute min interval");
            return false;
        }

        if (mSeekIntervalMillis <= 0) {
            ItvLog.e(TAG, "Invalid thumbnailCountLimit: " + mSeekIntervalMillis);
            return false;
        }

        m_minInterval = mSeekIntervalMillis;
        ItvLog.i(TAG, " * Min interval " + m_minInterval);
        return true;
    }

    public static long getPlayerDuration(VOCommonPlayer player) {
        long minPos = player.getMinPosition();
        long maxPos = player.getMaxPosition();

        long duration = maxPos - minPos;
        return duration;
    }

    @Override
    public void onThumbnailRequestResultFinished(final boolean succeeded, final long positionMs){
        // The base class handles the result first, then the next queued range is requested; an
        // empty queue ends the chain inside requestNext.
        super.onThumbnailRequestResultFinished(succeeded, positionMs);
        requestNext();
    }

    @Override
    public void onProgressChanged(long position) {
        // Casts the position to int and forwards to the SeekBar overload, whose body is empty in
        // this class.
        onProgressChanged(null, (int)position, true);
    }

    @Override
    public void cancel(){
        ItvLog.i(TAG, "cancel()");
        synchronized (m_requestQueue) {
            // The chain stops at the next requestNext, which finds nothing; the state is left
            // unchanged.
            m_requestQueue.clear();
        }
    }

    /**
     * Subclasses take one range from m_requestQueue and send it; this runs after the queue is
     * filled and after each finished result.
     */
    protected abstract void requestNext();

    /**
     * Subclasses fill m_requestQueue here; request calls it after validation and before the first
     * requestNext.
     */
    protected abstract void initRequestQueue();


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
