/*
 * Parcelable contract for episode data: title, episode number, season and series ids, and a
 * display string. It extends Seasoned; Episodic forwards its calls to an instance of this type.
 */
package com.vallenex.android.interfaces;

import android.content.Context;
import android.os.Parcelable;

/**
 * This is where all info about episodic is
 * <p>
 */
public interface EpisodicUnit extends Seasoned, Parcelable {

    /**
     * These constants use the "Episodic." prefix rather than this interface's own name.
     */
    String EPISODE_TITLE = "Episodic.episode_title";
    String EPISODE_NUMBER = "Episodic.episode_number";
    String SERIES_ID = "Episodic.series_id";
    String SEASON_NUMBER = "Episodic.season_number";
    String SEASON_ID = "Episodic.season_id";
    
    String getEpisodeTitle();

    void setEpisodeTitle(String episodeTitle);

    int getEpisodeNumber();

    /**
     * Needs a Context, so forwarding callers in Episodic must supply one too.
     */
    String getSeasonEpisodeString(Context context);

    String getEpisodeSeasonId();

    String getEpisodeSeriesId();
    
}
