/*
 * Set-top box device that reports type ANDROID_STB and the shared Capability.NONE array. Members
 * it does not override come from ItvStbDevice.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.constants.ItvScreenType;
import com.vallenex.android.multiscreen.capabilities.Capability;

/**
 * Device type for Android set-top boxes.
 */
public class ItvAndroidStbDevice extends ItvStbDevice {
    @Override
    public ItvScreenType getType() {
        return ItvScreenType.ANDROID_STB;
    }

    @Override
    public Capability[] getCapabilities() {
        return Capability.NONE;
    }
}
