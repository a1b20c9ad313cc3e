/*
 * Maps each supported screen kind to the device class that represents it and to the upper-case
 * string used to look it up. findByType turns a type string into a constant, instantiate then
 * builds a device object of that constant's class and fills in its identifier, name and
 * communicator, and getLocalScreenType picks the Android screen kind for the local device's
 * DeviceFollowData type.
 */
package com.vallenex.android.constants;

import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.multiscreen.AbsMseCommunicator;
import com.vallenex.android.multiscreen.ItvAndroidPhoneDevice;
import com.vallenex.android.multiscreen.ItvAndroidStationaryDevice;
import com.vallenex.android.multiscreen.ItvAndroidStbDevice;
import com.vallenex.android.multiscreen.ItvAndroidTabDevice;
import com.vallenex.android.multiscreen.ItvDummyDevice;
import com.vallenex.android.multiscreen.ItvIpadDevice;
import com.vallenex.android.multiscreen.ItvIphoneDevice;
import com.vallenex.android.multiscreen.ItvPcDevice;
import com.vallenex.android.multiscreen.ItvPhoneDevice;
import com.vallenex.android.multiscreen.ItvScreenDevice;
import com.vallenex.android.multiscreen.ItvStbDevice;
import com.vallenex.android.multiscreen.ItvTabDevice;
import com.vallenex.android.throwables.UnknownScreenTypeException;
import com.vallenex.android.utils.ItvLog;

import java.util.Locale;

public enum ItvScreenType {

    STB(ItvStbDevice.class, "STB"),
    IPAD(ItvIpadDevice.class, "IPAD"),
    IPHONE(ItvIphoneDevice.class, "IPHONE"),
    ANDROID_TABLET(ItvAndroidTabDevice.class, "ANDROID_TABLET"),
    ANDROID_PHONE(ItvAndroidPhoneDevice.class, "ANDROID_PHONE"),
    ANDROID_STATIONARY(ItvAndroidStationaryDevice.class, "ANDROID_STATIONARY"),
    ANDROID_STB(ItvAndroidStbDevice.class, "ANDROID_STB"),
    PC(ItvPcDevice.class, "PC"),
    DUMMY(ItvDummyDevice.class, "DUMMY"),
    TABLET(ItvTabDevice.class, "TABLET"),
    PHONE(ItvPhoneDevice.class, "PHONE");

    private static final String TAG = ItvScreenType.class.getSimpleName();

    /**
     * Must name an ItvScreenDevice subtype with an accessible no-argument constructor, since
     * instantiate creates it reflectively and casts the result.
     */
    private final Class<?> deviceClass;
    private final String typeString;

    ItvScreenType(Class<?> deviceClass, String typeString) {
        this.deviceClass = deviceClass;
        this.typeString = typeString;
    }

    /**
     * Returns null when reflective creation fails with InstantiationException or
     * IllegalAccessException; those are only logged. A class that is not an ItvScreenDevice fails
     * at the cast with an unchecked ClassCastException instead.
     */
    public ItvScreenDevice instantiate(Object identifier, String name, Class<? extends AbsMseCommunicator> communicatorClass){
        ItvScreenDevice screen = null;
        try {
            screen = (ItvScreenDevice)deviceClass.newInstance();
            screen.setIdentifier(identifier);
            screen.setName(name);
            screen.setCommunicator(communicatorClass);
        } catch (InstantiationException e) {
            ItvLog.e(TAG, e.toString());
        } catch (IllegalAccessException e) {
            ItvLog.e(TAG, e.toString());
        }
        return screen;
    }


    public String getTypeString() {
        return typeString;
    }

    public static ItvScreenType findByType(String deviceTypeString) throws UnknownScreenTypeException {
        // Case is folded with a fixed locale, so "ipad" becomes "IPAD" and matches IPAD whatever
        // the device's default locale is; a null argument throws NullPointerException here.
        deviceTypeString = deviceTypeString.toUpperCase(Locale.US);
        for(ItvScreenType deviceType : ItvScreenType.values()) {
            if(deviceType.getTypeString().equals(deviceTypeString)) {
                return deviceType;
            }
        }
        ItvLog.e(TAG, "Unknown device type "+ deviceTypeString);
        throw new UnknownScreenTypeException(deviceTypeString);
    }

    public static ItvScreenType getLocalScreenType(DeviceFollowData.DeviceType deviceType) {
        switch (deviceType) {
            case TABLET:
                return ANDROID_TABLET;
            case PHONE:
                return ANDROID_PHONE;
            case ANDROID_TV_STB:
                return ANDROID_STB;
            // FIRE_TV falls through, so both it and ANDROID_TV map to ANDROID_STATIONARY.
            case FIRE_TV:
            case ANDROID_TV:
                return ANDROID_STATIONARY;
            // Any other device type has no Android screen kind and is rejected.
            default:
                throw new IllegalArgumentException("There is no corresponding Android screen type for device type: " + deviceType);
        }
    }
}
