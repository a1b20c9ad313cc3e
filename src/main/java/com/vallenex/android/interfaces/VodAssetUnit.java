/*
 * Declares Parcelable VOD asset data: subscription and download flags, the asset id, the series
 * title and URIs, and a trailer playable, which is the only field with a setter.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

public interface VodAssetUnit extends
        Parcelable {

    String TVN_ASSET_ID = "VodAssetUnit.tvn_asset_id";
    String DOWNLOAD_ALLOWED = "VodAssetUnit.download_allowed";
    String SUBSCRIBED = "VodAssetUnit.subscribed";
    String IS_SUBSCRIPTION_PART = "VodAssetUnit.is_subscription_part";
    String SERIES_TITLE = "VodAssetUnit.series_title";
    String SERIES_URI = "VodAssetUnit.series_uri";
    String SEASON_URI = "VodAssetUnit.season_uri";

    boolean isSubscriptionPart();

    boolean isSubscribed();

    boolean isDownloadAllowed();

    String getTvnAssetId();

    boolean isEpisodic();

    String getSeriesTitle();

    String getSeriesUri();

    String getSeasonUri();

    Playable getTrailerPlayable();

    void setTrailerPlayable(Playable trailer);
}
