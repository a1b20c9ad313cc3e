/*
 * Stores a single genre string with a getter and setter, and carries it through a copy constructor
 * and a Parcel. The field starts as "", and setGenre may set it to null.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.interfaces.GenreUnit;

public class GenreImpl implements GenreUnit, Parcelable {
	
    private String mGenre = "";

    public GenreImpl() {}

    protected GenreImpl(Parcel in) {
        mGenre = in.readString();
    }

    /**
     * Takes the genre string of another GenreUnit as it is.
     */
    public GenreImpl(GenreUnit other) {
        mGenre = other.getGenre();
    }

    @Override
    public void setGenre(String genre) {
        mGenre = genre;
    }
    
    @Override
    public String getGenre() {
        return mGenre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single string is the whole parcel and is read back in the Parcel constructor.
        dest.writeString(mGenre);
    }

    public static final Creator<GenreImpl> CREATOR = new Creator<GenreImpl>() {
        @Override
        public GenreImpl createFromParcel(Parcel in) {
            return new GenreImpl(in);
        }

        @Override
        public GenreImpl[] newArray(int size) {
            return new GenreImpl[size];
        }
    };
}
