/*
 * Models a numbered season entry built from a JSON object with parental-restriction, common-info
 * and numbered-item units. These units share a mapper from a protected nested class, which adds
 * "children" and "number" keys. getUri overrides the CommonInfo default to cache the URI, swapping
 * in the PPV live-season URL when PPV is on. setUri clears that cache. Only the three units are
 * written to a Parcel. The cached URI is not, so after a restore it is worked out again on first
 * use.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.NumberedItem;
import com.vallenex.android.interfaces.NumberedItemUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.NumberedItemImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.ppv.Ppv;

import java.util.HashMap;

import org.json.JSONObject;

public class ItvTvSeasonItemObject extends ItvObject implements CommonInfo, NumberedItem, Parcelable {
    private static final String TAG = "ItvTvSeasonItemObject";

    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;
    private NumberedItemUnit mNumberedItem;
    /**
     * Caches the URI that getUri resolves. Null means it has not been worked out yet. It is not
     * parcelled.
     */
    private String mUri;

    public ItvTvSeasonItemObject(ItvJSONParser<?> nameSpace, JSONObject jsonObject) {
        super(nameSpace, jsonObject);
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, nameSpace, jsonObject);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, nameSpace, jsonObject);
        mNumberedItem = new NumberedItemImpl(RESP_MAPPER, nameSpace, jsonObject);
    }

    protected ItvTvSeasonItemObject(Parcel in) {
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
        mNumberedItem = in.readParcelable(NumberedItemImpl.class.getClassLoader());
    }

    @Override
    protected String getUniqueId() {
        return getUri();
    }

    @Override
    public int getNumber() {
        // Numbering is done by the numbered-item unit, which reads the "number" JSON field through
        // the mapper.
        return mNumberedItem.getNumber();
    }

    @Override
    public String getNumberAsString(String prefix, int startNumber, boolean isAbsoluteNumber) {
        // Formatting, including the prefix, start number and absolute-number choice, is done by
        // the numbered-item unit.
        return mNumberedItem.getNumberAsString(prefix, startNumber, isAbsoluteNumber);
    }

    @Override
    public ImageUsage getDefaultImageUsage() {
        // Season entries show browse images, the same as the compact movie item.
        return ImageUsage.BROWSE;
    }

    @Override
    public CommonInfoUnit getCommonInfoUnit() {
        return mCommonInfo;
    }

    @Override
    public void setCommonInfo(CommonInfoUnit commonInfoUnit) {
        mCommonInfo = commonInfoUnit;
    }

    @Override
    public NumberedItemUnit getNumberedItemUnit() {
        return mNumberedItem;
    }

    @Override
    public void setNumberedItemUnit(NumberedItemUnit numberedItemUnit) {
        mNumberedItem = numberedItemUnit;
    }

    @Override
    public ParentallyRestrictedUnit getParentallyRestrictedUnit() {
        return mParental;
    }

    @Override
    public void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestrictedUnit) {
        mParental = parentallyRestrictedUnit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reading in the Parcel constructor must follow this order: parental, common info, then
        // numbered item.
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
        dest.writeParcelable(mNumberedItem, flags);
    }

    // Cached; with PPV enabled the PPV live season URL is used instead
    @Override
    public String getUri() {
        if (mUri == null) {
            // CommonInfo.super calls the interface's default getter directly. This skips the
            // override and avoids endless recursion.
            String uri = CommonInfo.super.getUri();
            // The PPV state is checked only on the first call. If PPV is later switched on or off,
            // the cached URI stays the same until setUri clears it.
            mUri = ItvSession.getInstance().getPpvController().isPpvEnabled() ?
                    Ppv.Companion.getPpvLiveSeasonUrl(uri) :
                    uri;
        }
        return mUri;
    }

    @Override
    public void setUri(String uri) {
        // The cache is cleared first, so the next getUri call resolves the new URI, with the PPV
        // rewrite applied if PPV is on.
        mUri = null;
        CommonInfo.super.setUri(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItvTvSeasonItemObject> CREATOR = new Creator<ItvTvSeasonItemObject>() {
        @Override
        public ItvTvSeasonItemObject createFromParcel(Parcel in) {
            return new ItvTvSeasonItemObject(in);
        }

        @Override
        public ItvTvSeasonItemObject[] newArray(int size) {
            return new ItvTvSeasonItemObject[size];
        }
    };

    /**
     * Uses a named nested mapper class instead of an anonymous one.
     */
    private static final ResponseDataMapper RESP_MAPPER = new ItvTvSeasonItemObjectResponseMapper();

    /**
     * Being protected and static, this class can be subclassed from within the package or by
     * subclasses, so other mappers can reuse these key mappings.
     */
    protected static class ItvTvSeasonItemObjectResponseMapper extends BaseResponseDataMapper {
        @Override
        public void initResponseMap(HashMap<String, String[]> nameTable) {
            nameTable.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            nameTable.put("ParentalyRestricted.type", new String[]{"contentType"});
            nameTable.put("CommonInfoUnit.uri", new String[]{"uri"});
            nameTable.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            nameTable.put("CommonInfoUnit.images", new String[]{"images", "image"});
            nameTable.put("CommonInfoUnit.title", new String[]{"title"});
            nameTable.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            nameTable.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            nameTable.put("CommonInfoUnit.description", new String[]{"description"});
            // Beyond the movie item's keys, this maps the common-info "children" key and the
            // numbered-item "number" key.
            nameTable.put("CommonInfoUnit.children", new String[]{"children"});
            nameTable.put("NumberedItemUnit.number", new String[]{"number"});
        }
    }

}
