/*
 * Holds the shared descriptive fields of a catalogue item (URI, title, description, thumbnail,
 * images, ids and a playability flag) and carries them across process boundaries as a Parcelable.
 * Instances come from a backend JSON object read through a ResponseDataMapper by logical key, from
 * another CommonInfoUnit, from a Parcel, or from just a URI and children string. While parsing,
 * the thumbnail depends on the edge API level and the playability flag is derived from the
 * playback resources when they are present. getImage then picks an image by usage from the parsed
 * list.
 */
package com.vallenex.android.interfaces.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonInfoImpl implements CommonInfoUnit, Parcelable {
    private static final String TAG = CommonInfoImpl.class.getSimpleName();

    private String mUri;
    private boolean mTechnicallyPlayable;
    private List<ItvCommonObject.Image> mImages;
    private String mTitle;
    private final String mDescription;
    private final String mThumbnail;
    private final String mAnalyticsSubObjectId;
    private final String mChildren;
    private final String mContentId;
    private final String mExternalId;

    /**
     * Kept in memory only: neither the copy constructor nor the parcel carries it, so every copy
     * starts at false until setUseSeriesPoster is called.
     */
    private boolean useSeriesPoster = false;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering one method
     * without the other shifts every later field into the wrong slot.
     */
    protected CommonInfoImpl(Parcel in) {
        mAnalyticsSubObjectId = in.readString();
        mChildren = in.readString();
        mContentId = in.readString();
        mDescription = in.readString();
        mImages = in.createTypedArrayList(ItvCommonObject.Image.CREATOR);
        mThumbnail = in.readString();
        mTitle = in.readString();
        mUri = in.readString();
        mTechnicallyPlayable = in.readByte() != 0;
        mExternalId = in.readString();
    }

    public CommonInfoImpl(CommonInfoUnit other) {
        mAnalyticsSubObjectId = other.getAnalyticsSubObjectId();
        mChildren = other.getChildren();
        mContentId = other.getContentId();
        mDescription = other.getDescription();
        // The list returned by other.getImages() is stored as it is, with no new list built here.
        mImages = other.getImages();
        mThumbnail = other.getThumbnail();
        mTitle = other.getTitle();
        mUri = other.getUri();
        mTechnicallyPlayable = other.isTechnicallyPlayable();
        mExternalId = other.getExternalId();
    }

    /**
     * Each field is looked up through apiDataMapper by a logical key such as
     * "CommonInfoUnit.title". The last argument is the default used when the key is absent, so
     * string fields end up empty rather than null, except the thumbnail.
     */
    public CommonInfoImpl(
            final ResponseDataMapper apiDataMapper,
            final ItvJSONParser<?> parser,
            final JSONObject dataObject
    ) {
        mUri = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.uri", "");
        mAnalyticsSubObjectId = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.analytics_sub_object_id", "");
        mChildren = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.children", "");
        mContentId = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.content_id", "");

        // Fall back to the reduced description when the full one is empty
        final String description = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.description", "");
        // For example, an empty description with a reduced description of "Short text" gives
        // "Short text". When both are empty the result is "".
        mDescription = description.isEmpty()
                ? apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.reduced_description", "")
                : description;

        // Only edge API levels below 4 read a thumbnail at all. From level 4 up, mThumbnail is
        // always null and callers must rely on the images list.
        if (ItvEdgeManager.getApiLevel() < 4) {
            // Empty and default placeholder thumbnails are treated as missing
            final String thumbnail = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.thumbnail", "");
            // A value such as ".../default/poster.jpg" contains "/default" and becomes null, as
            // does "". Any other non-empty value is kept.
            mThumbnail = !thumbnail.isEmpty() && !thumbnail.contains("/default") ? thumbnail : null;
        } else {
            mThumbnail = null;
        }

        mTitle = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.title", "");


        // Without the images key an empty list is used instead, so getImage can iterate without a
        // null check.
        if (apiDataMapper.has(parser, dataObject, "CommonInfoUnit.images"))
            mImages = ItvCommonObject.Image.parseFromJSONArray(
                apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.images", ResponseDataMapper.DEFAULT_JSON_ARRAY)
            );
        else
            mImages = new ArrayList<>();

        // When the resources array is present, it alone decides playability and the
        // technically_playable key is not read. The flag starts false and turns true at the first
        // entry whose protocol passes isTechnicallyPlayable.
        if (apiDataMapper.has(parser, dataObject, "PlayableUnit.multiple_playback_resources")) {
            mTechnicallyPlayable = false;
            final JSONArray multiplePlaybackResources = apiDataMapper.valueFor(
                parser, dataObject, "PlayableUnit.multiple_playback_resources", ResponseDataMapper.DEFAULT_JSON_ARRAY
            );

            final int length = multiplePlaybackResources.length();
            // An empty array never enters the loop, so the item stays not playable.
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    try {
                        if (PlayableResource.Protocol
                                .isTechnicallyPlayable(
                                        PlayableResource.Protocol
                                                .from(
                                                        apiDataMapper.valueFor(
                                                                parser,
                                                                multiplePlaybackResources.getJSONObject(i),
                                                                "PlayableResource.resource_protocol",
                                                                ""
                                                        )
                                                )
                                                .name()
                                )
                        ) {
                            mTechnicallyPlayable = true;
                            break;
                        }
                    } catch (JSONException | IllegalArgumentException ignored) {
                        ItvLog.d(TAG, ignored.toString());
                    }
                }
            }
        } else
            mTechnicallyPlayable = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.technically_playable", true);

        mExternalId = apiDataMapper.valueFor(parser, dataObject, "CommonInfoUnit.external_id", "");
    }

    /**
     * mTechnicallyPlayable is not assigned here, so it keeps the Java default of false. The
     * analytics and external ids are null, not empty.
     */
    public CommonInfoImpl(String uri, String children) {
        mAnalyticsSubObjectId = null;
        mChildren = children;
        mContentId = "";
        mDescription = "";
        mImages = new ArrayList<>();
        mThumbnail = null;
        mTitle = "";
        mUri = uri;
        mExternalId = null;
    }

    public CommonInfoImpl() {
        this("", "");
    }

    @Override
    public String getUri() {
        return mUri;
    }

    @Override
    public String getThumbnail() {
        return mThumbnail;
    }

    @Override
    @Deprecated
    public ImageUsage getDefaultImageUsage() {
        // Always returns null whatever the images hold.
        return null;
    }

    @Override
    public ItvCommonObject.Image getImage(ImageUsage imageUsage) {
        // The steps run in order: a null usage gives null; an empty list on an M11 edge gives the
        // usage's dummyImage; otherwise the first image whose usage matches is returned, or null
        // if none matches. On other edges an empty list therefore yields null.
        if (imageUsage == null)
            return null;

        if (mImages.isEmpty() && ItvEdgeManager.isM11())
            return imageUsage.dummyImage;

        for (ItvCommonObject.Image image : mImages)
            if (image.usage == imageUsage)
                return image;

        return null;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getContentId() {
        return mContentId;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getChildren() {
        return mChildren;
    }

    @Override
    public String getAnalyticsSubObjectId() {
        return mAnalyticsSubObjectId;
    }

    @Override
    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public boolean isTechnicallyPlayable() {
        return mTechnicallyPlayable;
    }

    @Override
    public void setUri(String uri) {
        mUri = uri;
    }

    @Override
    public boolean getUseSeriesPoster() {
        return useSeriesPoster;
    }

    @Override
    public void setUseSeriesPoster(boolean value) {
        useSeriesPoster = value;
    }

    @Override
    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public void setImages(List<ItvCommonObject.Image> images) {
        mImages = images;
    }

    @Override
    public List<ItvCommonObject.Image> getImages() {
        return mImages;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor reads back. useSeriesPoster is
        // not written.
        dest.writeString(mAnalyticsSubObjectId);
        dest.writeString(mChildren);
        dest.writeString(mContentId);
        dest.writeString(mDescription);
        dest.writeTypedList(mImages);
        dest.writeString(mThumbnail);
        dest.writeString(mTitle);
        dest.writeString(mUri);
        // The boolean goes out as one byte, 1 or 0, and is read back as "byte != 0".
        dest.writeByte((byte) (mTechnicallyPlayable ? 1 : 0));
        dest.writeString(mExternalId);
    }

    public static final Creator<CommonInfoImpl> CREATOR = new Creator<CommonInfoImpl>() {
        @Override
        public CommonInfoImpl createFromParcel(Parcel source) {
            return new CommonInfoImpl(source);
        }

        @Override
        public CommonInfoImpl[] newArray(int size) {
            return new CommonInfoImpl[size];
        }
    };
}
