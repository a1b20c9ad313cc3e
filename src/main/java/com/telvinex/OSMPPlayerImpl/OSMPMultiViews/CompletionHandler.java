/*
 * Reports whether a view operation succeeded, with its player and view id.
 */
package com.telvinex.OSMPPlayerImpl.OSMPMultiViews;

import com.telvinex.OSMPPlayer.VOCommonPlayer;

public interface CompletionHandler {

    void onComplete(boolean isSuccess, VOCommonPlayer player, int vid);
}
