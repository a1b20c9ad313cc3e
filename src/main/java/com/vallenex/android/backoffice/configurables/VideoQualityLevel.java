/*
 * Describes one video quality option by id, bitrate and title. The title comes either from a map
 * of localized strings or from a fixed fallback string.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoQualityLevel {

    private int id;
    private long bitrate;
    private ArrayMap<String, String> titles;
    private String defaultTitle;

    public VideoQualityLevel(int id, long bitrate, ArrayMap<String, String> titles) {
        this.id = id;
        this.bitrate = bitrate;
        this.titles = titles;
    }

    /**
     * Leaves titles empty, so getTitle always returns defaultTitle for objects built this way.
     */
    public VideoQualityLevel(int id, long bitrate, String defaultTitle) {
        this(id, bitrate, new ArrayMap<String, String>());
        this.defaultTitle = defaultTitle;
    }

    /**
     * id and bitrate are required, because getInt and getLong throw JSONException when the key is
     * missing. The titles array is optional and is turned into a locale map by
     * ConfigurationManager.
     */
    public static VideoQualityLevel parseExceptional(JSONObject jsonObj) throws JSONException {
        int id = jsonObj.getInt("id");
        long bitrate = jsonObj.getLong("bitrate");
        ArrayMap<String, String> titles = ConfigurationManager.getStringsForLocales(jsonObj.optJSONArray("titles"));
        return new VideoQualityLevel(id, bitrate, titles);
    }

    public int getId() {
        return id;
    }

    public long getBitrate() {
        return bitrate;
    }

    public String getTitle() {
        // A non-empty map wins and is resolved for the current locale. Objects from the map
        // constructor never set defaultTitle, so an empty map gives null.
        return !titles.isEmpty() ? UIUtils.getStringForCurrentLocale(titles) : defaultTitle;
    }
}
