/*
 * Keeps the price, purchase and rental state of a purchasable item and builds it by copying
 * another PurchasableUnit, from a JSON object through a ResponseDataMapper, or from a Parcel.
 * isPurchased combines the stored purchase flag with the due date, so an expired rental reports as
 * not purchased. The Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;

import org.json.JSONObject;

public class PurchasableImpl implements PurchasableUnit, Parcelable {

    private final double mPrice;
    private final boolean mFree;
    private boolean mPurchased;
    private final int mRentHours;
    private final long mDueDate;
    private final String mPlayableId;
    private final String mPurchaseProofToken;

    /**
     * Copies the source's isPurchased() result, which for this class already folds in rental
     * expiry, so a copy of an expired rental stores false.
     */
    public PurchasableImpl(PurchasableUnit purchasableUnit) {
        mPrice = purchasableUnit.getPrice();
        mFree = purchasableUnit.isFree();
        mPurchased = purchasableUnit.isPurchased();
        mRentHours = purchasableUnit.getRentHours();
        mDueDate = purchasableUnit.getDueDate();
        mPlayableId = purchasableUnit.getPlayableId();
        mPurchaseProofToken = purchasableUnit.getPurchaseProofToken();

    }

	public PurchasableImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {

        mPrice = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.price", 0.0);
		// Free only when the price is exactly 0.0, so a response with no price (default 0.0) also
		// counts as free.
		mFree = mPrice == 0.0;
        mPurchased = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.purchased", false);
        if (!mPurchased){
            //fall back to the purchase flag reported by browse responses
            mPurchased=responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.purchased_browse", false);
        }
        final int rentHours = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.rent_hours", 0);
        // Hours take priority; when rent_hours is 0, days are converted, for example 2 rent days
        // give 48 hours.
        mRentHours =  rentHours == 0 ? (responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.rent_days", 0) * 24) : rentHours;
        // 0 means no due date; the value is compared with System.currentTimeMillis, so it is epoch
        // milliseconds.
        mDueDate = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.due_date", 0l);
        mPlayableId = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.playable_id", "");
        mPurchaseProofToken = responseDataMapper.valueFor(jsonParser, jsonObject, "PurchasableUnit.purchase_proof_token", "");
	}

    protected PurchasableImpl(Parcel in) {
        mPrice = in.readDouble();
        mFree = in.readByte() != 0;
        mPurchased = in.readByte() != 0;
        mRentHours = in.readInt();
        mDueDate = in.readLong();
        mPlayableId = in.readString();
        mPurchaseProofToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrice);
        dest.writeByte((byte) (mFree ? 1 : 0));
        dest.writeByte((byte) (mPurchased ? 1 : 0));
        dest.writeInt(mRentHours);
        dest.writeLong(mDueDate);
        dest.writeString(mPlayableId);
        dest.writeString(mPurchaseProofToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PurchasableImpl> CREATOR = new Creator<PurchasableImpl>() {
        @Override
        public PurchasableImpl createFromParcel(Parcel in) {
            return new PurchasableImpl(in);
        }

        @Override
        public PurchasableImpl[] newArray(int size) {
            return new PurchasableImpl[size];
        }
    };

    @Override
    public double getPrice() {
        return mPrice;
    }

    @Override
    public boolean isFree() {
        return mFree;
    }

    @Override
    public boolean isPurchased() {
        // An expired rental reads as not purchased even when the stored flag is true.
        return mPurchased && !isExpiredRent();
    }

    @Override
    public boolean isExpiredRent() {
        // A due date of 0 or below never expires; a positive due date earlier than now marks the
        // rental as expired.
        return getDueDate() > 0 && getDueDate() < System.currentTimeMillis();
    }

    @Override
    public int getRentHours() {
        return mRentHours;
    }

    @Override
    public long getDueDate() {
        return mDueDate;
    }

    @Override
    public String getPlayableId() {
        return mPlayableId;
    }

    @Override
    public String getPurchaseProofToken() {
        return mPurchaseProofToken;
    }
}
