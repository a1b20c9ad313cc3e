package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.StbManager;

/**
 * Listener for the EAS commands
 */
public interface OnEASCommandReceivedListener {
    /**
     * Triggered when an EAS command is received.
     * @param easCommand the EAS command
     */
    void onEASCommandReceived(StbManager.EASCommand easCommand);
}
