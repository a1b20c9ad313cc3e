package com.vallenex.android.login;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in result of the Cognito login page, handed back in the redirect's "token" query parameter
 * as a JSON object: the Edge server to log in to, the token and provider to log in with, or an
 * error message.
 */
public class CognitoCredentials implements Parcelable {

    private final String mnEdgeEndPoint;
    private final String mnToken;
    private final String mnProviderId;
    private final String mnError;

    /**
     * Package-private: other code gets instances from parse or from a parcel.
     */
    CognitoCredentials(String mnEdgeEndPoint, String mnToken, String mnProviderId, String mnError) {
        this.mnEdgeEndPoint = mnEdgeEndPoint;
        this.mnToken = mnToken;
        this.mnProviderId = mnProviderId;
        this.mnError = mnError;
    }

    /**
     * Absent keys give null; a token that is not a JSON object throws.
     */
    public static CognitoCredentials parse(String token) throws JSONException {
        JSONObject json = new JSONObject(token);
        return new CognitoCredentials(optString(json, "mnEdgeEndPoint"), optString(json, "mnToken"),
                optString(json, "mnProviderId"), optString(json, "mnError"));
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true for an absent key and for a JSON null, so both give null instead of text.
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getMnEdgeEndPoint() {
        return mnEdgeEndPoint;
    }

    public String getMnToken() {
        return mnToken;
    }

    public String getMnProviderId() {
        return mnProviderId;
    }

    public String getMnError() {
        return mnError;
    }

    protected CognitoCredentials(Parcel in) {
        // Read in the order writeToParcel writes: endpoint, token, provider, error. Changing one
        // order without the other swaps the values.
        mnEdgeEndPoint = in.readString();
        mnToken = in.readString();
        mnProviderId = in.readString();
        mnError = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the parcel constructor reads; keep the two in step.
        dest.writeString(mnEdgeEndPoint);
        dest.writeString(mnToken);
        dest.writeString(mnProviderId);
        dest.writeString(mnError);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CognitoCredentials> CREATOR = new Creator<CognitoCredentials>() {
        @Override
        public CognitoCredentials createFromParcel(Parcel in) {
            return new CognitoCredentials(in);
        }

        @Override
        public CognitoCredentials[] newArray(int size) {
            return new CognitoCredentials[size];
        }
    };
}
