/*
 * Lets callers hide or show the implementing component on demand.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

public interface VisibilitySwitcher {
    void hide();

    void show();
}
