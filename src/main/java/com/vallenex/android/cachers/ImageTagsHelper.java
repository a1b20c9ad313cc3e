/*
 * Supplies the fixed tag lists that screens pass to ImageRequest.Builder through addTagsMandatory
 * and addTagsOptional, grouped by screen type (posters, episode lists, backgrounds, EPG,
 * downloads, similar titles and the nested Binge group). Two methods pick their tags from the
 * CommonInfo object; the rest take no input. The builder copies each list into its own set, so the
 * fixed-size lists returned here are never changed in place. When a request has any tags and the
 * default orientation is known, ImageRequest adds the orientation name to these optional tags.
 */
package com.vallenex.android.cachers;

import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageTagsHelper {

	/**
	 * These strings go unchanged into the request tag sets that getHash passes to the edge
	 * manager, so editing a value changes the thumbnail hash for every request built from these
	 * helpers.
	 */
	public static final String TAG_KEY = "Key";
    public static final String TAG_VERTICAL = "Vertical";
    public static final String TAG_POSTER = "Poster";
    public static final String TAG_HORIZONTAL = "Horizontal";
    public static final String TAG_SCENE = "Scene";
    public static final String TAG_DETAILS = "Details";
    public static final String TAG_BACKGROUND = "Background";
    public static final String TAG_TEXT = "Text";
    public static final String TAG_NOTEXT = "NoText";
    public static final String TAG_16x9 = "16x9";
    public static final String TAG_2x3 = "2x3";

	/*
     * Helper methods for constructing mandatory and optional tags
     * passed to ImageRequest
     */

    public static List<String> getMandatoryTagsPoster() {
        // singletonList cannot be modified; callers that need to add tags must copy it first, as
        // the builder does with addAll.
        return Collections.singletonList(TAG_DETAILS);
    }

    public static List<String> getOptionalTagsPoster() {
        // Arrays.asList returns a fixed-size list, so add or remove on the result throws
        // UnsupportedOperationException.
        return Arrays.asList(TAG_HORIZONTAL, TAG_16x9);
    }

    public static List<String> getMandatoryTagsEpisodeList() {
        return Arrays.asList(TAG_HORIZONTAL, TAG_NOTEXT);
    }

    public static List<String> getOptionalTagsEpisodeList() {
        return Arrays.asList(TAG_SCENE, TAG_16x9);
    }

    public static List<String> getMandatoryTagsEpisodeListLiveTv() {
        return Arrays.asList(TAG_HORIZONTAL);
    }

    public static List<String> getOptionalTagsEpisodeListLiveTv() {
        return Arrays.asList(TAG_SCENE, TAG_KEY, TAG_NOTEXT, TAG_16x9);
    }

    public static List<String> getMandatoryTagsBackgroundATV() {
        return Collections.singletonList(TAG_NOTEXT);
    }

    public static List<String> getOptionalTagsBackgroundATV() {
        return Arrays.asList(TAG_BACKGROUND, TAG_HORIZONTAL, TAG_SCENE, TAG_16x9);
    }

    public static List<String> getMandatoryTagsPosterVODForATV() {
        return Collections.singletonList(TAG_TEXT);
    }

    public static List<String> getOptionalTagsDetailsPosterForATV(final CommonInfo itvObject) {
        // A null itvObject fails the instanceof check and gets the three-tag list; for example, a
        // VOD asset yields [Vertical, Details], anything else [Vertical, Details, 2x3].
        return (itvObject instanceof ItvVodAssetObject) ?  Arrays.asList(TAG_VERTICAL, TAG_DETAILS)
                : Arrays.asList(TAG_VERTICAL, TAG_DETAILS, TAG_2x3);
    }

    public static List<String> getOptionalTagsPosterVODForATV() {
        return Arrays.asList(TAG_VERTICAL, TAG_DETAILS);
    }

    public static List<String> getMandatoryTagsEpisodeListForATV() {
        return Arrays.asList(TAG_HORIZONTAL, TAG_NOTEXT);
    }

    public static List<String> getOptionalTagsEpisodeListForATV() {
        return Arrays.asList(TAG_SCENE, TAG_16x9);
    }

    public static List<String> getMandatoryTagsEpisodeListLiveTvContentATV() {
        return Arrays.asList(TAG_HORIZONTAL);
    }

    public static List<String> getOptionalTagsEpisodeListLiveTvContentATV() {
        return Arrays.asList(TAG_SCENE, TAG_KEY, TAG_NOTEXT, TAG_16x9);
    }

    public static List<String> getMandatoryTagsSimilarTitles() {
        return Collections.singletonList(TAG_TEXT);
    }

    public static List<String> getOptionalTagsSimilarTitles(final CommonInfo itvObject) {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList would throw on
        // the add below.
        List<String> list = new ArrayList<>(Arrays.asList(TAG_VERTICAL, TAG_POSTER));
        // itvObject and its type must be non-null; live TV content yields [Vertical, Poster, 2x3],
        // other types [Vertical, Poster].
        if (itvObject.getType().isLiveTvContent())
            list.add(TAG_2x3);

        return list;
    }

    public static List<String> getMandatoryTagsDownloads() {
        return Arrays.asList(TAG_VERTICAL);
    }

    public static List<String> getOptionalTagsDownloads() {
        return Arrays.asList(TAG_TEXT, TAG_POSTER);
    }

    public static List<String> getMandatoryTagsEPG() {
        return Arrays.asList(TAG_HORIZONTAL);
    }

    public static List<String> getOptionalTagsEPG() {
        return Arrays.asList(TAG_TEXT, TAG_16x9);
    }

    /**
     * Binge screens use Vertical as the mandatory tag for titles and Horizontal for episodic
     * items.
     */
    public static class Binge {

        public static List<String> getMandatoryTags() {
            return Arrays.asList(TAG_VERTICAL);
        }

        public static List<String> getOptionalTags() {
            return Arrays.asList(TAG_TEXT, TAG_POSTER);
        }

        public static List<String> getMandatoryTagsEpisodic() {
            return Arrays.asList(TAG_HORIZONTAL);
        }

        public static List<String> getOptionalTagsEpisodic() {
            return Arrays.asList(TAG_NOTEXT);
        }
    }
}
