/*
 * Parses a transcoding response. It keeps the top-level URI and builds the playback URL from the
 * protocol, server IP, port and path in the nested Transcoding object.
 */
package com.vallenex.android.multiscreen;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class TranscodedContent {

	String uri;
	String playbackUrl;
	
	// Create the transcoded object
	TranscodedContent(JSONObject reqResp) throws JSONException, MalformedURLException {
		
		uri = reqResp.getString("URI");

		JSONObject tObj = reqResp.getJSONObject("Transcoding");

		String protocol = tObj.getString("Protocol");
		String host = tObj.getString("VideoServerIp"); // We use an ip instead
		int port = tObj.getInt("VideoServerPort");
		String apath = tObj.getString("URI");

		// A missing key throws JSONException, and an unknown protocol throws
		// MalformedURLException.
		URL turl = new URL(protocol, host, port, apath);
		playbackUrl = turl.toExternalForm();


	}
}
