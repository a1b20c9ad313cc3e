/*
 * Contract for reading typed values from a JSONObject, plus one write method. Each reader takes a
 * variable list of tags, and the implementation decides how those tags are used.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ItvArray;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is where all json access methods should be
 */
public interface JSONParser {

    boolean has(JSONObject entry, String... tags);

    String getString(JSONObject entry, String... tags);

    String optString(JSONObject entry, String... tags);

    int getInt(JSONObject entry, String... tags);

    long getLong(JSONObject entry, String... tags);

    /**
     * This is the only boxed numeric return type, so unlike getInt and getLong it is able to
     * return null.
     */
    Double getDouble(JSONObject entry, String... tags);

    JSONArray getJSONArray(JSONObject entry, String... tags);

    ItvArray getItvArray(JSONObject entry, String... tags);

    JSONObject getJSONObject(JSONObject entry, String... tags);

    boolean getBoolean(JSONObject entry, String... tags);

    /**
     * Only the boolean reader has an overload with an explicit fallback value.
     */
    boolean getBoolean(JSONObject entry, boolean defaultValue, String... tags);

    /**
     * Takes a single key rather than a tag list.
     */
    @SuppressWarnings("unused")
    public void putString(JSONObject entry, String key, String value);
}
