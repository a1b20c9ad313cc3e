/*
 * Holds the device token, device id and account id from provisioning, and can write them back as
 * JSON. Both the JSON constructor and the anonymous factory go through the three-argument
 * constructor. That constructor rejects an empty or null token with JSONException, so every
 * instance carries a non-empty token.
 */
package com.vallenex.android.backoffice;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProvisionCredentialsResult {
    private String deviceToken;
    private String deviceId;
    private String accountId;

    public ProvisionCredentialsResult(final JSONObject jsonObject) throws JSONException {
        // optString yields "" for missing keys. A missing "deviceToken" therefore fails in
        // ensureDeviceToken, while a missing id or account simply becomes "".
        this(jsonObject.optString("deviceToken"), jsonObject.optString("deviceId"), jsonObject.optString("accountId"));
    }

    public ProvisionCredentialsResult(final String deviceToken, final String deviceId, final String accountId) throws JSONException {
        this.deviceToken = deviceToken;
        this.deviceId = deviceId;
        this.accountId = accountId;

        ensureDeviceToken();
    }

    private void ensureDeviceToken() throws JSONException {
        if (TextUtils.isEmpty(deviceToken)) {
            throw new JSONException("Empty device token");
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * putOpt skips null values, so fields passed as null to the direct constructor are left out of
     * the output. If put fails, the partly filled object is returned without an error.
     */
    public JSONObject toJSON() {
        final JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("deviceToken", deviceToken);
            jsonObject.putOpt("deviceId", deviceId);
            jsonObject.putOpt("accountId", accountId);
        } catch (JSONException e) {
            // ignore
        }

        return jsonObject;
    }

    public static ProvisionCredentialsResult generateAnonymousProvisionCredentialsResult(String anonymousPlayerToken) throws JSONException {
        // The anonymous result carries only the token; the id and account are empty strings.
        return new ProvisionCredentialsResult(anonymousPlayerToken, "", "");
    }
}
