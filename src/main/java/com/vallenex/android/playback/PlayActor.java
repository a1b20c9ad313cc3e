/*
 * Read-only queries on a playing stream (position, pads, position bounds) plus logging hooks.
 */
package com.vallenex.android.playback;

public interface PlayActor {

    String getTag();

    long getPlayerPosition();

    void printStreamInfo();


    void printPlayerInfo();

    long  getPadin();

    long  getPadout();

    long getMinPosition();

    long getMaxPosition();
}
