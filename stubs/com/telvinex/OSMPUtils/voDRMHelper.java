// Stand-in for the player SDK: DRM data for the native engine, as JSON from the licence manager's preferences.
package com.telvinex.OSMPUtils;

import org.json.JSONObject;

import java.util.Map;

public class voDRMHelper {
    public static JSONObject getDRMData(String vendorId, String typeKey, Map<String, Object> preference) {
        if (preference == null || !preference.containsKey(typeKey)) {
            return null;
        }
        JSONObject data = new JSONObject(preference);
        try {
            data.put("VENDOR_ID", vendorId);
        } catch (org.json.JSONException e) {
            return null;
        }
        return data;
    }
}
