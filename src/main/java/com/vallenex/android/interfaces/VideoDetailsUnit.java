/*
 * Declares Parcelable video data with one namespaced key per field: the HD and CC flags, year,
 * trailer, duration and favorite state.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

public interface VideoDetailsUnit extends
        Parcelable {

    String HD = "VideoDetailsUnit.hd";
    String CC = "VideoDetailsUnit.cc";
    String YEAR = "VideoDetailsUnit.year";
    String TRAILER_URI = "VideoDetailsUnit.trailer_uri";
    String DURATION = "VideoDetailsUnit.duration";
    String IS_FAVORITE = "VideoDetailsUnit.is_favorite";

    boolean isHD();

    boolean isCC();

    String getYear();

    boolean hasTrailer();

    String getTrailer();

    int getDuration();

    boolean isFavorite();

    /**
     * Favorite is the only field in this unit with a setter.
     */
    void setFavorite(boolean isFavorite);
}
