/*
 * Gives every listener callback in this class an empty body. A subclass can then override only the
 * tab, playback, trickplay, search, purchase or login events it needs and inherit no-ops for the
 * rest.
 */
package com.vallenex.android.analytics;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;

public class SimpleAnalyticsEventListener implements AnalyticsEventListener {

    @Override
    public void onTabEnter( final int tabId ) {
    }

    @Override
    public void onTabExit( final int tabId ) {
    }

    @Override
    public void onStartPlayback( final PlayableCopy playable, final CommonInfo info, final int positionInContainer ) {
    }

    /**
     * segmentCompleted and progress arrive with the stop event; by default they are ignored like
     * everything else.
     */
    @Override
    public void onStopPlayback( final PlayableCopy playable, final CommonInfo info, final int positionInContainer, final boolean segmentCompleted, final int progress ) {
    }

    @Override
    public void onTrickplay( final Playable playable, final CommonInfo info, final int progressInSeconds, final int currentSpeed, final int trickplayType ) {
    }

    @Override
    public void onSearch( final int contentTypeId, final String query ) {
    }

    @Override
    public void onVodPurchase( final Playable playable ) {
    }

    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }
}
