/*
 * Contract for shared, parcelable content metadata: title, description, URI, images, identifiers
 * and playability, with setters for a few of them. The string constants all carry a
 * "CommonInfoUnit." prefix.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;

import java.util.List;

public interface CommonInfoUnit extends Parcelable {
    String URI = "CommonInfoUnit.uri";
    String TITLE = "CommonInfoUnit.title";
    String DESCRIPTION = "CommonInfoUnit.description";
    String REDUCED_DESCRIPTION = "CommonInfoUnit.reduced_description";
    String THUMBNAIL = "CommonInfoUnit.thumbnail";
    String CHILDREN = "CommonInfoUnit.children";
    String IMAGES = "CommonInfoUnit.images";
    String ANALYTICS_SUB_OBJECT_ID = "CommonInfoUnit.analytics_sub_object_id";
    String EXTERNAL_ID = "CommonInfoUnit.external_id";
    String TECHNICALLY_PLAYABLE = "CommonInfoUnit.technically_playable";
    String CONTENT_ID = "CommonInfoUnit.content_id";

    boolean getUseSeriesPoster();

    String getUri();

    String getTitle();

    String getDescription();

    @Deprecated
    String getThumbnail();

    String getChildren();

    List<ItvCommonObject.Image> getImages();

    String getAnalyticsSubObjectId();

    /**
     * Implementations that do not override this report BACKOFFICE.
     */
    default ExternalSourceType getExternalSourceType() {
        return ExternalSourceType.BACKOFFICE;
    }
    /**
     * Reads one static flag on ItvCommonObject, so every unit gives the same answer at a given
     * moment.
     */
    default boolean isTranscoderAvailable() {
        return ItvCommonObject.transcoderAvailable;
    }
    String getContentId();
    ItvCommonObject.Image getImage(ImageUsage usage);
    ImageUsage getDefaultImageUsage();

    /**
     * True exactly when getImage returns a non-null image for the usage; nothing beyond that one
     * call is checked.
     */
    default boolean hasImage(ImageUsage usage) {
        return getImage(usage) != null;
    }
    String getExternalId();
    boolean isTechnicallyPlayable();

    void setTitle(String title);

    void setUri(String uri);

    void setUseSeriesPoster(boolean useSeriesPoster);

    void setImages(List<ItvCommonObject.Image> images);
}
