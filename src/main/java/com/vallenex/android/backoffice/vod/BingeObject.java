/*
 * Carries one playable item for binge viewing with two flags: whether it is consecutive and
 * whether a previous item was missed. It is built either from a backend JSON object or directly
 * from a playable, and it is passed between Android components as a Parcelable.
 */
package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BingeObject implements Parcelable {

    private static final String TAG = "BingeObject";

    private CommonInfo playableObject = null;
    private boolean isConsecutive = false;
    private boolean isPreviousMissed = false;

    /**
     * The flags come from the "consecutive" object and the item from the first entry of the
     * "content" array only. A missing "consecutive" object, an empty or absent "content" array, or
     * a parsed item that is not a CommonInfo fails inside the try and is logged and rethrown as
     * EdgeCommException. A missing flag key reads as false.
     */
    public BingeObject(JSONObject assetObject) throws EdgeCommException {
        JSONObject consecutive = assetObject.optJSONObject("consecutive");
        JSONArray content = assetObject.optJSONArray("content");

        try {
            isConsecutive = consecutive.optBoolean("isConsecutive");
            isPreviousMissed = consecutive.optBoolean("isPreviousMissed");
            playableObject = (CommonInfo) ItvJSONParser.parse(content.getJSONObject(0), false);
        } catch (Exception e) {
            ItvLog.w(TAG, "Failed parsing BingeObject", e);
            throw new EdgeCommException(e);
        }
    }

    /**
     * A playable wrapped directly counts as the next consecutive item with nothing missed.
     */
    public BingeObject(CommonInfo playable) {
        this.playableObject = playable;
        this.isConsecutive = true;
        this.isPreviousMissed = false;
    }

    /**
     * Reads in the order writeToParcel writes: the playable first, then one byte per flag, where
     * any non-zero byte means true.
     */
    private BingeObject(Parcel parcel) {
        playableObject = parcel.readParcelable(CommonInfo.class.getClassLoader());
        isConsecutive = parcel.readByte() != 0;
        isPreviousMissed = parcel.readByte() != 0;
    }

    public CommonInfo getPlayableObject() {
        return playableObject;
    }

    public boolean isConsecutive() {
        return isConsecutive;
    }

    public boolean isPreviousMissed() {
        return isPreviousMissed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(playableObject, flags);
        dest.writeByte((byte) (isConsecutive ? 1 : 0));
        dest.writeByte((byte) (isPreviousMissed ? 1 : 0));
    }

    /**
     * Parcelable needs this to rebuild instances through the private Parcel constructor.
     */
    public static final Creator<BingeObject> CREATOR = new Creator<BingeObject>() {
        @Override
        public BingeObject createFromParcel(Parcel in) {
            return new BingeObject(in);
        }

        @Override
        public BingeObject[] newArray(int size) {
            return new BingeObject[size];
        }
    };
}
