/*
 * Callback contract for objects that are told when the system rotation property changes.
 */
package com.vallenex.android.itvfusion.devices.shared;

public interface RotationPropertyChangeListener {
    void onSystemRotationPropertyChanged();
}
