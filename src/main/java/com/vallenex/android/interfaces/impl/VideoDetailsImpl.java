/*
 * Stores a video's detail fields, filled from another unit, from JSON or from a parcel. JSON
 * defaults are false for flags, an empty string for texts and 0 for the duration. Only the
 * favourite flag changes after construction. writeToParcel and the Parcel constructor use one
 * fixed field order, with booleans as single bytes.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VideoDetailsUnit;

import org.json.JSONObject;

/**
 * HD/CC flags, year, trailer link, duration and favourite state of a video. An empty trailer URI
 * means the video has no trailer.
 */
public class VideoDetailsImpl implements VideoDetailsUnit, Parcelable {

    private final boolean mHD;
    private final boolean mCC;
    private final String mYear;
    private final String mTrailerUri;
    private final int mDuration;
    private boolean mFavorite;

    /**
     * Copy constructor: it takes the other unit's favourite state as it is at this moment.
     */
    public VideoDetailsImpl(VideoDetailsUnit other) {
        mHD = other.isHD();
        mCC = other.isCC();
        mYear = other.getYear();
        mTrailerUri = other.getTrailer();
        mDuration = other.getDuration();
        mFavorite = other.isFavorite();
    }

    public VideoDetailsImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
        mHD = responseDataMapper.valueFor(jsonParser, jsonObject, HD, false);
        mCC = responseDataMapper.valueFor(jsonParser, jsonObject, CC, false);
        mYear = responseDataMapper.valueFor(jsonParser, jsonObject, YEAR, "");
        mTrailerUri = responseDataMapper.valueFor(jsonParser, jsonObject, TRAILER_URI, "");
        // A missing duration becomes 0.
        mDuration = responseDataMapper.valueFor(jsonParser, jsonObject, DURATION, 0);
        mFavorite = responseDataMapper.valueFor(jsonParser, jsonObject, IS_FAVORITE, false);
    }

    protected VideoDetailsImpl(Parcel in) {
        // Reads must follow writeToParcel exactly: HD, CC, year, trailer, duration, favourite. Any
        // change on one side shifts every field after it.
        mHD = in.readByte() != 0;
        mCC = in.readByte() != 0;
        mYear = in.readString();
        mTrailerUri = in.readString();
        mDuration = in.readInt();
        mFavorite = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as byte 1 or 0 and come back true for any non-zero byte.
        dest.writeByte((byte) (mHD ? 1 : 0));
        dest.writeByte((byte) (mCC ? 1 : 0));
        dest.writeString(mYear);
        dest.writeString(mTrailerUri);
        dest.writeInt(mDuration);
        dest.writeByte((byte) (mFavorite ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoDetailsImpl> CREATOR = new Creator<VideoDetailsImpl>() {
        @Override
        public VideoDetailsImpl createFromParcel(Parcel in) {
            return new VideoDetailsImpl(in);
        }

        @Override
        public VideoDetailsImpl[] newArray(int size) {
            return new VideoDetailsImpl[size];
        }
    };

    @Override
    public boolean isHD() {
        return mHD;
    }

    @Override
    public boolean isCC() {
        return mCC;
    }

    @Override
    public String getYear() {
        return mYear;
    }

    @Override
    public boolean hasTrailer() {
        // Both null and the empty string count as no trailer, so a copy or parcel holding a null
        // URI also reports none.
        return mTrailerUri != null && !mTrailerUri.isEmpty();
    }

    @Override
    public String getTrailer() {
        return mTrailerUri;
    }

    @Override
    public int getDuration() {
        return mDuration;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public void setFavorite(boolean isFavorite) {
        // The only mutable field. A copy or parcel made before this call keeps the old value.
        mFavorite = isFavorite;
    }
}
