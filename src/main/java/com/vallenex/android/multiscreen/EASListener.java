/*
 * Callbacks that EasController invokes as an EAS command starts, signals, switches channel or
 * stops.
 */
package com.vallenex.android.multiscreen;

public interface EASListener {

    void onEasMenuKey();

    void onEasStart();

    void onEasStop(int signalStrength);

    void onEasSignal(StbManager.EASCommand command);

    void onEasSwitchToChannel(StbManager.EASCommand command);

    void onEasKeyBlock(boolean block);

}
