/*
 * Holds a postal address and its zone id, read from JSON and carried across a Parcel, with
 * equality over all five fields.
 */
package com.vallenex.android.backoffice;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.utils.Functions;

import org.json.JSONObject;

public class UserAddress implements Parcelable {

    public final String street;
    public final String city;
    public final String state;
    public final String zip;
    public final String zoneId;
    
    /**
     * optString turns missing keys into empty strings, so no field is null after this constructor.
     */
    public UserAddress(JSONObject json) {
        street = json.optString("street");
        city = json.optString("city");
        state = json.optString("state");
        zip = json.optString("zip");
        zoneId = json.optString("zoneId");
    }

    /**
     * Reads in the order writeToParcel writes; the two must change together.
     */
    private UserAddress(Parcel in) {
        street = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        zoneId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(street);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(zoneId);
    }

    @SuppressWarnings("unused")
    public static final Creator<UserAddress> CREATOR = new Creator<UserAddress>() {
        @Override
        public UserAddress createFromParcel(Parcel in) {
            return new UserAddress(in);
        }

        @Override
        public UserAddress[] newArray(int size) {
            return new UserAddress[size];
        }
    };

    /**
     * Equal only to another UserAddress whose five fields all match by Functions.equals; null or
     * other types give false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserAddress)) {
            return false;
        }
        
        UserAddress that = (UserAddress) o;
        return Functions.equals(that.street, street)
                && Functions.equals(that.city, city)
                && Functions.equals(that.state, state)
                && Functions.equals(that.zip, zip)
                && Functions.equals(that.zoneId, zoneId);
    }
}
