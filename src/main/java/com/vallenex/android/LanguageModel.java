/*
 * Loads the language list from the languages.json asset. When the app has a map of available
 * tracks keyed by three-letter code, it keeps only those codes, labels each one from its track and
 * orders them by track priority. Without such tracks every entry is kept in file order with its
 * JSON label.
 */
package com.vallenex.android;

import android.content.Context;

import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.Functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageModel {
    private final String label;
    private final String iso2;
    private final String iso3;
    private final int value;

    private LanguageModel(final Context context, final JSONObject json, Map<String, Track> languageStreamsMap) {
        this.iso2 = json.optString("code2");
        this.iso3 = json.optString("code3");
        this.value = json.optInt("value");
        Track stream = languageStreamsMap.get(this.iso3);
        // A matching track supplies the label as a string resource id; otherwise the JSON label is
        // used, which optString turns into an empty string when the key is absent.
        this.label = (stream != null) ? context.getResources().getString(stream.getName()) : json.optString("label");
    }

    public String getLabel() {
        return label;
    }

    public String getIso2() {
        return iso2;
    }

    public String getIso3() {
        return iso3;
    }

    public int getValue() {
        return value;
    }

    public static List<LanguageModel> getLanguage(final Context context){
        List<LanguageModel> languages = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("languages.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);
            Map<String, Track> languageStreamsMap = ItvFusionApp.languageStreamsMap;

            for (int i = 0; i < array.length(); i++){
               languages.add(new LanguageModel(context, array.optJSONObject(i), languageStreamsMap));
            }

            // An empty map skips both the filtering and the sorting.
            if (languageStreamsMap.size() > 0) {
                languages = Functions.filter(
                        model -> {
                            return languageStreamsMap.containsKey(model.getIso3());
                        },
                        languages
                );
                Collections.sort(languages,
                        (model1, model2) -> {
                            Track stream1 = languageStreamsMap.get(model1.getIso3());
                            Track stream2 = languageStreamsMap.get(model2.getIso3());
                            // Sorts by descending priority, so a track with priority 7 comes
                            // before one with priority 3.
                            return stream2.getPriority() - stream1.getPriority();
                        }
                );
            }

        } catch (IOException | JSONException e) {
            // do nothing
        }
        // On a read or parse error the list built so far is returned, which may be empty or
        // partial.
        return languages;
    }

}
