/*
 * Splits the content into consecutive ranges and requests thumbnails for one range at a time. The
 * constructor derives the batch count from the duration in steps of 120000. initRequestQueue fills
 * the shared queue with ranges shifted by the player's minimum position. Each requestNext call,
 * holding the queue's lock, removes the range nearest the requested position and sends it left to
 * right at the minimum interval. Until the range starting at 0 has been chosen once, it can be
 * picked ahead of the nearest range.
 */
package com.vallenex.android.playback;

import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * Produces thumbnails one a time within set range.
 */
public final class FiniteThumbnailRequester extends BatchRangedThumbnailRequester {
	// ======================= STATIC -- VARIABLES & CONSTANTS
	private static final String TAG = "FiniteThumbnailRequester";

	// ======================= MEMBERS                
	public static final int DEFAULT_RANGE_VALUE = 120000;

	private boolean firstRangeAsked = false;

	public FiniteThumbnailRequester(VOCommonPlayer player, MinervaPlayer itvPlayer, final SeekData seekData) {
		super(player, itvPlayer, seekData);
		// Example: a duration of 600000 gives 5 batches. Any duration under 120000 falls back to 1
		// batch.
		int numOfBatches = (int) (itvPlayer.getDuration() / DEFAULT_RANGE_VALUE);
		mNumOfBatches = numOfBatches > 0 ? numOfBatches : 1;
		ItvLog.i(TAG, "FiniteThumbnailRequester numOfBatches: %d, interval: %d (s)", mNumOfBatches, mSeekIntervalMillis / 1000);
	}

	@Override
	public void requestNext() {
		synchronized (m_requestQueue) {
			// An empty queue ends the chain without sending a request.
			if (m_requestQueue.isEmpty()) {
				ItvLog.i(TAG, " * Thumbnails requests ALL DONE");
				return;
			}
			int index = getNearestIndex();
			Range range = m_requestQueue.remove(index);
			ItvLog.i(TAG, "-thumb * requestNext, index: %d, range: %s, interval (ms) %d", index, range, m_minInterval);

			VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE preference = VOOSMPType.VO_OSMP_THUMBNAILS_PREFERENCE.VO_OSMP_THUMBNAILS_LEFT_TO_RIGHT;
			setState(State.REQUESTING);
			sendRequest(range, preference, m_minInterval);
		}
	}

	private int getNearestIndex() {
		if (m_requestQueue.size() == 1) return 0;

		long currentPosition = ((MinervaPlayerImpl) mnvPlayer).getRequestedPosition();

		// Uses range 0's distance as the baseline, then scans from the last range down to index 1
		// and keeps the closest. A zero distance stops the scan early. If no range is closer,
		// index 0 remains the choice.
		long distance = m_requestQueue.get(0).getDistance(currentPosition);
		int index = m_requestQueue.size() - 1;
		long tempDistance = 0;
		int tempIndex = 0;
		while (index > 0) {
			tempDistance = m_requestQueue.get(index).getDistance(currentPosition);
			if (tempDistance < distance) {
				tempIndex = index;
				distance = tempDistance;
				if (distance == 0) {
					ItvLog.d(TAG, "-thumb getNearestIndex found distance 0");
					index = tempIndex;
					break;
				}
			}
			index--;
		}
		ItvLog.d(TAG, "-thumb getNearestIndex-found index: %d, position: %s, distance: %d", tempIndex, PlaybackUtils.formatMillis(currentPosition), tempDistance);
		index = tempIndex;

		// if firstRangeAsked hasn't been accessed yet: there are no thumbnails and we are first time after player opening
		if (!firstRangeAsked && tempDistance > 0) {
			// If range 0 starts at 0 and has not been asked yet, it replaces the scan result
			// whenever the last measured distance is nonzero.
			if (m_requestQueue.get(0).m_start == 0) {
				ItvLog.d(TAG, "-thumb requestNext * switch to the first range");
				index = 0;
			}
		}
		// Once the range at 0 is chosen, by either route, it is marked as asked, so the override
		// above applies only before that.
		if (m_requestQueue.get(index).m_start == 0) {
			firstRangeAsked = true;
			ItvLog.d(TAG, "-thumb requestNext * firstRangeAsked = true");
		}

		return index;
	}

	@Override
	protected void initRequestQueue() {
		ItvLog.i(TAG, "-thumb-initRequestQueue * minPos: %s, maxPos: %s",
				PlaybackUtils.formatMillis(m_commonPlayer.getMinPosition()),
				PlaybackUtils.formatMillis(m_commonPlayer.getMaxPosition()));

		m_requestQueue.clear();

		long playerDuration = Math.max(getPlayerDuration(m_commonPlayer), mnvPlayer.getDuration());
		// Example: a duration of 600000 with 5 batches and a 10000 ms interval gives a ceiling of
		// 120000. That is already above ten intervals (100000), so it stays 120000, and it is
		// capped at the duration.
		long requestRange = (long) Math.ceil((double) playerDuration / mNumOfBatches);
		long liveOffset;
		requestRange = Math.min(playerDuration, Math.max(mSeekIntervalMillis * 10, requestRange));
		// Ranges are built starting from 0 and then shifted by the player's minimum position.
		liveOffset = m_commonPlayer.getMinPosition();
		ItvLog.i(TAG, "-thumb-initRequestQueue requestRange: %d, liveOffset: %d", requestRange, liveOffset);

		long start = 0;
		long end;
		ItvLog.i(TAG, "initRequestQueue, current position: %d, duration: %d", mnvPlayer.getCurrentPosition(), playerDuration);
		// The do-while always adds at least one range, even a zero-length one for a zero duration.
		// The last range can end past the duration when requestRange does not divide it evenly.
		do {
			end = start + requestRange;
			Range range = new Range(start + liveOffset, end + liveOffset);

			ItvLog.i(TAG, "Thumbnails-initRequestQueue create range: %s", range);

			m_requestQueue.add(range);
			start = end;
		}
		while (end < playerDuration);

		ItvLog.i(TAG, "Thumbnails initRequestQueue() done, size: %d", m_requestQueue.size());
	}
}
