package com.vallenex.android.interfaces;

import com.vallenex.android.constants.PlayStatus;
import com.vallenex.android.multiscreen.ItvScreenDevice;

/**
 * Exchanges playback state with remote screen devices; playerType selects which player a call
 * concerns.
 */
public interface PlayerCommunicator
{
    void pushContent(ItvScreenDevice device, int playerType, String sender, int position, String playable);
    void availableContent(ItvScreenDevice designatedTarget, int playerType, String sender, String receiver);
    void onNotificationReceived(ItvScreenDevice device, int mobileSessions, PlayStatus status);

    /**
     * Process a request from the remote player about playing content
     * @return item to play
     */
    Playable pullContent();
    void stopPlayback(int playerType);
}
