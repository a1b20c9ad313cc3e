/*
 * Stationary device that reports type ANDROID_STATIONARY and the shared Capability.NONE array.
 * Members it does not override come from ItvStbDevice.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;

/**
 * Device type for stationary IPGs.
 */
public class ItvAndroidStationaryDevice extends ItvStbDevice {
    @Override
    public ItvScreenType getType() {
        return ItvScreenType.ANDROID_STATIONARY;
    }

    @Override
    public Capability[] getCapabilities() {
        return Capability.NONE;
    }
}
