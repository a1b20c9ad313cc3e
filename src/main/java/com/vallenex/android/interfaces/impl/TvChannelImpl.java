/*
 * Keeps a channel's id, call sign, display number, integer number, catchup and nDVR flags and
 * type. It builds them by copying another TvChannelUnit, from a JSON object through a
 * ResponseDataMapper, or from a Parcel. The JSON path prefers the dotted channel number and falls
 * back to the plain one, then takes the integer number from the leading digits. isCatchupEnabled
 * also requires the current session to allow catchup TV. The Parcel constructor must read fields
 * in the order writeToParcel writes them, and the type travels as text and is parsed back.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvChannelUnit;

import org.json.JSONObject;

public class TvChannelImpl implements TvChannelUnit {

    private final String mChannelId;
    private final String mCallSign;
    private String mChannelNumber;
    private final int mChannelIntNumber;
    private final boolean mCatchupEnabled;
    private final boolean mNDVREnabled;
    private final TvChannelUnit.ChannelType mChannelType;

    public TvChannelImpl(TvChannelUnit tvChannelUnit) {
        mChannelId = tvChannelUnit.getChannelId();
        mCallSign = tvChannelUnit.getCallSign();
        mChannelNumber = tvChannelUnit.getChannelNumber();
        mChannelIntNumber = tvChannelUnit.getChannelIntNumber();
        // Copies the source's isCatchupEnabled() result, which for this class is already combined
        // with the session's catchup permission at copy time.
        mCatchupEnabled = tvChannelUnit.isCatchupEnabled();
        mNDVREnabled = tvChannelUnit.isNDVREnabled();
        mChannelType = tvChannelUnit.getChannelType();
    }

    public TvChannelImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
        mChannelId = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.channel_id", "");
        mCallSign = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.call_sign", "");

        mChannelNumber = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.channel_dot_number", "");

        // The plain channel number is used only when the dotted form is missing or empty.
        if (mChannelNumber.isEmpty()){
            mChannelNumber = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.channel_number", "");
        }

        // the integer channel number is the leading run of digits
        int i = 0;
        // When the loop ends, i is the count of leading digits, for example 2 for "12.1" and 3 for
        // "101".
        for (int len = mChannelNumber.length(); i < len; i++) {
            char c = mChannelNumber.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
        }

        // Parses only the leading digits, for example "12.1" gives 12. With no leading digit, such
        // as "" or "A5", the integer number is 0, and more digits than an int can hold
        // throw NumberFormatException.
        mChannelIntNumber = i > 0 ? Integer.valueOf(mChannelNumber.substring(0, i)) : 0;
        mCatchupEnabled = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.catchup_enabled", false);
        mNDVREnabled = responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.ndvr_enabled", false);
        // The default is UNKNOWN's own text, so parse receives a known name when the key is
        // absent.
        mChannelType = ChannelType.parse(responseDataMapper.valueFor(jsonParser, jsonObject, "TvChannelUnit.channel_type", ChannelType.UNKNOWN.toString()));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public TvChannelImpl(Parcel in) {
        mChannelId = in.readString();
        mCallSign = in.readString();
        mChannelNumber = in.readString();
        mChannelIntNumber = in.readInt();
        mCatchupEnabled = in.readByte() != 0;
        mNDVREnabled = in.readByte() != 0;
        mChannelType = ChannelType.parse(in.readString());
    }

    public static final Parcelable.Creator<TvChannelImpl> CREATOR = new Parcelable.Creator<TvChannelImpl>() {
        @Override
        public TvChannelImpl createFromParcel(Parcel in) {
            return new TvChannelImpl(in);
        }

        @Override
        public TvChannelImpl[] newArray(int size) {
            return new TvChannelImpl[size];
        }
    };

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getCallSign() {
        return mCallSign;
    }

    @Override
    public String getChannelNumber() {
        return mChannelNumber;
    }

    @Override
    public int getChannelIntNumber() {
        return mChannelIntNumber;
    }

    @Override
    public boolean isCatchupEnabled() {
        // False whenever there is no session data, even if the channel itself allows catchup.
        return mCatchupEnabled && ItvSession.getInstance().getSessionData() != null && ItvSession.getInstance().getSessionData().hasCatchupTV();
    }

    @Override
    public boolean isNDVREnabled() {
        return mNDVREnabled;
    }

    @Override
    public TvChannelUnit.ChannelType getChannelType() {
        return mChannelType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mChannelId);
        dest.writeString(mCallSign);
        dest.writeString(mChannelNumber);
        dest.writeInt(mChannelIntNumber);
        dest.writeByte((byte) (mCatchupEnabled ? 1 : 0));
        dest.writeByte((byte) (mNDVREnabled ? 1 : 0));
        // The type is written as its text and turned back into a constant by ChannelType.parse in
        // the Parcel constructor.
        dest.writeString(mChannelType.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
