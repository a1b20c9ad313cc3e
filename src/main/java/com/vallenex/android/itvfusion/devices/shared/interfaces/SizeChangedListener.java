/*
 * Callback carrying the new width and height along with the previous ones.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

public interface SizeChangedListener {

    void onSizeChanged(int w, int h, int oldw, int oldh);
}
