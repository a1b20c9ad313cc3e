package com.vallenex.android.interfaces;

/**
 * Combines NumberedItem and TvSeasonUnit fields together.
 */
public interface TvSeason extends
        NumberedItem,
        TvSeasonUnit {

    /**
     * Season fields are reached through this unit, so it must be set before use.
     */
    TvSeasonUnit getTvSeasonUnit();

    void setTvSeasonUnit(TvSeasonUnit seasonUnit);

}
