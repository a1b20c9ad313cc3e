package com.vallenex.android.interfaces;

/**
 * Interface for items belonging to a season
 */

public interface Seasoned
{
    /**
     * Season number of an episode
     * @return season number
     */
    int getSeasonNumber();
}
