package com.vallenex.android.interfaces;

import android.os.Parcelable;

/**
 * This is where all info about a genre are
 * <p>
 */
public interface GenreUnit extends Parcelable {

    /**
     * Holds genre data on its own so it can be parcelled and shared between objects.
     */
    void setGenre(String genre);

    String getGenre();
}
