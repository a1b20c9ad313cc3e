/*
 * Callback with no arguments, invoked when the VOD filters close.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

public interface VodFiltersCloseListener {

    void onVodFiltersClose();
}
