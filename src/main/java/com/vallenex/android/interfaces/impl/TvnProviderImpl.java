/*
 * Wraps a single provider id string, which can come from another unit, from JSON (empty string
 * when absent) or from a parcel, and is parcelled as that one string.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvnProviderUnit;

import org.json.JSONObject;

/**
 * Content provider id of a VOD asset; "" when the asset names none.
 */
public class TvnProviderImpl implements TvnProviderUnit, Parcelable {

    private final String mTvnProviderId;

    public TvnProviderImpl(TvnProviderUnit other) {
        // Copies the id of any other unit, turning an instance that may not be parcelable into one
        // that is.
        mTvnProviderId = other.getTvnProviderId();
    }

    public TvnProviderImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
        mTvnProviderId = responseDataMapper.valueFor(jsonParser, jsonObject, TVN_PROVIDER_ID, "");
    }

    protected TvnProviderImpl(Parcel in) {
        // Reads the one string writeToParcel wrote; if fields are added, the write and read orders
        // must stay the same.
        mTvnProviderId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTvnProviderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TvnProviderImpl> CREATOR = new Creator<TvnProviderImpl>() {
        @Override
        public TvnProviderImpl createFromParcel(Parcel in) {
            return new TvnProviderImpl(in);
        }

        @Override
        public TvnProviderImpl[] newArray(int size) {
            return new TvnProviderImpl[size];
        }
    };

    @Override
    public String getTvnProviderId() {
        return mTvnProviderId;
    }
}
