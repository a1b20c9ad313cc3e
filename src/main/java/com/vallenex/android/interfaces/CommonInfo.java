/*
 * Lets an object satisfy CommonInfoUnit by holding one unit and forwarding the shared metadata
 * getters and setters to it through getCommonInfoUnit. Every default here calls that getter
 * afresh, so replacing the unit with setCommonInfo redirects all later reads and writes. hasImage
 * and isTranscoderAvailable are not forwarded and keep the CommonInfoUnit defaults, with hasImage
 * still reaching the unit through the forwarded getImage.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;

import java.util.List;

/**
 * Interface containing most common fields that can be in most ITV objects
 */
public interface CommonInfo extends ParentalyRestricted, CommonInfoUnit, Cloneable {
    /**
     * Must return a non-null unit before any forwarded method runs, otherwise each of them throws
     * NullPointerException.
     */
    CommonInfoUnit getCommonInfoUnit();
    void setCommonInfo(CommonInfoUnit commonInfoUnit);

    @Override
    default boolean getUseSeriesPoster() {
        return getCommonInfoUnit().getUseSeriesPoster();
    }

    @Override
    default String getUri() {
        return getCommonInfoUnit().getUri();
    }

    @Override
    default String getThumbnail() {
        return getCommonInfoUnit().getThumbnail();
    }

    @Override
    default ItvCommonObject.Image getImage(ImageUsage usage) {
        return getCommonInfoUnit().getImage(usage);
    }

    @Override
    default String getTitle() {
        return getCommonInfoUnit().getTitle();
    }

    @Override
    default String getContentId() {
        return getCommonInfoUnit().getContentId();
    }

    @Override
    default ImageUsage getDefaultImageUsage() {
        return getCommonInfoUnit().getDefaultImageUsage();
    }

    @Override
    default String getDescription() {
        return getCommonInfoUnit().getDescription();
    }

    @Override
    default String getChildren() {
        return getCommonInfoUnit().getChildren();
    }

    @Override
    default String getAnalyticsSubObjectId() {
        return getCommonInfoUnit().getAnalyticsSubObjectId();
    }

    @Override
    default String getExternalId() {
        return getCommonInfoUnit().getExternalId();
    }

    /**
     * Forwarding replaces the BACKOFFICE default of CommonInfoUnit, so a unit that overrides the
     * source type is honoured.
     */
    @Override
    default ExternalSourceType getExternalSourceType() {
        return getCommonInfoUnit().getExternalSourceType();
    }

    @Override
    default boolean isTechnicallyPlayable() {
        return getCommonInfoUnit().isTechnicallyPlayable();
    }

    @Override
    default void setUri(String uri) {
        getCommonInfoUnit().setUri(uri);
    }

    @Override
    default void setUseSeriesPoster(boolean useSeriesPoster) {
        getCommonInfoUnit().setUseSeriesPoster(useSeriesPoster);
    }

    @Override
    default void setTitle(String title) {
        getCommonInfoUnit().setTitle(title);
    }

    /**
     * Writes into the held unit, so later getImages calls on this object read from that same unit.
     */
    @Override
    default void setImages(List<ItvCommonObject.Image> images) {
        getCommonInfoUnit().setImages(images);
    }

    @Override
    default List<ItvCommonObject.Image> getImages() {
        return getCommonInfoUnit().getImages();
    }
}
