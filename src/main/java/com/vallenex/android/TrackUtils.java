/*
 * Helpers for choosing and presenting audio and text tracks. Audio tracks are renamed from a
 * language-keyed map, then sorted by priority while the selected track's new index is tracked.
 * Preferred-track lookup matches on language and, when asked, on codec, falling back to an AAC
 * entry when an AC3 codec was wanted but not found. The subtitle mode is stored in and read from
 * the default SharedPreferences.
 */
package com.vallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.accessibility.CaptioningManager;

import com.vallenex.android.playback.SharedPlayer;
import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

/**
 * Helper class for working with audio and text tracks
 */

public class TrackUtils {
    private static final String SHOW_TEXT = "track_utils.show_text";
    public static final String TAG = "TrackUtils";

    /**
     * Renaming must run first, because it sets the priorities the sort uses. The result is the
     * selected track's index after sorting.
     */
    public static int renameAndSortAudioTracks(int current, Map<String, Track> customNamesMap, Track[] trackList) {
        renameTracksIfRequired(customNamesMap, trackList);
        return sortTracksAndGetCurrentSelection(current, trackList);
    }

    private static void renameTracksIfRequired(Map<String, Track> customNamesMap, Track[] trackList) {
        for (Track track : trackList) {
            // Only the part before the first dash is matched, so "en-US" looks up "en".
            String trackLang = safeSplitDash(track.getLangCode());
            if (customNamesMap.containsKey(trackLang)) {
                Track mappedTrack = customNamesMap.get(trackLang);
                track.setName(mappedTrack.getName());
                track.setPriority(mappedTrack.getPriority());
            } else {
                // The -1 priority places unmapped tracks after every mapped track whose priority
                // is zero or more.
                track.setPriority((byte) -1); // make it low priority. we ignore it if there are any higher priority tracks
            }
        }
    }

    private static int sortTracksAndGetCurrentSelection(int current, Track[] trackList) {
        Track currentTrack = null;
        if (current >= 0) {
            currentTrack = trackList[current];
        }

        // Sorts descending by priority. Arrays.sort on objects is stable, so tracks with equal
        // priority keep their order.
        Arrays.sort(trackList, (lhs, rhs) -> rhs.getPriority() - lhs.getPriority());

        // The selection is followed by object identity after the sort. For example, priorities
        // [-1, 2, 0] with current 0 sort to [2, 0, -1] and return 2. A negative current is
        // returned unchanged.
        return currentTrack != null ? Arrays.asList(trackList).indexOf(currentTrack) : current;
    }

    public static String getSelectedTrackLanguage(Track[] audioTracks, int currentTrackIndex) {
        String defaultLanguage = "";

        if(audioTracks.length > 0) {
            // An out-of-range index falls back to the first track, and an empty array yields "".
            if (currentTrackIndex > -1 && currentTrackIndex < audioTracks.length) {
                defaultLanguage = audioTracks[currentTrackIndex].getLanguageName();
            } else {
                defaultLanguage = audioTracks[0].getLanguageName();
            }
        }

        return defaultLanguage;
    }

    public static JSONArray getSubtitleList(Track[] textTracks) {
        JSONArray subtitleLanguageList = new JSONArray();

        for (Track track : textTracks) {
            if (!track.isOff()) {
                subtitleLanguageList.put(track.getLanguageName());
            }
        }

        return subtitleLanguageList;
    }

    /**
     * get the index of preferred language from the array list
     *
     * @param languageList         list of languages
     * @param preferredLanguageTag preferred language code in xx-XX format
     * @return index of the best matching track, or -1 if none matches
     */
    public static int getPreferredTrackIndex(String[] languageList, String preferredLanguageTag) {
        return getPreferredTrackIndex(languageList, preferredLanguageTag, null);
    }

    /**
     * The backward scan leaves bestMatchIndex on the lowest matching index, unless a track with
     * the exact preferred codec stops the scan first. The codec is the last dash segment. For
     * example, ["en-ac3", "de-aac", "en-aac"] with "en-US" and "ac3" records index 2, then matches
     * at 0 and returns 0. With no codec given, only the language is compared.
     */
    public static int getPreferredTrackIndex(String[] languageList, String preferredLanguageTag, String preferredCodec) {
        int bestMatchIndex = -1;
        if (preferredLanguageTag == null) {
            return bestMatchIndex;
        }
        String preferredLanguage = getTwoLetterLanguageCode(preferredLanguageTag);
        boolean isPreferredTrackFound = false;
        boolean bestCodecAvailable;
        List<Pair<Integer, String>> availableLanguages = new ArrayList<>();

        for (int i = languageList.length - 1; i >= 0 && !isPreferredTrackFound; i--) {
            if (getTwoLetterLanguageCode(languageList[i]).equalsIgnoreCase(preferredLanguage)) {
                bestMatchIndex = i;
                if (!TextUtils.isEmpty(preferredCodec)) {
                    String[] splitted = languageList[i].split("-");
                    String codec = splitted[splitted.length - 1];
                    availableLanguages.add(new Pair<>(i, codec));
                    if (codec.equalsIgnoreCase(preferredCodec)) {
                        isPreferredTrackFound = true;
                    }
                }
            }
        }

        if (isPreferredTrackFound) {
            bestCodecAvailable = true;
        } else {
            // When the preferred codec is AC3 and wasn't found, this falls through to the AAC
            // search. Candidates are tried in scan order, so the highest matching index is chosen
            // first.
            bestCodecAvailable = !SharedPlayer.isAC3(preferredCodec);
        }

        if (!bestCodecAvailable) {
            for (int i = 0; i < availableLanguages.size(); i++) {
                Pair<Integer, String> track = availableLanguages.get(i);
                if (track.second.equalsIgnoreCase(SharedPlayer.getAACCodecString())) {
                    return track.first;
                }
            }
        }

        return bestMatchIndex;
    }

    /**
     * Adds extra language entries suffixed with the preferred language tag and codec.
     * @param languageList         list of languages
     * @param preferredLanguageTag preferred language tag
     * @param preferredCodec       preferred codec
     * @return the adjusted list, or the given list if it is null or empty
     */
    public static String[] getAdjustedPreferredLanguages(String[] languageList, String preferredLanguageTag, String preferredCodec) {
        if(languageList != null && languageList.length > 0) {
            List<String> adjustedPreferredLanguageList = new ArrayList<>(languageList.length);

            String defaultLanguage = TextUtils.isEmpty(preferredLanguageTag) ? "" : "@" + preferredLanguageTag;
            defaultLanguage += TextUtils.isEmpty(preferredCodec) || TextUtils.isEmpty(defaultLanguage) ? "" : "@" + preferredCodec;

            for(int i = 0; i < languageList.length; i++) {
                String language = languageList[i];
                // Three-letter codes found in the ISO3 map are replaced by their mapped code
                // before any suffix is built.
                String languageIso2 = Track.ISO3_TO_LANGUAGE_MAP.get(language);
                language = languageIso2 != null ? languageIso2 : language;
                String adjustedLanguage = language + defaultLanguage;

                if(!adjustedPreferredLanguageList.contains(adjustedLanguage)) {
                    adjustedPreferredLanguageList.add(adjustedLanguage);
                }

                if (SharedPlayer.isAC3(preferredCodec)) {
                    adjustedLanguage = language + "@" + SharedPlayer.getAACCodecString();
                    if (!adjustedPreferredLanguageList.contains(adjustedLanguage)) {
                        adjustedPreferredLanguageList.add(adjustedLanguage);
                    }
                }

                if(!adjustedPreferredLanguageList.contains(language)) {
                    adjustedPreferredLanguageList.add(language);
                }
            }

            languageList = adjustedPreferredLanguageList.toArray(new String[0]);
        }

        return languageList;
    }

    public enum ShowText {
        ccON,
        ON,
        OFF;
    }

    /**
     * The off state wins over CC, and any other track maps to ON. The enum name is stored with
     * apply(), which writes asynchronously.
     */
    public static ShowText saveShowText(Track track, Context context) {
        ShowText showText = ShowText.ON;
        if(track.isOff()) {
            showText = ShowText.OFF;
        } else if(track.isCC()) {
            showText = ShowText.ccON;
        }

        getPreferences(context).edit().putString(SHOW_TEXT, showText.name()).apply();

        return showText;
    }

    public static ShowText getSavedShowText(Context context) {
        try {
            // The resource string is the default when nothing has been saved. Any failure, such as
            // an unknown stored name, falls back to OFF.
            String defaultShowText = context.getResources().getString(R.string.SHOW_TEXT);

            return ShowText.valueOf(getPreferences(context).getString(SHOW_TEXT, defaultShowText));
        } catch(Exception e) {
            ItvLog.w(TAG, "Can't parse TrackSaveState!", e);

            return ShowText.OFF;
        }
    }

    public static boolean isSystemCCEnabled(Context context) {
        CaptioningManager captioningManager =
                (CaptioningManager)context.getSystemService(Context.CAPTIONING_SERVICE);

        return captioningManager.isEnabled();
    }

    public static boolean isCc(String text) {
        // Case-insensitive substring test using the root locale.
        return text != null && text.toLowerCase(Locale.ROOT).contains("cc");
    }

    private static String getTwoLetterLanguageCode(String language) {
        String twoLetterLanguageCode = safeSplitDash(language);

        // Only three-letter prefixes go through the ISO3 map, and unmapped ones are returned as
        // they are.
        if(twoLetterLanguageCode.length() == 3) {
            String mappedLanguageCode = Track.ISO3_TO_LANGUAGE_MAP.get(twoLetterLanguageCode);
            return mappedLanguageCode != null ? mappedLanguageCode : twoLetterLanguageCode;
        }

        return twoLetterLanguageCode;
    }

    public static String safeSplitDash(String str) {
        // A string made only of dashes splits into an empty array, hence the "" fallback. An empty
        // input gives [""] and returns "".
        String[] sp = str.split("-");
        return sp.length > 0 ? sp[0] : "";
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
