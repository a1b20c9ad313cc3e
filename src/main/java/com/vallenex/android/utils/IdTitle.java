package com.vallenex.android.utils;

/**
 * An id with its display title, e.g. a subscribed package or a device that is streaming.
 */
public class IdTitle {

	private final String id;
	private final String title;

	public IdTitle(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean hasTitle() {
		// An empty title counts as none; toString still prints it, e.g. "7: null".
		return title != null && !title.isEmpty();
	}

	@Override
	public String toString() {
		return id + ": " + title;
	}
}
