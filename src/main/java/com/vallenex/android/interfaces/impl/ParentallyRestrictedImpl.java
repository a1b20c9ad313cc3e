/*
 * Holds an asset's parental-control details: its object type, its rating data wrapped in
 * AssetParentalData, a Response object and an adult flag coded 1, 2 or 3. It can be built empty
 * for a type, copied from another unit, or read from a response through a ResponseDataMapper.
 * Whether the asset is restricted for the current user is decided by ItvSession. The
 * marked-restricted state, the rating and the adult rating come from the stored AssetParentalData.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;

import org.json.JSONObject;

/**
 * JSON parser and data holder for parentally restricted assets
 */
public class ParentallyRestrictedImpl implements ParentallyRestrictedUnit, Parcelable {

	private final ItvObjectType mType;
	private final ParentalControlManager.AssetParentalData mParentalData;
	private final ParentalControlManager.Response mResponse;
	private final Integer mAdult;	// 1 adult, 2 not adult, 3 unspecified

	public ParentallyRestrictedImpl() {
		// The no-argument form gives a GENERIC type with empty rating data and the adult flag
		// unspecified.
		this(ItvObjectType.GENERIC);
	}

	public ParentallyRestrictedImpl(ParentallyRestrictedUnit pru) {
		this(pru.getType(), pru);
	}

	public ParentallyRestrictedImpl(ItvObjectType type, ParentallyRestrictedUnit pru) {
		mType = type;
		mParentalData = pru.getRatingData();
		// The copy gets a new Response of false and -1 rather than the other unit's response.
		mResponse = new ParentalControlManager.Response(false, -1L);
		mAdult = pru.getAdult();
	}

	public ParentallyRestrictedImpl(ItvObjectType type) {
		mType = type;
		mParentalData = new ParentalControlManager.AssetParentalData(null, false, null);
		mResponse = new ParentalControlManager.Response(false, -1L);
		mAdult = 3;
	}

	public ParentallyRestrictedImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject responseData) {
		// The type name comes from the mapped key, with "GENERIC" as the fallback; valueOfOpt
		// turns the name into an ItvObjectType.
		this(ItvObjectType.valueOfOpt(responseDataMapper.valueFor(jsonParser, responseData,
				        "ParentalyRestricted.type", "GENERIC")),
				        responseDataMapper, jsonParser, responseData);
	}

	public ParentallyRestrictedImpl(ItvObjectType type, ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject responseData) {
		mType = type;
		JSONObject ratingDataJSONObject = responseDataMapper.valueFor(jsonParser, responseData, "ParentalyRestricted.rating_data", ResponseDataMapper.DEFAULT_JSON_OBJECT);
		// This flag depends only on whether the mapper has a key path configured for this key, not
		// on anything in the response.
		boolean ratingDataCalcRestricted = responseDataMapper.getKeyPath("ParentalyRestricted.rating_data_calculate_restricted") != null;

		// Combines the rating JSON with the session's parental settings as they are at
		// construction time.
		mParentalData = new ParentalControlManager.AssetParentalData(ratingDataJSONObject, ratingDataCalcRestricted,
				ItvSession.getInstance().getParental());
		// Whether the adult key is present decides between an explicit 1 or 2 and the unspecified
		// 3; a false value gives 2.
		if (responseDataMapper.has(jsonParser, responseData, "ParentalyRestricted.adult")) {
			mAdult = responseDataMapper.valueFor(jsonParser, responseData, "ParentalyRestricted.adult", false) ?
					1 : 2;
		} else {
			mAdult = 3;
		}
		mResponse = new ParentalControlManager.Response(false, -1L);
	}

	@Override
	public ParentalControlManager.AssetParentalData getRatingData() {
		return mParentalData;
	}

	@Override
	public ItvObjectType getType() {
		return mType;
	}

	@Override
	public ParentalControlManager.Response getParentalResponseObject() {
		return mResponse;
	}

	@Override
	public boolean isRestricted() {
		// Hands the decision to the current ItvSession, passing this object.
		return ItvSession.getInstance().isRestricted(this);
	}

	@Override
	public int getAdult() {
		return mAdult;
	}

	@Override
	public boolean isMarkedAsRestricted() {
		return mParentalData.isRestricted();
	}

	@Override
	public String getRating() {
		return mParentalData.getRating();
	}

	@Override
	public boolean isAdultOrRatingIsAdult() {
		// True when the adult flag is 1 or the rating data reports an adult rating; flags 2 and 3
		// fall back to the rating alone.
		return (getAdult() == 1) || mParentalData.isAdultRating();
	}

	// region Parcelable -----------------------------------------------------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The type is stored by name and restored through valueOfOpt in the parcel constructor.
		dest.writeString(mType.name());
		dest.writeParcelable(mParentalData, flags);
		dest.writeParcelable(mResponse, flags);
		dest.writeInt(mAdult);
	}

	/**
	 * Reads the fields back in the same order that writeToParcel writes them.
	 */
	protected ParentallyRestrictedImpl(Parcel in) {
		mType = ItvObjectType.valueOfOpt(in.readString());
		mParentalData = in.readParcelable(ParentalControlManager.AssetParentalData.class.getClassLoader());
		mResponse = in.readParcelable(ParentalControlManager.Response.class.getClassLoader());
		mAdult = in.readInt();
	}

	public static final Creator<ParentallyRestrictedImpl> CREATOR = new Creator<ParentallyRestrictedImpl>() {
		@Override
		public ParentallyRestrictedImpl createFromParcel(Parcel in) {
			return new ParentallyRestrictedImpl(in);
		}

		@Override
		public ParentallyRestrictedImpl[] newArray(int size) {
			return new ParentallyRestrictedImpl[size];
		}
	};

	// endregion ------------------------------------------------------------------------------------------------------------------------------
}
