/*
 * Commands one player exposes: start a Playable, stop, pause, resume, seek, fast-forward, rewind,
 * read position.
 */
package com.vallenex.android.interfaces;

/**
 * An interface for playback controls
 */

public interface PlaybackControls
{
    void start(Playable playable);
    void stop();
    void pause();
    void resume();
    void goTo(int position);
    void ff();
    void rew();
    int getPosition();
}
