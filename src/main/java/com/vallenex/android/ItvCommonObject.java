/*
 * Represents a content item whose common fields, such as uri, title, images and thumbnail, live in
 * a CommonInfoUnit, and whose rating data lives in a ParentallyRestrictedUnit. Both units are
 * built from a JSON response through a ResponseDataMapper, by default the shared
 * CommonResponseDataMapper, or restored from a Parcel in the order writeToParcel writes them.
 * Restriction hides thumbnails and images, and identity rests on the uri. Two static flags, shared
 * by every instance, control transcoder availability and how playability is reported. The nested
 * Image class parses, parcels and serialises one image entry.
 */
package com.vallenex.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.constants.ExternalSourceType;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItvCommonObject extends ItvObject implements CommonInfo, Cloneable, Parcelable {

    private static final String TAG = "ItvCommonObject";
    
    private CommonInfoUnit mCommonInfo;
    private ParentallyRestrictedUnit mParentallyRestricted;
    /**
     * The same instance is shared by every object built with the no-argument constructor.
     */
    private static final ParentallyRestrictedUnit DEFAULT_PARENTAL = new ParentallyRestrictedImpl();
    /**
     * Static, so one value is seen by isTranscoderAvailable on every instance;
     * setTranscoderAvailable also logs the new value.
     */
    public static boolean transcoderAvailable = false;
    /**
     * Static and read by isTechnicallyPlayable on every instance; it starts true.
     */
    public static boolean isPlaybackDisabled = true;
    
    public static void setTranscoderAvailable(final boolean isTranscoderAvail){
    	ItvLog.d(TAG, "transcoder available "+isTranscoderAvail);
    	transcoderAvailable = isTranscoderAvail;
    }
    
    public static void setPlaybackDisabled(final boolean isDisabled){
    	ItvLog.d(TAG, "playback disabled "+isDisabled);
    	isPlaybackDisabled = isDisabled;
    }


    public static class Image implements Parcelable {
        public final String prefix;
        public final String suffix;
        public final String source;
        public final ImageUsage usage;
        public final boolean direct;
        public final String format;

        /**
         * Keeps only direct images; an entry with missing required keys or an unknown usage name
         * is logged and skipped, so the result may be shorter than the input. Expects a non-null
         * array.
         */
        public static List<Image> parseFromJSONArray(final JSONArray jsArray) {
            final List<Image> images = new ArrayList<Image>(jsArray.length());
            for (int i = 0; i < jsArray.length(); ++i) {
                try {
                    final Image image = new Image(jsArray.getJSONObject(i));
                    if (image.direct)
                        images.add(image);
                } catch (JSONException e) {
                    ItvLog.w(TAG, "Invalid image JSON: " + e.toString());
                } catch (IllegalArgumentException e) {
                    ItvLog.w(TAG, "Invalid image usage: " + e.toString());
                }
            }
            return images;
        }

        public Image(ImageUsage aUsage) {
            prefix = "";
            suffix = "";
            source = "";
            usage = aUsage;
            direct = true;
            format = "png";
        }

        /**
         * URLprefix, URLsuffix, usage and imageSource are required, and getString throws
         * JSONException when one is missing; usage must name an ImageUsage constant, or valueOf
         * throws IllegalArgumentException.
         */
        public Image(final JSONObject jsObj) throws JSONException, IllegalArgumentException {
            if (jsObj == null) {
                throw new JSONException("Can't generate image from null JSON");
            }

            prefix = jsObj.getString("URLprefix");
            suffix = jsObj.getString("URLsuffix");
            // Plain concatenation, e.g. prefix "img/" and suffix "a1" give "img/a1".
            source = prefix + suffix;
            usage = ImageUsage.valueOf(jsObj.getString("usage"));
            // Only an imageSource of "default", in any letter case, marks the image indirect;
            // toJSON writes "DEFAULT" or "DIRECT", so direct survives a round trip.
            direct = !jsObj.getString("imageSource").equalsIgnoreCase("default");
            String fmt = jsObj.optString("format", "png");
            // Treat bmp images as jpg
            if ("bmp".equalsIgnoreCase(fmt))
                fmt = "jpg";
            format = fmt;
        }

        /**
         * Reads fields in the exact order writeToParcel writes them; usage travels as its ordinal,
         * so both sides need the same ImageUsage constant order.
         */
        public Image(final Parcel in) {
            prefix = in.readString();
            suffix = in.readString();
            source = in.readString();
            usage = ImageUsage.values()[in.readInt()];
            direct = in.readByte() != 0;
            format = in.readString();
        }

        public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
            public Image createFromParcel(final Parcel in) {
                return new Image(in);
            }

            public Image[] newArray(final int size) {
                return new Image[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(prefix);
            dest.writeString(suffix);
            dest.writeString(source);
            dest.writeInt(usage.ordinal());
            dest.writeByte((byte) (direct ? 1 : 0));
            dest.writeString(format);
        }

        @Override
        public String toString() {
            return source;
        }

        /**
         * Writes only the keys the JSON constructor reads, so source is rebuilt on re-parsing, and
         * a bmp input comes back as jpg.
         */
        public JSONObject toJSON() throws JSONException {
            final JSONObject result = new JSONObject();
            result.put("URLprefix", prefix);
            result.put("URLsuffix", suffix);
            result.put("format", format);
            result.put("imageSource", direct ? "DIRECT" : "DEFAULT");
            result.put("usage", usage.name());
            return result;
        }
    }

    /**
     * Reads the external source type ordinal, then the parental unit, then the common info unit,
     * matching writeToParcel; the value read replaces the BACKOFFICE field default, since field
     * initializers run before this body.
     */
    protected ItvCommonObject(final Parcel in) {
        super(null, null);
        externalSourceType = ExternalSourceType.values()[in.readInt()];
        mParentallyRestricted = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
    }

    /**
     * Starts with an empty CommonInfoImpl and the shared default parental unit; the type
     * constructor below replaces the latter with a unit built for its type.
     */
    public ItvCommonObject() {
        super(null, null);
        mCommonInfo = new CommonInfoImpl();
        mParentallyRestricted = DEFAULT_PARENTAL;
    }

    public ItvCommonObject(final ItvObjectType type) {
        this();
        mParentallyRestricted = new ParentallyRestrictedImpl(type);
    }

    
    public ItvCommonObject(final ItvJSONParser<?> p, final JSONObject jsObj) {
        this(p, jsObj, RESP_MAPPER);
    }

    public ItvCommonObject(final ItvJSONParser<?> p, final JSONObject jsObj, ResponseDataMapper respMapper) {
        super(p, jsObj);
        parse(p, jsObj, respMapper);
    }

    /**
     * Builds both units from the same parser and JSON object; for CATEGORY objects it then removes
     * non-direct images through the iterator of the list getImages returns.
     */
    protected void parse(final ItvJSONParser<?> p, final JSONObject jsObj,
            ResponseDataMapper respMapper) {
        mParentallyRestricted = new ParentallyRestrictedImpl(respMapper, p, jsObj);
        mCommonInfo = new CommonInfoImpl(respMapper, p, jsObj);

        // Clean indirect(default) images
        if (getType() == ItvObjectType.CATEGORY) {
            final Iterator<Image> imagesIt = getImages().iterator();
            while (imagesIt.hasNext()) {
                if (!imagesIt.next().direct)
                    imagesIt.remove();
            }
        }
    }
    
    @Override
    public String getThumbnail() {
        // Returns null whenever isRestricted reports true, before the common info unit is
        // consulted; getImage follows the same rule.
        if (isRestricted())
            return null;
        return mCommonInfo.getThumbnail();
    }

    @Override
    public Image getImage(ImageUsage usage) {
        if (isRestricted()) {
            return null;
        }
        return mCommonInfo.getImage(usage);
    }
    
    /**
     * Built once during static initialisation and shared by every object created with the
     * two-argument JSON constructor.
     */
    protected static final ResponseDataMapper RESP_MAPPER = new CommonResponseDataMapper();
    
    public static class CommonResponseDataMapper extends BaseResponseDataMapper {

        protected CommonResponseDataMapper() {
        }

        @Override
        public void initResponseMap(HashMap<String, String[]> map) {
            // Each value is the key path handed to the parser; two-element paths such as
            // images/image or playbackResources/resource reach nested entries.
            map.put("ParentalyRestricted.rating_data", new String[] { "parentalLevel" });
            map.put("ParentalyRestricted.type", new String[] { "contentType" });
            map.put("CommonInfoUnit.uri", new String[] { "uri" });
            map.put("CommonInfoUnit.thumbnail", new String[] { "thumbnail" });
            map.put("CommonInfoUnit.images", new String[] { "images", "image" });
            map.put("CommonInfoUnit.title", new String[] { "title" });
            map.put("CommonInfoUnit.content_id", new String[] { "contentId" });
            map.put("CommonInfoUnit.reduced_description", new String[] { "reducedDescription" });
            map.put("CommonInfoUnit.description", new String[] { "description" });
            map.put("CommonInfoUnit.children", new String[] { "children" });
            map.put("PlayableUnit.multiple_playback_resources", new String[] { "playbackResources", "resource" });
            map.put("PlayableResource.resource_protocol", new String[] { "protocol" });
            // Reads the same "protocol" path as resource_protocol; the transformation below turns
            // that string into a Boolean through PlayableResource.Protocol.isTechnicallyPlayable,
            // and a missing protocol yields the transformation's default instead.
            map.put("CommonInfoUnit.technically_playable", new String[] { "protocol" });
            setTransformation("CommonInfoUnit.technically_playable",
                    new ValueTransformation<String, Boolean>("", false) {

                        @Override
                        public Boolean transform(String rawValue) {
                            return PlayableResource.Protocol.isTechnicallyPlayable(rawValue);
                        }

                    });
        }

    };

    @Override
    public int hashCode() {
        // The hash is based on uri alone, matching equals, which compares uri alone.
        final String uri = getUri();
        return uri == null ? 0 : uri.hashCode();
    }
    
    @Override
    protected String getUniqueId() {
        return getUri();
    }

    @Override
    public boolean equals(final Object o) {
        // Returns false whenever this object's uri is null, so such an object equals nothing,
        // itself included; objects of different subclasses that share a uri compare equal.
        if (o instanceof ItvCommonObject && this.getUri() != null)
            return this.getUri().equals(((ItvCommonObject) o).getUri());
        return false;
    }

    @Override
    public final boolean isTranscoderAvailable() {
        return transcoderAvailable;
    }

    @Override
    public boolean isTechnicallyPlayable() {
        // Non-ASSET types report true, and so does every object while the static
        // isPlaybackDisabled flag is set; only an ASSET with the flag cleared asks its common info
        // unit. For example, an ASSET reports true while the flag keeps its initial true value.
        return getType() != ItvObjectType.ASSET || isPlaybackDisabled || mCommonInfo.isTechnicallyPlayable();
    }

    @Override
    public ExternalSourceType getExternalSourceType() {
        return externalSourceType;
    }

    public void setExternalSourceType(ExternalSourceType externalSourceType) {
        this.externalSourceType = externalSourceType;
    }

    /**
     * Stays BACKOFFICE for objects built from JSON or with no arguments; the Parcel constructor
     * overwrites it.
     */
    private ExternalSourceType externalSourceType = ExternalSourceType.BACKOFFICE;

	@Override
	public ImageUsage getDefaultImageUsage() {
		return ImageUsage.DETAILS;
	}

    public static final Parcelable.Creator<ItvCommonObject> CREATOR = new Parcelable.Creator<ItvCommonObject>() {
        public ItvCommonObject createFromParcel(Parcel in) {
            return new ItvCommonObject(in);
        }

        public ItvCommonObject[] newArray(int size) {
            return new ItvCommonObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor; the enum travels as its
        // ordinal.
        dest.writeInt(externalSourceType.ordinal());
        dest.writeParcelable(mParentallyRestricted, flags);
        dest.writeParcelable(mCommonInfo, flags);
    }

	@Override
	public CommonInfoUnit getCommonInfoUnit() {
		return mCommonInfo;
	}

	@Override
	public void setCommonInfo(final CommonInfoUnit commonInfoUnit){
		// Replaces the unit as a whole; getThumbnail, getImage and isTechnicallyPlayable read
		// through the new unit afterwards.
		mCommonInfo = commonInfoUnit;
	}
	
	@Override
	public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
		return mParentallyRestricted;
	}
	
	@Override
	public void setParentallyRestrictedUnit(
			ParentallyRestrictedUnit parentallyRestrictedUnit) {
		this.mParentallyRestricted = parentallyRestrictedUnit;
	}
    
}
