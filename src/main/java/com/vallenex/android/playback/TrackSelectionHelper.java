/*
 * Remembers the audio and subtitle track last chosen for one piece of content per content type, so
 * the choice can be offered again when the same content, or another episode of the same series,
 * plays. Each map holds at most one entry per type: a pair of content id and track. Only content
 * of type ASSET maps to a type and id; anything else is neither stored nor returned.
 */
package com.vallenex.android.playback;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.VodAsset;

import java.util.HashMap;

public class TrackSelectionHelper {

    private enum TrackContentType { VDO, LIVE }

    private final HashMap<TrackContentType, Pair<String, Track>> retainedAudioList = new HashMap<>();
    private final HashMap<TrackContentType, Pair<String, Track>> retainedSubtitlesList = new HashMap<>();

    public Track getRetainedAudioTrack(CommonInfo assetInfo) {
        return getTrack(retainedAudioList, assetInfo);
    }

    public Track getRetainedSubtitlesTrack(CommonInfo assetInfo) {
        return getTrack(retainedSubtitlesList, assetInfo);
    }

    private Track getTrack(HashMap<TrackContentType, Pair<String, Track>> retainedTracks, CommonInfo commonInfo) {
        final TrackContentType contentType = getType(commonInfo);
        if (contentType != null) {
            final Pair<String, Track> pair = retainedTracks.get(contentType);
            if (pair != null) {
                final String contentId = getId(commonInfo);
                if (contentId != null) {
                    // A stored choice for different content is dropped on lookup, so moving to
                    // other content forgets it and null is returned.
                    if (pair.first.equals(contentId)) {
                        return pair.second;
                    } else {
                        retainedTracks.remove(contentType);
                    }
                }
            }
        }
        return null;
    }

    public void addRetainedAudioLanguage(CommonInfo assetInfo, Track track) {
        final TrackContentType contentType = getType(assetInfo);
        final String contentId = getId(assetInfo);
        if (contentType != null && contentId != null) {
            // Replaces any earlier choice for this type, keeping only the latest content.
            retainedAudioList.put(contentType, new Pair<>(contentId, track));
        }
    }

    public void addRetainedSubtitleLanguage(CommonInfo assetInfo, Track track) {
        final TrackContentType contentType = getType(assetInfo);
        final String contentId = getId(assetInfo);
        if (contentType != null && contentId != null) {
            retainedSubtitlesList.put(contentType, new Pair<>(contentId, track));
        }
    }

    private TrackContentType getType(CommonInfo assetInfo) {
        switch (assetInfo.getType()) {
            case ASSET:
                return TrackContentType.VDO;

            default:
                return null;
        }
    }

    private String getId(CommonInfo assetInfo) {
        switch (assetInfo.getType()) {

            case ASSET: {
                // Assumes every ASSET-typed info is a VodAsset; the cast throws otherwise.
                VodAsset vod = (VodAsset) assetInfo;
                // Episodes are keyed by series, so a choice carries over to other episodes of the
                // same series.
                if (!TextUtils.isEmpty(vod.getSeriesUri())) {
                    //it's an episode
                    return vod.getSeriesUri();
                } else {
                    return vod.getContentId();
                }
            }

            default:
                return null;
        }
    }

    public void clearRetainedTracks() {
        // Drops both audio and subtitle choices for every type.
        retainedAudioList.clear();
        retainedSubtitlesList.clear();
    }
}
