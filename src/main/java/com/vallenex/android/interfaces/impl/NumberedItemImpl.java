/*
 * Holds an item's number and formats it as text with a prefix and zero padding. It caches the last
 * formatted string together with the prefix and width that produced it. These cache fields travel
 * through the Parcel along with the number.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.NumberedItemUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;

import org.json.JSONObject;

/**
 * JSON parser and data holder for numbered items
 */
public class NumberedItemImpl implements NumberedItemUnit, Parcelable {

	private String prefix = null;
	/**
	 * Together with the null prefix, this marks the cache as empty, so the first call always
	 * formats.
	 */
	private int minChars = -1;
	private String mFormattedNumber = null;
	private final int mNumber;

	public NumberedItemImpl(int number) {
		mNumber = number;
	}

	public NumberedItemImpl(NumberedItemUnit niu) {
		mNumber = niu.getNumber();
	}

	public NumberedItemImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject responseData) {
		// A missing number is read as -1, which getNumberAsString renders as an empty string.
		mNumber = responseDataMapper.valueFor(jsonParser, responseData, "NumberedItemUnit.number", -1);
	}

	@Override
	public int getNumber() {
		return mNumber;
	}

	@Override
	public String getNumberAsString(String prefix, int minFormattedNumberLength, boolean hideZero) {
		// The cached string is reused only when both the prefix and the width match the previous
		// call.
		if ((minChars != minFormattedNumberLength) || (!prefix.equals(this.prefix))) {
			// Save results for later.
			this.prefix = prefix;
			minChars = minFormattedNumberLength;

			if (mNumber >= 0) {
				// For example, number 7 with prefix "Ch " and width 3 uses "%03d" and gives "Ch
				// 007"; a width of 0 or less uses plain "%d".
				String formatString = (minChars > 0) ? ("%0" + minChars + "d") : "%d";
				String numberAsString = ((hideZero && (mNumber == 0)) ? "" : String.format(formatString, mNumber));
				mFormattedNumber = this.prefix + numberAsString;
			} else {
				// A negative number gives an empty string with no prefix.
				mFormattedNumber = "";
			}
		}
		return mFormattedNumber;
	}

	// region Parcelable -----------------------------------------------------------------------------------------------------------------------

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prefix);
		dest.writeInt(minChars);
		dest.writeString(mFormattedNumber);
		dest.writeInt(mNumber);
	}

	private NumberedItemImpl(Parcel in) {
		prefix = in.readString();
		minChars = in.readInt();
		mFormattedNumber = in.readString();
		mNumber = in.readInt();
	}

	public static final Creator<NumberedItemImpl> CREATOR = new Creator<NumberedItemImpl>() {
		@Override
		public NumberedItemImpl createFromParcel(Parcel in) {
			return new NumberedItemImpl(in);
		}

		@Override
		public NumberedItemImpl[] newArray(int size) {
			return new NumberedItemImpl[size];
		}
	};

	// endregion -------------------------------------------------------------------------------------------------------------------------------
}
