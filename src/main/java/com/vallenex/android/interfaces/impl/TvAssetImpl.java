/*
 * Links a TV asset to its series, its season and the program that describes it, building the links
 * by copying another TvAssetUnit, from a JSON object through a ResponseDataMapper, or from a
 * Parcel. The JSON path builds a season object only from a season URI. It leaves the metadata
 * object null, and getMetadataObject later builds and caches one from the program info URL plus
 * the metadata id. The season link decides whether that object is typed as an episode or a movie.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.TvAssetUnit;

import org.json.JSONObject;

public class TvAssetImpl implements TvAssetUnit, Parcelable {

    private final String mSeriesId;
    private final CommonInfo mSeasonObject;
    private String mMetadataId;
	private CommonInfo mMetadataObject;
	
	/**
	 * The metadata id is copied together with the series, season and metadata links.
	 */
	public TvAssetImpl(TvAssetUnit tvAssetUnit) {
		mSeriesId = tvAssetUnit.getSeriesId();
		mSeasonObject = tvAssetUnit.getSeasonObject();
		mMetadataId = tvAssetUnit.getProgramId();
		mMetadataObject = tvAssetUnit.getMetadataObject();
	}

	public TvAssetImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {

        // The series id is read only when the episodic flag is true; otherwise it is "".
        if (responseDataMapper.valueFor(jsonParser, jsonObject, "TvAssetUnit.episodic", false)) {
            mSeriesId = responseDataMapper.valueFor(jsonParser, jsonObject, "TvAssetUnit.series_id", "");

        } else {
            mSeriesId = "";
        }

        final String seasonUri = responseDataMapper.valueFor(jsonParser, jsonObject, "TvAssetUnit.season_uri", "");
        // An empty season URI leaves the season null, which later makes the lazily built metadata
        // object a MOVIE.
        if (!seasonUri.isEmpty()) {
            mSeasonObject = new ItvCommonObject(ItvObjectType.SEASON);
            ((ItvCommonObject) mSeasonObject).setUri(seasonUri);
        } else {
        	mSeasonObject = null;
        }

        // The metadata object is left null here and is built on the first getMetadataObject call.
        mMetadataId = responseDataMapper.valueFor(jsonParser, jsonObject, "TvAssetUnit.metadata_id", "");
	}

    protected TvAssetImpl(Parcel in) {
        mSeriesId = in.readString();
        // Reads in the same order writeToParcel writes; either object may be null, since a season
        // is optional and the metadata object may not have been built yet.
        mSeasonObject = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mMetadataId = in.readString();
        mMetadataObject = in.readParcelable(CommonInfoImpl.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mSeriesId);
        dest.writeParcelable(mSeasonObject, flags);
        dest.writeString(mMetadataId);
        dest.writeParcelable(mMetadataObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TvAssetImpl> CREATOR = new Creator<TvAssetImpl>() {
        @Override
        public TvAssetImpl createFromParcel(Parcel in) {
            return new TvAssetImpl(in);
        }

        @Override
        public TvAssetImpl[] newArray(int size) {
            return new TvAssetImpl[size];
        }
    };

    @Override
	public String getSeriesId() {
		return mSeriesId;
	}

	@Override
	public CommonInfo getSeasonObject() {
		return mSeasonObject;
	}

	@Override
	public CommonInfo getMetadataObject() {
		if (mMetadataObject == null){
			// Built once and cached, so a later change to the program info URL does not affect an
			// object already created; an empty metadata id yields the bare base URL.
			ItvCommonObject metadataObject = new ItvCommonObject(mSeasonObject != null ? ItvObjectType.EPISODE : ItvObjectType.MOVIE);
			metadataObject.setUri(ItvEdgeManager.getPROGRAM_INFO_URL() + mMetadataId);
			mMetadataObject = metadataObject;
		}
		return mMetadataObject;
	}

    @Override
    public String getProgramId() {
        return mMetadataId;
    }
}
