/*
 * Builds a GenreUnit holding one genre string from a JSON object that can describe genres in one
 * of four shapes. newUnit checks four keys in a fixed order and reads only the first one present:
 * it either takes a plain string or collects a list of names. A non-empty list is joined with ", "
 * by concatGenres, and that joined text becomes the genre. When none of the keys is found, the
 * genre is the empty string.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GenreFactory {
    private static final String TAG = GenreFactory.class.getSimpleName();
    private static final String GENRE_ARRAY_TAG = "genres";
    private static final String GENRE_NAME_TAG = "name";
    private static final String SINGLE_GENRE_TAG = "genre";
    private static final String CONCAT_GENRES = "genre";
    private static final String LIST_GENRES_TAG = "category";
    private static final String LIST_GENRE_ITEM_TAG = "value";
    private static final String RECT_TASK_GENRE_LIST_TAG = "genreList";

    public static GenreUnit newUnit(final ItvJSONParser<?> parser, final JSONObject json) {
        String singleGenre = "";
        List<String> list = null;
        final GenreUnit genreUnit = new GenreImpl();

        // Only the first matching key is read, so a JSON object that has both "genres" and "genre"
        // uses the array and ignores the single value.
        if (parser.has(json, GENRE_ARRAY_TAG)) {
            try {
                final ItvArray array = parser.getItvArray(json, GENRE_ARRAY_TAG, CONCAT_GENRES);
                final int length = array.length();

                // An empty array leaves list null, so the genre stays the empty string.
                if (length != 0) {
                    list = new ArrayList<>(array.length());
                    for (int i = 0; i < length; i++) {
                        final JSONObject jsonOb = array.getJSONObject(i);
                        // If a later entry throws, the names already added stay in list and are
                        // still joined below. A failure part way through therefore yields a
                        // partial genre string rather than nothing.
                        list.add(jsonOb.getString(GENRE_NAME_TAG));
                    }
                }
            } catch (final JSONException e) {
                ItvLog.w(TAG, "unable to parse " + json.toString() + " error " + e.toString());
            }
        } else if (parser.has(json, SINGLE_GENRE_TAG)) {
            singleGenre = parser.getString(json, SINGLE_GENRE_TAG);
        } else if (parser.has(json, LIST_GENRES_TAG)) {
            // The "category" shape is converted to a fixed-size list of strings, which is then
            // joined like the "genres" array.
            list = Arrays.asList(ItvArray.toStringArray(parser.getJSONArray(json, LIST_GENRES_TAG, LIST_GENRE_ITEM_TAG)));
        } else if (parser.has(json, RECT_TASK_GENRE_LIST_TAG)) {
            singleGenre = json.optString(RECT_TASK_GENRE_LIST_TAG);
        }

        // A list overrides singleGenre. For example, ["Drama", "Comedy"] becomes "Drama, Comedy".
        if (list != null && !list.isEmpty()) {
            singleGenre = concatGenres(list);
        }

        genreUnit.setGenre(singleGenre);
        return genreUnit;
    }

    private static String concatGenres(final List<String> genres) {
        final StringBuilder builder = new StringBuilder("");

        for (String genre : genres) {
            builder.append(genre).append(", ");
        }

        // This strips the trailing ", " after the last name. Callers must pass a non-empty list:
        // for an empty one the start index would be -2 and delete would throw.
        builder.delete(builder.length() - 2, builder.length());
        return builder.toString();
    }
}
