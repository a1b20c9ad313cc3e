/*
 * Series variant of ItvTvMovieDetailsObject that adds no state or behaviour and only passes JSON
 * or parcel input to the superclass constructors.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

public class ItvSeriesObject extends ItvTvMovieDetailsObject {
    public ItvSeriesObject(ItvJSONParser<?> jsonParser, JSONObject responseData) {
        super(jsonParser, responseData);
    }

    protected ItvSeriesObject(Parcel source) {
        super(source);
    }

    /**
     * A separate CREATOR makes unparceling produce an ItvSeriesObject rather than the superclass
     * type.
     */
    public static final Parcelable.Creator<ItvSeriesObject> CREATOR = new Parcelable.Creator<ItvSeriesObject>() {
        @Override
        public ItvSeriesObject createFromParcel(Parcel in) {
            return new ItvSeriesObject(in);
        }

        @Override
        public ItvSeriesObject[] newArray(int size) {
            return new ItvSeriesObject[size];
        }
    };
}
