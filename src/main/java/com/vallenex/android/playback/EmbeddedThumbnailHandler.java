/*
 * Turns thumbnails delivered by the player into stored entries keyed by timestamp. onUpdated adds
 * each thumbnail and, when the add returns a non-negative index, passes that index and the image
 * data on. addThumbnail learns the thumbnail interval from the differences between consecutive
 * timestamps. For live playback that is not in back, it remaps timestamps by an offset fixed at
 * construction from the pad-in, the current position and the player's minimum position.
 */
package com.vallenex.android.playback;

import android.content.Context;

import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.utils.ItvLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPThumbnail;

public final class EmbeddedThumbnailHandler extends ThumbnailHandler {
    private static final String TAG = "EmbeddedThumbnailHandler";
    private static final boolean LOCAL_DEBUG = false;

    private final long mLiveOffset;
    private final VOCommonPlayer mPlayer;
    private final boolean mInBack;
    private long mThumbIntervalCandidate;
    private long mPreviousTimestamp;
    private long mGuessedThumbInterval;
    private boolean sizePrinted = false;

    public EmbeddedThumbnailHandler(Context context, SeekData seekData, VOCommonPlayer vplayer, MinervaPlayer playimpl, boolean inBack) {
        this(context, seekData, vplayer, playimpl, inBack, null);
    }

    public EmbeddedThumbnailHandler(Context context, SeekData seekData, VOCommonPlayer vplayer, MinervaPlayer playimpl, boolean inBack, ThumbnailStore store) {
        super(context, seekData, playimpl, store);
        mPlayer = vplayer;
        mLiveOffset = mSeekData.padIn + playimpl.getCurrentPosition() + mPlayer.getMinPosition();
        mInBack = inBack;
    }

    public void onUpdated(Object obj) {
        if (obj == null) {
            return;
        }
        final int index = addThumbnail(obj);
        if (index >= 0) {
            onUpdated(index, ((VOOSMPThumbnail) obj).getThumbnailData());
        }
    }

    @Override
    protected int addThumbnail(Object obj) {
        VOOSMPThumbnail thumbObj = (VOOSMPThumbnail) obj;
        if (!sizePrinted) {
            ItvLog.i(TAG, "addThumbnail() Thumbnail size: %dx%d", thumbObj.getWidth(), thumbObj.getHeight());
            sizePrinted = true;
        }
        long timestamp = thumbObj.getTimestamp();

        long timestampDiff = timestamp - mPreviousTimestamp;

        // The interval is fixed once the same difference is seen twice in a row. For example,
        // timestamps 0, 10000 and 20000 first set the candidate to 10000 and then set the guessed
        // interval to 10000. Until that happens, each new difference replaces the candidate.
        if (mThumbIntervalCandidate == timestampDiff) {
            //we've already made an initial guess of the interval, and got it again
            mGuessedThumbInterval = timestampDiff;
        } else if (mGuessedThumbInterval == 0) {
            // we haven't guessed a value yet, this is our candidate for the interval, guess again
            mThumbIntervalCandidate = timestampDiff;
        }

        long storedTimestamp = timestamp;
        if (mSeekData.playMode == PlayMode.LIVE && !mInBack) {
            // When the minimum position plus the timestamp is positive, the timestamp becomes the
            // previous one plus the smaller of the guessed interval and the raw difference. For
            // example, a previous timestamp of 50000, a guess of 10000 and a difference of 30000
            // give 60000.
            if (mPlayer.getMinPosition() + timestamp > 0) {
                // timestamp beyond the player's range: advance from the previous one by at most the guessed interval
                timestamp = mPreviousTimestamp + Math.min(mGuessedThumbInterval, timestampDiff);
            }
            storedTimestamp = timestamp + mLiveOffset;
            // A thumbnail mapped before zero is dropped, and the -1 makes onUpdated skip it.
            if (storedTimestamp < 0) return -1;
        }

        // The adjusted timestamp, before the live offset is added, becomes the base for the next
        // difference.
        mPreviousTimestamp = timestamp;
        return addThumbnail(storedTimestamp, (thumbObj).getThumbnailData());
    }
}
