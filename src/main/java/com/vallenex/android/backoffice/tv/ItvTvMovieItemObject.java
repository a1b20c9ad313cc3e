/*
 * Builds a compact movie entry, shown with browse images, from one JSON object, and can rebuild it
 * from a Parcel. The JSON constructor passes the shared static RESP_MAPPER to a
 * parental-restriction unit and a common-info unit. Each unit reads its own fields through the
 * mapper's key table, and the object's CommonInfo methods then work through those units.
 * writeToParcel and the Parcel constructor must handle the two units in the same order. The
 * object's unique id is its URI.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.BaseResponseDataMapper;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.ItvObject;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.ResponseDataMapper;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;

import java.util.HashMap;

import org.json.JSONObject;

public class ItvTvMovieItemObject extends ItvObject implements CommonInfo, Parcelable {
    private ParentallyRestrictedUnit mParental;
    private CommonInfoUnit mCommonInfo;

    public static final Creator<ItvTvMovieItemObject> CREATOR = new Creator<ItvTvMovieItemObject>() {
        @Override
        public ItvTvMovieItemObject createFromParcel(Parcel in) {
            return new ItvTvMovieItemObject(in);
        }

        @Override
        public ItvTvMovieItemObject[] newArray(int size) {
            return new ItvTvMovieItemObject[size];
        }
    };

    public ItvTvMovieItemObject(ItvJSONParser<?> nameSpace, JSONObject jsonObject) {
        super(nameSpace, jsonObject);
        // Both units get the same JSON object and mapper, so each picks only the keys under its
        // own prefix ("ParentalyRestricted." or "CommonInfoUnit.").
        mParental = new ParentallyRestrictedImpl(RESP_MAPPER, nameSpace, jsonObject);
        mCommonInfo = new CommonInfoImpl(RESP_MAPPER, nameSpace, jsonObject);
    }

    public ItvTvMovieItemObject(Parcel in) {
        // Parcel data is read back in the order it was written, so these reads must follow
        // writeToParcel: parental unit first, then common info.
        mParental = in.readParcelable(ParentallyRestrictedImpl.class.getClassLoader());
        mCommonInfo = in.readParcelable(CommonInfoImpl.class.getClassLoader());
    }

    /**
     * This field is static, so it is set when the class is initialised, before any constructor
     * runs, even though it is declared below them.
     */
    private static final ResponseDataMapper RESP_MAPPER = new BaseResponseDataMapper() {
        @Override
        public void initResponseMap(HashMap<String, String[]> nameTable) {
            // Maps each unit-side key to an array of JSON names; the images key is the only one
            // here that lists two names, "images" and "image".
            nameTable.put("ParentalyRestricted.rating_data", new String[]{"parentalLevel"});
            nameTable.put("ParentalyRestricted.type", new String[]{"contentType"});
            nameTable.put("CommonInfoUnit.uri", new String[]{"uri"});
            nameTable.put("CommonInfoUnit.thumbnail", new String[]{"thumbnail"});
            nameTable.put("CommonInfoUnit.images", new String[]{"images", "image"});
            nameTable.put("CommonInfoUnit.title", new String[]{"title"});
            nameTable.put("CommonInfoUnit.content_id", new String[]{"contentId"});
            nameTable.put("CommonInfoUnit.reduced_description", new String[]{"reducedDescription"});
            nameTable.put("CommonInfoUnit.description", new String[]{"description"});
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcelled form holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mParental, flags);
        dest.writeParcelable(mCommonInfo, flags);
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
    public ImageUsage getDefaultImageUsage() {
        // List entries default to BROWSE images, while the full movie object uses DETAILS.
        return ImageUsage.BROWSE;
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
    protected String getUniqueId() {
        // Uses the URI as identity, so two entries with the same URI count as the same item.
        return getUri();
    }
}
