/*
 * Mutable holder for one search stripe's settings: the query, filters, header and show-all
 * options, item cap, titles and raw JSON. The two constructors set different fields.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SearchStripeObject {

	public String query;

	public boolean rowHeader;
	public String showAll;

	public int maxItems;
	public String showStripeTitle;
	public ArrayMap<String, String> showAllText;
	public ArrayMap<String, String> stripeTitles;
	public JSONObject jsonStripe;

	private String searchFilters;

	/**
	 * Defaults: no row header, show-all "Off", title "On", an empty show-all map and an item cap
	 * of Integer.MAX_VALUE.
	 */
	public SearchStripeObject() {
		rowHeader = false;
		showAll = "Off";
		maxItems = Integer.MAX_VALUE;
		showStripeTitle = "On";
		showAllText = new ArrayMap<>();
	}

	/**
	 * Sets only titles and JSON. The rest keep Java defaults, so here maxItems is 0 and showAll
	 * and showAllText are null, unlike with the no-argument constructor.
	 */
	public SearchStripeObject(ArrayMap<String, String> stripeTitles, JSONObject jsonStripe) {
		this.stripeTitles = stripeTitles;
		this.jsonStripe = jsonStripe;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getQuery() {
		return query;
	}

	public String getSearchFilters() {
		return searchFilters;
	}

	public void setSearchFilters(String searchFilters) {
		this.searchFilters = searchFilters;
	}
}
