// Stand-in for the player SDK: one HTTP header for the native engine's requests.
package com.telvinex.OSMPUtils;

public class voOSHTTPHeader {
    private final String mName;
    private final String mValue;

    public voOSHTTPHeader(String name, String value) { mName = name; mValue = value; }
    public String getHeaderName() { return mName; }
    public String getHeaderValue() { return mValue; }
}
