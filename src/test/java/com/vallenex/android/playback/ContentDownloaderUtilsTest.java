package com.vallenex.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** Which audio and subtitle tracks of a stream are downloaded for the customer's preferred languages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentDownloaderUtilsTest {

    /** The tracks as the downloader lists them: index and language code of each track's language value. */
    private static List<Pair<Integer, String>> tracks(String... languages) {
        // Java cannot create generic arrays, hence the raw Pair array.
        Pair<Integer, String>[] tracks = new Pair[languages.length];
        for (int i = 0; i < languages.length; i++) {
            tracks[i] = new Pair<>(i, DownloaderUtils.filerLanguageValue(languages[i]));
        }
        return Arrays.asList(tracks);
    }

    /** Every track of each preferred language, in preference order; two- and three-letter codes name the same language. */
    @Test
    public void tracksOfThePreferredLanguagesInPreferenceOrder() {
        // Indices 0 to 3 are fr-main, en-main-stereo, eng and de.
        List<Pair<Integer, String>> tracks = tracks("fr-main", "en-main-stereo", "eng", "de");

        List<Pair<Integer, String>> selected = ContentDownloaderUtils.findPreferredLanguageOptions(tracks, new String[]{"de", "eng"});

        // The result follows preference order, not track order: de (track 3) first, then both
        // English tracks (1 and 2) in track order.
        assertEquals(Arrays.asList(tracks.get(3), tracks.get(1), tracks.get(2)), selected);
        // The single choice is the first match, track 1, which is the first English track.
        assertEquals(tracks.get(1), ContentDownloaderUtils.findPreferredLanguageOption(tracks, new String[]{"eng", "fr"}));

        // no preferred language among the tracks (or none set): nothing matches, and the downloader falls back to the first track
        tracks = tracks("fr", "de");
        assertTrue(ContentDownloaderUtils.findPreferredLanguageOptions(tracks, new String[]{"spa"}).isEmpty());
        // Null preferences give an empty list, not an exception.
        assertTrue(ContentDownloaderUtils.findPreferredLanguageOptions(tracks, null).isEmpty());
        assertNull(ContentDownloaderUtils.findPreferredLanguageOption(tracks, new String[]{"spa"}));
    }
}
