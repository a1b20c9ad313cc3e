/*
 * Parcelable TV show list item that adds no state to ItvTvMovieItemObject: both constructors and
 * writeToParcel only pass through to the parent.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

public class ItvTvShowItemObject extends ItvTvMovieItemObject implements Parcelable {

    /**
     * A separate CREATOR is needed so that unparceling gives this subtype and not the parent type,
     * even though the stored data is the same.
     */
    public static final Parcelable.Creator<ItvTvShowItemObject> CREATOR = new Parcelable.Creator<ItvTvShowItemObject>() {
        @Override
        public ItvTvShowItemObject createFromParcel(Parcel source) {
            return new ItvTvShowItemObject(source);
        }

        @Override
        public ItvTvShowItemObject[] newArray(int size) {
            return new ItvTvShowItemObject[size];
        }
    };

    public ItvTvShowItemObject(ItvJSONParser<?> parser, JSONObject json) {
        super(parser, json);
    }

    protected ItvTvShowItemObject(Parcel in) {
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
