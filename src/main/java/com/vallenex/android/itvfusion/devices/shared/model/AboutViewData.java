/*
 * Holds ten strings of version, build, player, DRM and identifier information, all set once
 * through the constructor and read through getters. No setters are declared, so the values cannot
 * change after construction.
 */
package com.vallenex.android.itvfusion.devices.shared.model;

public class AboutViewData {

    private String version;
    private String build;
    private String chromeCastVersion;
    private String m11SdkVersion;
    private String playerVersion;
    private String mediaMelon;
    private String drmVersion;
    private String deviceId;
    private String customerId;
    private String accountId;

    /**
     * All parameters are Strings matched by position, so passing two of them in swapped order
     * still compiles. None are checked, so null values are stored and returned as they are.
     */
    public AboutViewData(String version, String build, String chromeCastVersion, String m11SdkVersion, String playerVersion, String mediaMelon, String drmVersion, String deviceId, String customerId, String accountId) {
        this.version = version;
        this.build = build;
        this.chromeCastVersion = chromeCastVersion;
        this.m11SdkVersion = m11SdkVersion;
        this.playerVersion = playerVersion;
        this.mediaMelon = mediaMelon;
        this.drmVersion = drmVersion;
        this.deviceId = deviceId;
        this.customerId = customerId;
        this.accountId = accountId;
    }

    public String getVersion() {
        return version;
    }

    public String getBuild() {
        return build;
    }

    public String getChromeCastVersion() {
        return chromeCastVersion;
    }

    public String getM11SdkVersion() {
        return m11SdkVersion;
    }

    public String getPlayerVersion() {
        return playerVersion;
    }

    public String getDrmVersion() {
        return drmVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMediaMelon() {
        return mediaMelon;
    }
}
