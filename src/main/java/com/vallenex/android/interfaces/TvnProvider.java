/*
 * Wraps a TvnProviderUnit and forwards getTvnProviderId to it, so the unit must be set first.
 */
package com.vallenex.android.interfaces;

public interface TvnProvider extends
        TvnProviderUnit {

    TvnProviderUnit getTvnProviderUnit();

    void setTvnProviderUnit(TvnProviderUnit tvnProviderUnit);

    @Override
    default String getTvnProviderId() {
        return getTvnProviderUnit().getTvnProviderId();
    }
}
