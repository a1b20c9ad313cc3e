package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import java.util.Map;

public class StripeHeader {

	/**
	 * Sentinel char meaning the header has no icon.
	 */
	public static final char NO_IMAGE = '\0';

	public final boolean isHeaderItemPresented;

	/**
	 * Keys are languages, values are the Stripe title in the corresponding language.
	 */
	private final ArrayMap<String, String> titles;

	/**
	 * Character representing the SVG icon of the Stripe header. May be {@link StripeHeader#NO_IMAGE}
	 */
	public char svgId;

	StripeHeader(boolean isHeaderItemPresented, ArrayMap<String, String> titles, char svgId) {
		this.isHeaderItemPresented = isHeaderItemPresented;
		this.titles = titles;
		this.svgId = svgId;
	}

	public String getTitle() {
		// The title is chosen from the map for the current locale.
		return UIUtils.getStringForCurrentLocale(titles);
	}

	public ArrayMap<String, String> getTitles() {
		return titles;
	}

	/**
	 * Replaces the contents in place, so every holder of the getTitles map sees the new titles.
	 */
	public void updateTitles(Map<String, String> newTitles) {
		titles.clear();
		titles.putAll(newTitles);
	}

}
