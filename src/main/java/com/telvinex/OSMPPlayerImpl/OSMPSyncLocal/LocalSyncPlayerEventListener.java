/*
 * Callback through which OSMPPlayer reports its simplified playback state.
 */
package com.telvinex.OSMPPlayerImpl.OSMPSyncLocal;

public interface LocalSyncPlayerEventListener {
    void onPlaybackStateChanged(LocalSyncPlayerState state);
}
