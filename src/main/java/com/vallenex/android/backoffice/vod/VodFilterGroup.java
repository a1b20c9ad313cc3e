/*
 * Holds a named group of VOD filter items, built either from values or from a JSON object. In the
 * JSON form, "id" and "name" are required and the optional "vodFilters" array is parsed entry by
 * entry into VodFilterItem objects.
 */
package com.vallenex.android.backoffice.vod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VodFilterGroup {

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VOD_FILTERS = "vodFilters";

    /**
     * Equals the string "-9223372036854775808", a value derived from Long.MIN_VALUE.
     */
    public static final String APPLIED_FILTERS_VOD_GROUP_ID = String.valueOf(Long.MIN_VALUE);


    private String id;
    private String name;
    private List<VodFilterItem> filters = new ArrayList<>();

    public VodFilterGroup(String id, String name, List<VodFilterItem> filterItems) {
        this.id = id;
        this.name = name;
        // The caller's list is stored as given and replaces the default empty list.
        filters = filterItems;
    }


    public VodFilterGroup(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString(ID);
        name = jsonObject.getString(NAME);
        JSONArray filtersJson = jsonObject.optJSONArray(VOD_FILTERS);
        // Without a "vodFilters" array the group keeps an empty list; a malformed entry throws
        // JSONException and aborts construction.
        if(filtersJson != null) {
            for (int i = 0; i < filtersJson.length(); i++) {
                filters.add(new VodFilterItem(filtersJson.getJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<VodFilterItem> getFilters() {
        return filters;
    }

}
