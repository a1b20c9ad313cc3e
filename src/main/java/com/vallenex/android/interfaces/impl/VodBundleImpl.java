/*
 * Holds a bundle's asset list and its overall playable, both set later through the setters. The
 * parcel carries the list first and then the playable, and the Parcel constructor reads them in
 * that same order. The list is shared by reference with whoever set or reads it.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VodBundleUnit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The assets of a VOD bundle and the playable of the bundle as a whole; both are filled in after
 * parsing, so a freshly parsed bundle has no contents and no playable.
 */
public class VodBundleImpl implements VodBundleUnit, Parcelable {

    /**
     * Starts as an empty list, so getContents returns null only if setContents was given null.
     */
    private List<CommonInfo> mContents = new ArrayList<>();
    private Playable mPlayable;

    public VodBundleImpl(ResponseDataMapper responseDataMapper, ItvJSONParser<?> jsonParser, JSONObject jsonObject) {
    }

    protected VodBundleImpl(Parcel in) {
        // readList appends into the existing empty list. Both the elements and the playable are
        // resolved with this class's loader.
        in.readList(mContents, getClass().getClassLoader());
        mPlayable = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element must be a type Parcel can write, such as a Parcelable. A null playable is
        // written as null and read back as null.
        dest.writeList(mContents);
        dest.writeParcelable(mPlayable, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VodBundleImpl> CREATOR = new Creator<VodBundleImpl>() {
        @Override
        public VodBundleImpl createFromParcel(Parcel in) {
            return new VodBundleImpl(in);
        }

        @Override
        public VodBundleImpl[] newArray(int size) {
            return new VodBundleImpl[size];
        }
    };

    @Override
    public void setContents(List<CommonInfo> assets) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        mContents = assets;
    }

    @Override
    public List<CommonInfo> getContents() {
        return mContents;
    }

    @Override
    public void setPlayable(Playable playable) {
        mPlayable = playable;
    }

    @Override
    public Playable getPlayable() {
        return mPlayable;
    }
}
