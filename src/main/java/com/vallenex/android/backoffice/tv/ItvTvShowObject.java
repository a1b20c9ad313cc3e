/*
 * Parcelable TV show detail object that adds no state to ItvTvMovieObject: both constructors and
 * writeToParcel only pass through to the parent.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

public class ItvTvShowObject extends ItvTvMovieObject implements Parcelable {

    /**
     * This CREATOR makes unparceling give an ItvTvShowObject rather than the parent type, even
     * though the data is laid out the same way.
     */
    public static final Parcelable.Creator<ItvTvShowObject> CREATOR = new Parcelable.Creator<ItvTvShowObject>() {
        @Override
        public ItvTvShowObject createFromParcel(Parcel source) {
            return new ItvTvShowObject(source);
        }

        @Override
        public ItvTvShowObject[] newArray(int size) {
            return new ItvTvShowObject[size];
        }
    };

    public ItvTvShowObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvTvShowObject(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
