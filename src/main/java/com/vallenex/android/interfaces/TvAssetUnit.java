/*
 * Episodic VoD accessors: program and series ids, season and metadata as CommonInfo objects, plus
 * key strings prefixed with "TvAssetUnit.".
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * Interface to be implemented by all episodic VoD items.
 */

public interface TvAssetUnit extends Parcelable
{
    String SEASON_URI = "TvAssetUnit.season_uri";
    String SERIES_ID = "TvAssetUnit.series_id";
    String EPISODIC = "TvAssetUnit.episodic";
    String METADATA_ID = "TvAssetUnit.metadata_id";

    String getProgramId();
    String getSeriesId();
    CommonInfo getSeasonObject();
    CommonInfo getMetadataObject();
}
