/*
 * Combines program, video details and episodic asset parts into one VoD item. Default methods send
 * HD, CC, year and duration queries to getVideoDetailsUnit(). Program, series, season and metadata
 * queries go to getTvAssetUnit(). Each unit must be non-null before these calls.
 */
package com.vallenex.android.interfaces;

/**
 * Default interface for all VoD items
 */

public interface TvAsset extends TvProgram, VideoDetails, TvAssetUnit
{
    TvAssetUnit

    getTvAssetUnit();
    void setTvAssetUnit(TvAssetUnit tvAssetUnit);

    /** Conjoined ItvVODObject fields */
    default boolean isHD()
    {
        return getVideoDetailsUnit().isHD();
    }

    default boolean isCC()
    {
        return getVideoDetailsUnit().isCC();
    }

    default String getYear()
    {
        return getVideoDetailsUnit().getYear();
    }

    /**
     * The duration is taken from the video details unit, not from the asset unit.
     */
    default int getDuration()
    {
        return getVideoDetailsUnit().getDuration();
    }

    /** Conjoined ItvEpisodicVOD fields */
    default String getProgramId()
    {
        return getTvAssetUnit().getProgramId();
    }

    default String getSeriesId()
    {
        return getTvAssetUnit().getSeriesId();
    }

    default CommonInfo getSeasonObject()
    {
        return getTvAssetUnit().getSeasonObject();
    }

    default CommonInfo getMetadataObject()
    {
        return getTvAssetUnit().getMetadataObject();
    }
}
