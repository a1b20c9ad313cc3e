package com.vallenex.android.itvfusion.devices.shared.players;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayerCommunicator;
import com.vallenex.android.utils.async.Promise;

/**
 * Interface that allows actions to be performed on all devices.
 */
public interface PlayerManager extends PlayerCommunicator {

    /**
     * Sets the watched flag
     *
     * @param p            Playable
     * @param resume       int
     * @param watchLiveTv  boolean
     * @return Promise object
     */
    Promise<Void> setWatched(final Playable p, final int resume, final boolean watchLiveTv);

    /**
     * Set bookmark indicator
     *
     * @param p            Playable
     * @param resume       int
     * @param resource     CommonInfo
     */
    void setBookmark(final Playable p, final int resume, final CommonInfo resource);

    void hideStatusBar();
    void showStatusBar();

    /**
     * Can throw InstantiationException, which callers have to handle.
     */
    void goFullScreen() throws InstantiationException;

    void restoreSize();

    boolean isFullScreen();

    /**
     * Called when playback is being stopped.
     */
    void onStoppingPlayback();
}
