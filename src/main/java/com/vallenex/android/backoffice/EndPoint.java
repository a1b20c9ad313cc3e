/*
 * Describes one back-office service endpoint parsed from JSON: a name, an auth mode that defaults
 * to "token", optional parameters, and a base URL stored in an http or https slot according to its
 * scheme. getBaseUrl reads the static PREFER_HTTP flag to pick a slot and falls back to the other
 * slot when the chosen one is empty.
 */
package com.vallenex.android.backoffice;

import android.text.TextUtils;

import org.json.JSONObject;

public class EndPoint {

	private static final String TAG = "EndPoint";
	
	public enum Id {
		analytics,
		cas,
		edge,
		epgCache,
		imagesvc,
		mscs,
		prm,
		prmv4,
		recommendations,
		rs,
		widevine,
	}

	private final String name;
	private final String auth;
	private final JSONObject parameters;
	private final String baseHttpsUrl;
	private final String baseHttpUrl;

	/**
	 * A package-visible static flag shared by every instance, so changing it changes getBaseUrl
	 * for all endpoints at once.
	 */
	static boolean PREFER_HTTP = false;

	public EndPoint(JSONObject obj)
	{
		this.name = obj.optString("name");
		this.auth = obj.optString("auth", "token");
		String baseUrl = obj.optString("baseUrl");
		// A base URL with any other scheme, or none, leaves both slots empty, so getBaseUrl then
		// returns "".
		this.baseHttpUrl = baseUrl.startsWith("http:") ? baseUrl:"";
		this.baseHttpsUrl = baseUrl.startsWith("https:") ? baseUrl:"";
		this.parameters = obj.optJSONObject("parameters");
	}
	public String getName()
	{
		return name;
	}

	public String getAuth()
	{
		return auth;
	}

	public String getBaseHttpUrl()
	{
		return baseHttpUrl;
	}
	public String getBaseHttpsUrl()
	{
		return baseHttpsUrl;
	}

	public boolean isTokenLogin()
	{
		return "token".equals(auth);
	}

	public String getBaseUrl()
	{
		if (PREFER_HTTP) {
			return TextUtils.isEmpty(getBaseHttpUrl()) ? getBaseHttpsUrl():getBaseHttpUrl();
		}
		return TextUtils.isEmpty(getBaseHttpsUrl()) ? getBaseHttpUrl():getBaseHttpsUrl();
	}

	public JSONObject getParameters()
	{
		return parameters;
	}
}
