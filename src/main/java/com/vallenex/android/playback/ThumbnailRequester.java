/*
 * Base for objects that fetch thumbnails for a player and SeekData. Subclasses supply request,
 * progress handling and the search range, and may override cancel. The request lifecycle is
 * tracked in a State that starts at IDLE. A finish callback moves it to FINISHED, and subclasses
 * can change it through setState.
 */
package com.vallenex.android.playback;

import com.vallenex.android.utils.PlaybackUtils;

import java.util.Locale;

public abstract class ThumbnailRequester implements ThumbnailRequestResultListener {

    protected final MinervaPlayer mnvPlayer;

    protected final SeekData mSeekData;

    private final static String TAG = "ThumbnailRequester";

    public static final boolean USE_ZERO_LIVE_START = true;

    public ThumbnailRequester(MinervaPlayer player, SeekData seekData) {
        mnvPlayer = player;
        mSeekData = seekData;
    }

    /**
     * Starts IDLE. Only setState and the finish callback change it.
     */
    private State m_state = State.IDLE;

    public State getState() {
        return m_state;
    }

    protected void setState(State state) {
        m_state = state;
    }

    @Override
    public void onThumbnailRequestResultFinished(boolean isCompleted, long duration) {
        // Completion always moves to FINISHED, whatever isCompleted reports.
        m_state = State.FINISHED;
    }


    @Override
    public void onThumbnailRequestResultUpdated(int startFrame, byte[] thumbnailData) {
    }

    public abstract boolean request();

    public abstract void onProgressChanged(long progress);

    /**
     * Abort/stop all unfinished thumbnail request if possible.
     */
    public void cancel() {
        // Nothing by default, subclasses may override
    }


    /**
     * @return the thumbnail search range
     */
    public abstract long getSearchRange();


    public final static class Range {
        public long m_start;
        public long m_end;

        Range(long start, long end) {
            m_start = start;
            m_end = end;
        }

        /**
         * Shifts both ends by the same offset, keeping the range's width.
         */
        public void setoff(long offset) {
            m_start += offset;
            m_end += offset;
        }

        /**
         * Distance is zero inside the range. Example: for 1000–2000, 500 and 2500 both give 500,
         * and 1500 gives 0.
         */
        public long getDistance(long value) {
            return value < m_start ? (m_start - value) : (value > m_end ? (value - m_end) : 0);
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(), "start secs: %d, end secs: %d, start time: %s, end time: %s",
                    m_start / 1000, m_end / 1000, PlaybackUtils.formatMillis(m_start), PlaybackUtils.formatMillis(m_end));
        }
    }

    public enum State {
        IDLE,
        REQUESTING,
        FINISHED;
    }
}
