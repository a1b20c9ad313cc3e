/*
 * Holds PRM session registration data (service session id, device info token, a session token
 * given by the caller, a player type and a nested set of host URLs) built from a JSONObject and
 * carried in a Parcel. The JSON constructor reads the top-level ids and hands the whole object to
 * Hosts, which reads its URLs from the "prmHosts" child. Both classes write and read their fields
 * in one fixed order, which each Parcel constructor must mirror field for field.
 */
package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.PlayerType;

import org.json.JSONObject;

/**
 * Maps the PRM session registration data from a JSONObject.
 */
public class PrmRegistrationObject implements Parcelable {

    /**
     * Static field Android uses to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<PrmRegistrationObject> CREATOR = new Creator<PrmRegistrationObject>() {
        @Override
        public PrmRegistrationObject createFromParcel(Parcel in) {
            return new PrmRegistrationObject(in);
        }

        @Override
        public PrmRegistrationObject[] newArray(int size) {
            return new PrmRegistrationObject[size];
        }
    };
    private final String serviceSessionId;
    private final String deviceInfoToken;
    private final String prmSessionToken;
    /**
     * Not final: setHosts can replace the parsed hosts, and the current value is what
     * writeToParcel sends.
     */
    private Hosts hosts;
    private final PlayerType playerType;

    public PrmRegistrationObject(JSONObject jsonObject, String prmSessionToken, PlayerType playerType) {
        // optString returns "" for a missing key, so absent ids become empty strings rather than
        // null.
        serviceSessionId = jsonObject.optString("serviceSessionId");
        deviceInfoToken = jsonObject.optString("deviceInfoToken");
        this.prmSessionToken = prmSessionToken;
        this.hosts = new Hosts(jsonObject);
        // Must be non-null, since writeToParcel calls name() on it.
        this.playerType = playerType;
    }

    protected PrmRegistrationObject(Parcel in) {
        serviceSessionId = in.readString();
        deviceInfoToken = in.readString();
        prmSessionToken = in.readString();
        // Reads with the Hosts class loader so the nested CREATOR can be found.
        hosts = in.readParcelable(Hosts.class.getClassLoader());
        // The enum travels by name; valueOf throws IllegalArgumentException for a name PlayerType
        // does not declare.
        playerType = PlayerType.valueOf(in.readString());
    }

    String getPRMSessionToken() {
        return prmSessionToken;
    }

    String getServiceSessionId() {
        return serviceSessionId;
    }

    String getDeviceInfoToken() {
        return deviceInfoToken;
    }


    Hosts getHosts() {
        return hosts;
    }

    void setHosts(Hosts hosts) {
        this.hosts = hosts;
    }

    PlayerType getPlayerType() {
        return playerType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: ids, token, hosts, then player type name.
        dest.writeString(serviceSessionId);
        dest.writeString(deviceInfoToken);
        dest.writeString(prmSessionToken);
        dest.writeParcelable(hosts, flags);
        dest.writeString(playerType.name());
    }

    static class Hosts implements Parcelable {
        final String contentSourceUrl;
        final String contentSourceErrorUrl;
        final String accessErrorUrl;
        final String paseoUrl;
        final String drmProxyUrl;
        final String drmProxyErrorUrl;
        final String recordingSourceUrl;
        final String recordingSourceErrorUrl;
        private String concurrencyCheckUrl;

        Hosts(JSONObject jsonObject) {
            // optJSONObject returns null when "prmHosts" is missing or not an object, and the next
            // optString call then throws NullPointerException, so the JSON must carry it.
            JSONObject hostsObject = jsonObject.optJSONObject("prmHosts");
            contentSourceUrl = hostsObject.optString("contentSourceUrl");
            contentSourceErrorUrl = hostsObject.optString("contentSourceErrorUrl");
            // This field alone is non-final and goes through its setter, so it can be replaced
            // after parsing.
            setConcurrencyCheckUrl(hostsObject.optString("concurrencyCheckUrl"));
            accessErrorUrl = hostsObject.optString("accessErrorUrl");
            paseoUrl = hostsObject.optString("paseoUrl");
            drmProxyUrl = hostsObject.optString("drmProxyUrl");
            drmProxyErrorUrl = hostsObject.optString("drmProxyErrorUrl");
            recordingSourceUrl = hostsObject.optString("recordingSourceUrl");
            recordingSourceErrorUrl = hostsObject.optString("recordingSourceErrorUrl");
        }

        /**
         * Here concurrencyCheckUrl is read fourth, after accessErrorUrl, unlike the JSON
         * constructor; only this order has to match writeToParcel.
         */
        protected Hosts(Parcel in) {
            contentSourceUrl = in.readString();
            contentSourceErrorUrl = in.readString();
            accessErrorUrl = in.readString();
            concurrencyCheckUrl = in.readString();
            paseoUrl = in.readString();
            drmProxyUrl = in.readString();
            drmProxyErrorUrl = in.readString();
            recordingSourceUrl = in.readString();
            recordingSourceErrorUrl = in.readString();
        }

        /**
         * Found by readParcelable in the outer Parcel constructor.
         */
        public static final Creator<Hosts> CREATOR = new Creator<Hosts>() {
            @Override
            public Hosts createFromParcel(Parcel in) {
                return new Hosts(in);
            }

            @Override
            public Hosts[] newArray(int size) {
                return new Hosts[size];
            }
        };

        public String getConcurrencyCheckUrl() {
            return concurrencyCheckUrl;
        }

        public void setConcurrencyCheckUrl(String concurrencyCheckUrl) {
            this.concurrencyCheckUrl = concurrencyCheckUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(contentSourceUrl);
            dest.writeString(contentSourceErrorUrl);
            dest.writeString(accessErrorUrl);
            dest.writeString(concurrencyCheckUrl);
            dest.writeString(paseoUrl);
            dest.writeString(drmProxyUrl);
            dest.writeString(drmProxyErrorUrl);
            dest.writeString(recordingSourceUrl);
            dest.writeString(recordingSourceErrorUrl);
        }
    }
}
