/*
 * Reads licenseUrl, tokenHeader and token once from a JSON object. Each missing key becomes an
 * empty string through optString, and no setter exists afterwards.
 */
package com.vallenex.android.models;

import org.json.JSONObject;

public class ProtocolData {
    private String licenseUrl;
    private String tokenHeader;
    private String token;

    public ProtocolData(JSONObject protocolDataJSON) {
        licenseUrl = protocolDataJSON.optString("licenseUrl");
        tokenHeader = protocolDataJSON.optString("tokenHeader");
        token = protocolDataJSON.optString("token");
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public String getTokenHeader() {
        return tokenHeader;
    }

    public String getToken() {
        return token;
    }
}
