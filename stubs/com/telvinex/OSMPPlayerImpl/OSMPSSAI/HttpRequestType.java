// Stand-in for the player SDK: the kind of request server-side ad insertion makes.
package com.telvinex.OSMPPlayerImpl.OSMPSSAI;

public enum HttpRequestType {
    UNKNOWN, MANIFEST, SEGMENT, TRACKING;

    public static HttpRequestType fromInt(int value) {
        return value >= 0 && value < values().length ? values()[value] : UNKNOWN;
    }
}
