/*
 * Adds VOD data to VideoDetails by forwarding every VodAssetUnit member except isEpisodic to
 * getVodAssetUnit(). The provider id is read through a separate TvnProviderUnit. Both units must
 * be available before the defaults that use them are called.
 */
package com.vallenex.android.interfaces;

public interface VodAsset extends
        VideoDetails,
        VodAssetUnit {

    VodAssetUnit getVodAssetUnit();

    void setVodAssetUnit(VodAssetUnit vodAssetUnit);

    /**
     * No setter for the provider unit is declared here, so implementations supply it themselves
     * alongside the VOD unit.
     */
    TvnProviderUnit getTvnProviderUnit();

    @Override
    default Playable getTrailerPlayable() {
        return getVodAssetUnit().getTrailerPlayable();
    }

    @Override
    default void setTrailerPlayable(Playable trailer) {
        getVodAssetUnit().setTrailerPlayable(trailer);
    }

    /**
     * Unlike the other defaults, it reads from the provider unit rather than the VOD unit, and a
     * null provider unit makes it throw NullPointerException.
     */
    default String getTvnProviderIdVod() {
        return getTvnProviderUnit().getTvnProviderId();
    }

    @Override
    default String getSeriesUri() {
        return getVodAssetUnit().getSeriesUri();
    }

    @Override
    default String getSeasonUri() {
        return getVodAssetUnit().getSeasonUri();
    }

    @Override
    default String getSeriesTitle() {
        return getVodAssetUnit().getSeriesTitle();
    }

    @Override
    default String getTvnAssetId() {
        return getVodAssetUnit().getTvnAssetId();
    }

    @Override
    default boolean isDownloadAllowed() {
        return getVodAssetUnit().isDownloadAllowed();
    }

    @Override
    default boolean isSubscribed() {
        return getVodAssetUnit().isSubscribed();
    }

    @Override
    default boolean isSubscriptionPart() {
        return getVodAssetUnit().isSubscriptionPart();
    }
}
