/*
 * Holds a thumbnail's URI, timestamp, duration and rectangle, read by the Parcel constructor from
 * the parcel's start in a fixed order.
 */
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnailURI;

class VOOSMPThumbnailURIImpl implements VOOSMPThumbnailURI {

	private String m_URI = null;
	private long m_timestamp = 0;
	private int m_duration = 0;
	private Rect m_rect = new Rect();

	public VOOSMPThumbnailURIImpl() {

	}

	public VOOSMPThumbnailURIImpl(Parcel p) {

		// A null parcel leaves the defaults: null URI, zero times and an empty Rect.
		if (p == null) {
			return;
		}

		p.setDataPosition(0);

		// parse thumbnail data from parcel
		m_URI = p.readString();
		m_timestamp = p.readLong();
		m_duration = p.readInt();

		int left = p.readInt();
		int top = p.readInt();
		int width = p.readInt();
		int height = p.readInt();
		// The parcel gives left, top, width and height, and the Rect wants right and bottom: 10,
		// 20, 160, 90 becomes Rect(10, 20, 170, 110).
		m_rect = new Rect(left, top, left + width, top + height);
	}

	@Override
	public String getURI() {
		return m_URI;
	}

	@Override
	public long getTimestamp() {
		return m_timestamp;
	}

	@Override
	public int getDuration() {
		return m_duration;
	}

	@Override
	public Rect getRect() {
		return m_rect;
	}
}
