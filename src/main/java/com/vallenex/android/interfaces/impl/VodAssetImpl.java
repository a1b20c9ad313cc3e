/*
 * Holds a VOD asset's subscription and download flags, its ids and series links, and an optional
 * trailer playable. Values come from another unit, from JSON (flags false and strings empty when
 * absent) or from a parcel of seven fields in a fixed order. Only the copy constructor carries a
 * trailer over; otherwise it stays null until setTrailerPlayable. Whether the asset is episodic is
 * worked out from the series URI, not stored.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VodAssetUnit;

import org.json.JSONObject;

/**
 * Subscription, download and series links of a VOD asset. An asset linked to a series is episodic.
 * The trailer playable is set after parsing and is neither parcelled nor stored with downloads.
 */
public class VodAssetImpl implements VodAssetUnit, Parcelable {

    private final boolean mSubscriptionPart;
    private final boolean mSubscribed;
    private final boolean mDownloadAllowed;
    private final String mTvnAssetId;
    private final String mSeriesTitle;
    private final String mSeriesUri;
    private final String mSeasonUri;
    private Playable mTrailer;

    /**
     * Unlike the JSON and parcel constructors, this one also takes over the other unit's trailer
     * playable.
     */
    public VodAssetImpl(VodAssetUnit other) {
        mSubscriptionPart = other.isSubscriptionPart();
        mSubscribed = other.isSubscribed();
        mDownloadAllowed = other.isDownloadAllowed();
        mTvnAssetId = other.getTvnAssetId();
        mSeriesTitle = other.getSeriesTitle();
        mSeriesUri = other.getSeriesUri();
        mSeasonUri = other.getSeasonUri();
        mTrailer = other.getTrailerPlayable();
    }

    /**
     * The JSON holds no trailer, so mTrailer stays null here.
     */
    public VodAssetImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
        mSubscriptionPart = responseDataMapper.valueFor(jsonParser, jsonObject, IS_SUBSCRIPTION_PART, false);
        mSubscribed = responseDataMapper.valueFor(jsonParser, jsonObject, SUBSCRIBED, false);
        mDownloadAllowed = responseDataMapper.valueFor(jsonParser, jsonObject, DOWNLOAD_ALLOWED, false);
        // Strings default to an empty string; a missing series URI therefore makes the asset
        // non-episodic.
        mTvnAssetId = responseDataMapper.valueFor(jsonParser, jsonObject, TVN_ASSET_ID, "");
        mSeriesTitle = responseDataMapper.valueFor(jsonParser, jsonObject, SERIES_TITLE, "");
        mSeriesUri = responseDataMapper.valueFor(jsonParser, jsonObject, SERIES_URI, "");
        mSeasonUri = responseDataMapper.valueFor(jsonParser, jsonObject, SEASON_URI, "");
    }

    protected VodAssetImpl(Parcel in) {
        // Order must match writeToParcel: three flag bytes, then asset id, series title, series
        // URI and season URI.
        mSubscriptionPart = in.readByte() != 0;
        mSubscribed = in.readByte() != 0;
        mDownloadAllowed = in.readByte() != 0;
        mTvnAssetId = in.readString();
        mSeriesTitle = in.readString();
        mSeriesUri = in.readString();
        mSeasonUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mSubscriptionPart ? 1 : 0));
        dest.writeByte((byte) (mSubscribed ? 1 : 0));
        dest.writeByte((byte) (mDownloadAllowed ? 1 : 0));
        dest.writeString(mTvnAssetId);
        dest.writeString(mSeriesTitle);
        dest.writeString(mSeriesUri);
        dest.writeString(mSeasonUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VodAssetImpl> CREATOR = new Creator<VodAssetImpl>() {
        @Override
        public VodAssetImpl createFromParcel(Parcel in) {
            return new VodAssetImpl(in);
        }

        @Override
        public VodAssetImpl[] newArray(int size) {
            return new VodAssetImpl[size];
        }
    };

    @Override
    public boolean isSubscriptionPart() {
        return mSubscriptionPart;
    }

    @Override
    public boolean isSubscribed() {
        return mSubscribed;
    }

    @Override
    public boolean isDownloadAllowed() {
        return mDownloadAllowed;
    }

    @Override
    public String getTvnAssetId() {
        return mTvnAssetId;
    }

    @Override
    public boolean isEpisodic() {
        // Only the series URI decides; an asset with a season URI but an empty series URI is not
        // episodic.
        return mSeriesUri != null && !mSeriesUri.isEmpty();
    }

    @Override
    public String getSeriesTitle() {
        return mSeriesTitle;
    }

    @Override
    public String getSeriesUri() {
        return mSeriesUri;
    }

    @Override
    public String getSeasonUri() {
        return mSeasonUri;
    }

    @Override
    public Playable getTrailerPlayable() {
        return mTrailer;
    }

    @Override
    public void setTrailerPlayable(Playable trailer) {
        // The one field that changes after construction, so it is read by any copy made after this
        // call.
        mTrailer = trailer;
    }
}
