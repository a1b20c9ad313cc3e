/*
 * Android phone device variant that reports type PHONE instead of ANDROID_PHONE.
 */
package com.vallenex.android.multiscreen;

import com.vallenex.android.constants.ItvScreenType;

public class ItvPhoneDevice extends ItvAndroidPhoneDevice {
    @Override
    public ItvScreenType getType() {
        return ItvScreenType.PHONE;
    }
}
