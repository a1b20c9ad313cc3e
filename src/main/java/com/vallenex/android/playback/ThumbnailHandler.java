package com.vallenex.android.playback;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ThumbnailHandler {
	private final static String TAG = "ThumbnailHandler";

	private final ArrayList<ThumbnailRequestResultListener> m_listener = new ArrayList<ThumbnailRequestResultListener>();
	protected final SeekData mSeekData;
	protected final ThumbnailStore mStore;

	protected final Context m_context;

	protected final MinervaPlayer mnvPlayer;

	public ThumbnailHandler(Context context, SeekData seekData, MinervaPlayer player, ThumbnailStore store) {
		// Positions must exist and be non-empty, because the store and the index lookups depend on
		// them.
		if (seekData == null || seekData.positions == null) {
			throw new IllegalArgumentException("SeekData positions can not be null!");
		} else if (seekData.positions.length == 0) {
			throw new IllegalArgumentException("positions size can not be zero!");
		}

		m_context = context;
		mSeekData = seekData;
		mnvPlayer = player;

		if (store == null) {
			mStore = new ThumbnailStore(seekData.positions);
		} else {
			mStore = store;
		}
	}

	public ThumbnailHandler(Context context, SeekData seekData, MinervaPlayer player) {
		this(context, seekData, player, null);
	}

	public void addRequestFinishListener(ThumbnailRequestResultListener listener) {
		m_listener.add(listener);
	}

	public byte[][] getThumbnailsData() {
		return mStore.getThumbnailData();
	}

	public void onThumbnailRequestFinished(boolean success, int reason) {
		for (ThumbnailRequestResultListener listener : m_listener) {
			listener.onThumbnailRequestResultFinished(success, reason);
		}
	}
	public void onUpdated(int index, byte[] thumbnail) {
		for (ThumbnailRequestResultListener listener : m_listener) {
			listener.onThumbnailRequestResultUpdated(index, thumbnail);
		}
	}

	@Deprecated
	public static int getThumbnailIndex(long[] timestamps, long position) {
		int index = Arrays.binarySearch(timestamps, 0, timestamps.length, position);
		if (index < 0) {
			// not found
			// 1. (-index - 1) is the index where it should be inserted
			// 2. (-index - 2) the largest index that is smaller than position
			index = Math.max(-index - 2, 0);
			index = Math.min(index, timestamps.length - 1);
		}

		return index;
	}

	public long getThumbnailTimestamp(int index) {
		return this.mStore.getThumbnailTimestamp(index);
	}

	/**
	 * Add thumbnail to store
	 * @param position timestamp of thumbnail
	 * @param data image data in byte array
	 * @return index of the item in data store
	 * (index is determined by the timestamp of provided thumbnails)
	 */
	protected int addThumbnail(long position, byte[] data) {
		final int index = this.mSeekData.getThumbnailIndex(position);

		// store data in correct order
		if (this.mStore.getThumbnail(index) == null) {
			this.mStore.setThumbnail(index, data, position);
		} else {
			final long storedTimestamp = this.mStore.getThumbnailTimestamp(index);
			// The ideal timestamp for a slot is index times the seek interval; an incoming
			// thumbnail replaces the stored one only if it is strictly closer, so ties keep the
			// existing one.
			final long suitableTimestamp = index * this.mSeekData.seekIntervalMillis;
			if (Math.abs(suitableTimestamp - storedTimestamp) > Math.abs(suitableTimestamp - position)) {
				this.mStore.setThumbnail(index, data, position);
			}
		}

		return index;
	}

	protected abstract int addThumbnail(Object data);
}
