/*
 * Requests thumbnails from the player one range at a time, chaining each finished result into the
 * next request. request sets the state to REQUESTING and calls requestNext. requestNext asks the
 * ThumbnailStore for the next range around a head position and sends it to the player, using the
 * seek interval as spacing. onThumbnailRequestResultFinished then calls requestNext again, until
 * the store reports finished, returns no range, or cancel has set the flag. The seek-bar listener
 * callbacks do nothing.
 */
package com.vallenex.android.playback;

import android.widget.SeekBar;

import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Dynamic thumbnail requester. Produces thumbnails based on the current player position.
 * Handles only one request at a time.
 */

public final class DynamicRangeThumbnailRequester extends ThumbnailRequester implements
        SeekBar.OnSeekBarChangeListener {
	// ======================= STATIC -- VARIABLES & CONSTANTS
	private static final String TAG = "DynamicRangeThumbnailRequester";
	// ======================= MEMBERS
	private final VOCommonPlayer mVoPlayer;
	private final PlayActor mActor;
	private final ThumbnailStore mStore;
	/**
	 * Spacing between thumbnails in milliseconds, also returned as the search range. The
	 * constructor rejects zero or negative values.
	 */
	private final long mInterval;
	private boolean mCanceled;

	public DynamicRangeThumbnailRequester(final VOCommonPlayer player, MinervaPlayer itvPlayer, final SeekData seekData,
			final PlayActor actor, final ThumbnailStore store) {
		super(itvPlayer, seekData);
		mVoPlayer = player;
		mActor = actor;
		mStore = store;
		mInterval = seekData.seekIntervalMillis;
		if (mInterval <= 0) {
			throw new IllegalArgumentException();
		}
		ItvLog.i(TAG, " * DynamicRangeThumbnailRequester() size: %d", store.getSize());
	}

	@Override
	public boolean request() {
		final State state = getState();
		// While a request is running or once the state is finished, the call does nothing, so
		// repeated calls never start a second chain.
		if (state != State.REQUESTING && state != State.FINISHED) {
			ItvLog.i(TAG, "request()");
			setState(State.REQUESTING);
			requestNext();
		}
		return false;
	}

	public void requestNext() {
		if (mCanceled) {
			ItvLog.i(TAG, "Thumbnails cancelled");
			return;
		}
		if (mStore.isFinished()) {
			ItvLog.i(TAG, " * Thumbnails requests ALL DONE");
			return;
		}
		final long currentPosition = mnvPlayer.getCurrentPosition();
		final long maxPosition = mActor.getMaxPosition();
		// Example: LIVE at position 60000 with pad-in 5000 and max 62000 gives a head of 62000.
		// Other modes use the current position directly, still capped at the max.
		final long headPosition = Math.min(mnvPlayer.getMode() == PlayMode.LIVE ? currentPosition + mActor.getPadin() : currentPosition, maxPosition);

		// Next range from the store, based on the head position
		// (LIVE: current position plus pad-in, capped at the max position)

		final Range range = mStore.getNextRange(headPosition);

		if (null == range) {
			ItvLog.i(TAG, "Thumbnail request range IS NULL");
			return;
		}

		ItvLog.i(TAG, "requestNext (thumb), r_start: %s, r_end: %s, i: %d, curpos: %s, maxpos: %s, headpos: %s",
				PlaybackUtils.formatMillis(range.m_start),
				PlaybackUtils.formatMillis(range.m_end),
				mInterval,
				PlaybackUtils.formatMillis(currentPosition),
				PlaybackUtils.formatMillis(maxPosition),
				PlaybackUtils.formatMillis(headPosition)
		);
		sendRequest(range);
	}

	@Override
	public void cancel() {
		ItvLog.i(TAG, "cancel()");
		// Only stops further chaining in requestNext. A request already handed to the player is
		// not withdrawn here.
		mCanceled = true;
	}

	protected boolean sendRequest(Range range) {
		setState(State.REQUESTING);
		final VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE preference = VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE.VO_OSMP_THUMBNAILS_LEFT_TO_RIGHT;
		// Thumbnails are requested left to right across the range at mInterval spacing. A
		// non-success return code is only logged.
		final VOOSMPType.VO_OSMP_RETURN_CODE result = mVoPlayer.requestThumbnails(range.m_start, range.m_end, preference, mInterval);
		final boolean ok = result == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
		if (!ok)
			ItvLog.w(TAG, "sendRequest thumbnail failed, result: %s, range: %s, preference: %s, interval: %d (ms)",
					result, range, preference, mInterval);
		return ok;
	}

	@Override
	public void onThumbnailRequestResultFinished(boolean ok, long reason) {
		ItvLog.d(TAG, "ThumbnailRequestResultListener-onThumbnailRequestResultFinished");
		// The base class handles the result first, and only then is the next range requested.
		super.onThumbnailRequestResultFinished(ok, reason);
		requestNext();
	}

	@Override
	public long getSearchRange() {
		return mInterval;
	}

	@Override
	public void onProgressChanged(long absoluteProgress) {
		ItvLog.i(TAG, " # absoluteProgress (thumb), %s", PlaybackUtils.formatMillis(absoluteProgress));
	}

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
