/*
 * Declares the season data a TvSeason exposes: its episode array, and a lookup from an episode
 * number to that episode's index in the array.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * Contains season-specific fields and methods.
 */
public interface TvSeasonUnit extends
        Parcelable {

    String SEASON_TITLE = "TvSeasonUnit.title";
    String EPISODES = "TvSeasonUnit.episodes";

    EpisodeItem[] getEpisodes();

    int indexOfEpisode(final int episodeNumber);

}
