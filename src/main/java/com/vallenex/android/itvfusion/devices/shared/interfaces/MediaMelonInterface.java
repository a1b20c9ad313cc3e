/*
 * Supplies one string value to callers through its single getter, getMediaMelon.
 */
package com.vallenex.android.itvfusion.devices.shared.interfaces;

public interface MediaMelonInterface {
    String getMediaMelon();
}
