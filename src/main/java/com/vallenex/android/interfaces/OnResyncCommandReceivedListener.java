package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.StbManager;

/**
 * Listener for Resync commands.
 */

public interface OnResyncCommandReceivedListener {
    /**
     * Triggered once a new ResyncCommand is received.
     * @see com.vallenex.android.multiscreen.StbManager.ResyncCommand for details.
     * @param resyncCommand resync commands structure.
     */
    void onResyncCommandReceived(StbManager.ResyncCommand resyncCommand);
}
