/*
 * Parses one playback JSON object, in a single pass in the constructor, into immutable fields: the
 * content URL, a protocol resolved through PlayableResource.Protocol.from, the encryption string,
 * an optional nested ProtocolData and a header map copied from the "customData" object. The
 * getters only hand back these parsed values.
 */
package com.vallenex.android.models;

import com.vallenex.android.interfaces.PlayableResource;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PCAResponse {
    private final String contentUrl;
    private final PlayableResource.Protocol protocol;
    private final String encryption;
    private final ProtocolData protocolData;
    private final HashMap<String, String> headerParams;

    public PCAResponse(JSONObject playbackDataJSON) throws JSONException {
        // optString yields an empty string rather than null when a key is missing, so contentUrl,
        // the protocol text and encryption are never null.
        contentUrl = playbackDataJSON.optString("contentUrl");
        protocol = PlayableResource.Protocol.from(playbackDataJSON.optString("protocol"));
        encryption = playbackDataJSON.optString("encryption");
        JSONObject protocolDataJSON = playbackDataJSON.optJSONObject("protocolData");
        // Stays null when "protocolData" is absent or is not a JSON object, so callers must
        // null-check getProtocolData.
        protocolData = protocolDataJSON == null ? null : new ProtocolData(protocolDataJSON);
        headerParams = addParams(playbackDataJSON);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public PlayableResource.Protocol getProtocol() {
        return protocol;
    }

    public String getEncryption() {
        return encryption;
    }

    public ProtocolData getProtocolData() {
        return protocolData;
    }

    /**
     * Returns the internal map itself, so a caller's changes to it are seen by this object.
     */
    public HashMap<String, String> getHeaderParams() {
        return headerParams;
    }

    /**
     * Always returns a map, which is empty when "customData" is missing. Any JSONException from
     * getString propagates out of the constructor.
     */
    private HashMap<String, String> addParams(JSONObject playbackDataJSON) throws JSONException {
        JSONObject customDataJSON = playbackDataJSON.optJSONObject("customData");
        HashMap<String, String> customDataParams = new HashMap<>();
        if (customDataJSON != null) {
            Iterator<String> keyIterator =  customDataJSON.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                customDataParams.put(key, customDataJSON.getString(key));
            }
        }
        return customDataParams;
    }
}
