/*
 * Forwards getGenre and setGenre to a held GenreUnit, so getGenreUnit must return a non-null unit
 * before either default is called.
 */
package com.vallenex.android.interfaces;

public interface Genre extends GenreUnit {

    @Override
    default void setGenre(String genre) {
        getGenreUnit().setGenre(genre);
    }

    @Override
    default String getGenre() {
        return getGenreUnit().getGenre();
    }

    GenreUnit getGenreUnit();

    void setGenreUnit(GenreUnit genreUnit);
}
