/*
 * Connection kinds with a type string each; UNKNOWN reports the same "Broadband" string as
 * BROADBAND.
 */
package com.vallenex.android.constants;

public enum PrmConnectionType {
    WIFI("WiFi"),
    MOBILE("Mobile"),
    BROADBAND("Broadband"),
    UNKNOWN("Broadband");

    private final String type;

    PrmConnectionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
