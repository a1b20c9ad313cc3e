/*
 * Builds a VOD bundle item from one backend JSON object by giving that object to seven unit
 * objects: parental rating, common info, video details, bundle, purchase, credits and genre. It
 * then answers the interface getters by delegating to those units. Five of the units read their
 * fields through the shared static RESP_MAPPER, whose table names the JSON keys for each field.
 * Credits and genre come from their own factories. For parceling, writeToParcel and the Parcel
 * constructor must handle all seven units in one fixed order, which is also the order CREATOR
 * relies on.
 */
package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.backoffice.CreditsFactory;
import com.vallenex.android.backoffice.GenreFactory;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.CreditsUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.VodBundle;
import com.vallenex.android.interfaces.VodBundleUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.CreditsImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.interfaces.impl.VodBundleImpl;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItvVodBundleObject extends ItvObject implements Parcelable, Playable, Purchasable, VideoDetails, VodBundle {

    /**
     * Each field holds one aspect of the item; the setters below replace a whole unit, and the
     * parcel code must read and write all seven in the same order.
     */
    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;
    private VideoDetailsUnit mVideoDetails;
    private VodBundleUnit mVodBundle;
    private PurchasableUnit mPurchasable;
    private CreditsUnit mCredits;
    private GenreUnit mGenre;

    /**
     * Static, so every bundle object shares one mapping table; each key names a unit field and
     * each value lists the JSON key or keys that field is read from.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> mappingTable) {
            mappingTable.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            mappingTable.put("ParentalyRestricted.type", new String[]{"contentType"});

            
            mappingTable.put("CommonInfoUnit.uri", new String[]{"uri"});
            // The "vods" array is turned into a joined id string by the transformation set below.
            mappingTable.put("CommonInfoUnit.analytics_sub_object_id", new String[]{"vods"});
            mappingTable.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            mappingTable.put("CommonInfoUnit.images", new String[]{"images", "image"});
            mappingTable.put("CommonInfoUnit.title", new String[]{"title"});
            mappingTable.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            mappingTable.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            mappingTable.put("CommonInfoUnit.description", new String[]{"description"});
            mappingTable.put("CommonInfoUnit.children", new String[]{"children"});
            // The unit's playability field is taken from the "protocol" key.
            mappingTable.put("CommonInfoUnit.technically_playable", new String[]{"protocol"});

            mappingTable.put("VideoDetailsUnit.year", new String[]{"releasedYear"});
            mappingTable.put("VideoDetailsUnit.duration", new String[]{"runtime"});
            mappingTable.put("VideoDetailsUnit.hd", new String[]{"hd"});
            mappingTable.put("VideoDetailsUnit.cc", new String[]{"closedCaptioning"});
            mappingTable.put("VideoDetailsUnit.trailer_uri", new String[]{"trailerUri"});
            mappingTable.put("VideoDetailsUnit.is_favorite", new String[]{"isFavorite"});

            mappingTable.put("PurchasableUnit.price", new String[]{"price"});
            // Both "purchased" and the due date are read under "resource"; "purchased" is
            // converted from a string to a boolean by the STRING_BOOLEAN transformation on the
            // next mapped lines.
            mappingTable.put("PurchasableUnit.purchased", new String[]{"resource", "rentId"});
            mappingTable.put("PurchasableUnit.due_date", new String[]{"resource", "dueDate"});
            mappingTable.put("PurchasableUnit.rent_days", new String[]{"rentTime"});
            // The playable id is read from the same "contentId" key as CommonInfoUnit.content_id,
            // so getPlayableId matches the content id.
            mappingTable.put("PurchasableUnit.playable_id", new String[]{"contentId"});
            setTransformation("PurchasableUnit.purchased", ValueTransformation.STRING_BOOLEAN);

            // Joins the resource ids of all bundled VODs into a comma separated list
            setTransformation("CommonInfoUnit.analytics_sub_object_id", new ValueTransformation<JSONArray, String>(DEFAULT_JSON_ARRAY, "") {
                @Override
                public String transform(JSONArray input) {
                    // The builder stays null until the first non-empty id, so no leading comma is
                    // written; for [{"resourceId":"a"},{},7,{"resourceId":"b"}] the result is
                    // "a,b", because the empty object yields "" from optString and the number 7 is
                    // not a JSONObject.
                    StringBuilder vods = null;
                    int size = input.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jso = input.optJSONObject(i);
                        if (jso != null) {
                            String vod = jso.optString("resourceId");
                            if(!vod.isEmpty()) {
                                if (vods == null) {
                                    vods = new StringBuilder(vod);
                                } else {
                                    vods.append(",").append(vod);
                                }
                            }
                        }
                    }
                    // When no entry has an id, including an empty array, this returns null rather
                    // than an empty string.
                    if (vods != null) {
                        return vods.toString();
                    }
                    return null;
                }
            });
        }
    };

    /**
     * Every unit parses the same JSON object; the five Impl units use RESP_MAPPER for their key
     * lookups, while credits and genre are built by their factories.
     */
    public ItvVodBundleObject(ItvJSONParser<?> api, JSONObject jso) {
        super(api, jso);

        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, api, jso);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, api, jso);
        mVideoDetails = new VideoDetailsImpl(RESP_MAPPER, api, jso);
        mVodBundle = new VodBundleImpl(RESP_MAPPER, api, jso);
        mPurchasable = new PurchasableImpl(RESP_MAPPER, api, jso);
        mCredits = CreditsFactory.newUnit(api, jso);
        mGenre = GenreFactory.newUnit(api, jso);
    }

    /**
     * The units are read in exactly the order writeToParcel writes them (parental, common info,
     * video details, credits, genre, purchasable, bundle); changing either side alone would assign
     * parcels to the wrong fields.
     */
    protected ItvVodBundleObject(Parcel in) {
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mVideoDetails = in.readParcelable(VideoDetailsImpl.class.getClassLoader());
        mCredits = in.readParcelable(CreditsImpl.class.getClassLoader());
        mGenre = in.readParcelable(GenreImpl.class.getClassLoader());
        mPurchasable = in.readParcelable(PurchasableImpl.class.getClassLoader());
        mVodBundle = in.readParcelable(VodBundleImpl.class.getClassLoader());
    }

    @Override
    public VideoDetailsUnit getVideoDetailsUnit() {
        return mVideoDetails;
    }

    @Override
    public void setVideoDetailsUnit(VideoDetailsUnit videoDetailsUnit) {
        mVideoDetails = videoDetailsUnit;
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfoUnit) {
        mCommonInfo = commonInfoUnit;
    }

    /**
     * Images for this item default to the DETAILS usage.
     */
    @Override
    public ImageUsage getDefaultImageUsage() {
        return ImageUsage.DETAILS;
    }

    @Override
    public CreditsUnit getCreditsUnit() {
        return mCredits;
    }

    @Override
    public void setCreditsUnit(CreditsUnit creditsUnit) {
        mCredits = creditsUnit;
    }

    @Override
    public GenreUnit getGenreUnit() {
        return mGenre;
    }

    @Override
    public void setGenreUnit(GenreUnit genreUnit) {
        mGenre = genreUnit;
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestrictedUnit) {
        this.mParental = parentallyRestrictedUnit;
    }

    @Override
    public PurchasableUnit getPurchasableUnit() {
        return mPurchasable;
    }

    @Override
    public void setPurchasableUnit(PurchasableUnit purchasableUnit) {
        mPurchasable = purchasableUnit;
    }

    /**
     * Delegates to the purchasable unit, which the mapper fills from "contentId".
     */
    @Override
    public String getPlayableId() {
        return mPurchasable.getPlayableId();
    }

    @Override
    public int getDuration() {
        // Delegates to the video details unit, which the mapper fills from "runtime".
        return mVideoDetails.getDuration();
    }

    @Override
    public VodBundleUnit getVodBundleUnit() {
        return mVodBundle;
    }

    @Override
    public void setVodBundleUnit(VodBundleUnit vodBundleUnit) {
        this.mVodBundle = vodBundleUnit;
    }

    /**
     * The playable is stored on the bundle unit, not on this object.
     */
    @Override
    public void setPlayable(Playable playable) {
        mVodBundle.setPlayable(playable);
    }

    /**
     * The object's identity key is its URI.
     */
    @Override
    protected String getUniqueId() {
        return getUri();
    }

    /**
     * The write order here is the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mVideoDetails, flags);
        dest.writeParcelable(mCredits, flags);
        dest.writeParcelable(mGenre, flags);
        dest.writeParcelable(mPurchasable, flags);
        dest.writeParcelable(mVodBundle, flags);
    }

    public static final Creator<ItvVodBundleObject> CREATOR = new Creator<ItvVodBundleObject>() {
        @Override
        public ItvVodBundleObject createFromParcel(Parcel in) {
            return new ItvVodBundleObject(in);
        }

        @Override
        public ItvVodBundleObject[] newArray(int size) {
            return new ItvVodBundleObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the playable from getPlayable() instead of keeping a playable unit in this
     * object.
     */
    @Override
    public PlayableUnit getPlayableUnit() {
        return getPlayable().getPlayableUnit();
    }

    @Override
    public void setPlayableUnit(PlayableUnit playableUnit) {
        getPlayable().setPlayableUnit(playableUnit);
    }

    /**
     * Returns a new ItvPlayableObject built from this bundle, not another ItvVodBundleObject.
     */
    @Override
    public Playable clone() {
        return new ItvPlayableObject(this);
    }
}
