/*
 * Both constructors pass straight through to ItvTvMovieObject, and no behaviour is added beyond
 * that.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONObject;

public class ItvTvMovieDetailsObject extends ItvTvMovieObject{

	protected ItvTvMovieDetailsObject(Parcel in) {
		super(in);
	}

	public ItvTvMovieDetailsObject(ItvJSONParser<?> parser, JSONObject json) {
		super(parser, json);
	}

	/**
	 * Gives the class its own creator, so a Parcel written from this type is rebuilt as
	 * ItvTvMovieDetailsObject rather than as its superclass.
	 */
	public static final Parcelable.Creator<ItvTvMovieDetailsObject> CREATOR = new Parcelable.Creator<ItvTvMovieDetailsObject>() {
		@Override
		public ItvTvMovieDetailsObject createFromParcel(final Parcel in) {
			return new ItvTvMovieDetailsObject(in);
		}

		@Override
		public ItvTvMovieDetailsObject[] newArray(final int size) {
			return new ItvTvMovieDetailsObject[size];
		}
	};

}
