/*
 * Combines CommonInfo, Credits and Genre with a VideoDetailsUnit. It forwards the HD, CC, year,
 * trailer and favorite members to getVideoDetailsUnit(), so the unit must be set before they are
 * used. getDuration is not forwarded here.
 */
package com.vallenex.android.interfaces;

public interface VideoDetails extends
        CommonInfo,
        Credits,
        Genre,
        VideoDetailsUnit {

    @Override
    default boolean isHD() {
        return getVideoDetailsUnit().isHD();
    }

    @Override
    default boolean isCC() {
        return getVideoDetailsUnit().isCC();
    }

    @Override
    default String getYear() {
        return getVideoDetailsUnit().getYear();
    }

    @Override
    default boolean hasTrailer() {
        return getVideoDetailsUnit().hasTrailer();
    }

    @Override
    default String getTrailer() {
        return getVideoDetailsUnit().getTrailer();
    }

    @Override
    default boolean isFavorite() {
        return getVideoDetailsUnit().isFavorite();
    }

    /**
     * The favorite flag is written to the backing unit, so a different unit set through
     * setVideoDetailsUnit brings its own flag.
     */
    @Override
    default void setFavorite(boolean isFavorite) {
        getVideoDetailsUnit().setFavorite(isFavorite);
    }

    void setVideoDetailsUnit(VideoDetailsUnit videoDetailsUnit);

    VideoDetailsUnit getVideoDetailsUnit();
}
