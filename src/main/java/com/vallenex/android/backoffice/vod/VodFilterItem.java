/*
 * One selectable VOD filter, holding an id, a name, a matching-VOD count and visibility and adult
 * flags. It can be built from values, from JSON or from a Parcel. Identity rests on the id alone:
 * equals compares ids, and hashCode hashes numeric ids as Long values and other ids as strings.
 * compareTo orders items by the difference of their hashes.
 */
package com.vallenex.android.backoffice.vod;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.backoffice.ItvEdgeManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VodFilterItem implements Parcelable, Comparable<VodFilterItem> {
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String MATCHING_VOD_COUNT = "matchingVods";
    private static final String VISIBLE = "show";
    private static final String ADULT = "adult";

    public static final String CLEAR_ALL_FILTER_ITEM_ID = "-1";

    /**
     * Chosen once, when the class loads, from ItvEdgeManager.isM11() at that moment.
     */
    public static final String FILTER_DOWNLOADABLE_ID = ItvEdgeManager.isM11()? "system:category_download_yes": "1201";

    private final String id;
    private String name;
    private int matchingVodCount;
    private boolean isVisible;
    private boolean isAdult;


    /**
     * Returns the filters of a VodStorefrontFilterStripe; any other object, including null, gives
     * null.
     */
    public static List<VodFilterItem> forStripe(Object stripe) {
        if (stripe instanceof VodStorefrontManager.VodStorefrontFilterStripe) {
            return ((VodStorefrontManager.VodStorefrontFilterStripe) stripe).getFilters();
        }
        return null;
    }

    public VodFilterItem(String id, String name, int matchingVodCount) {
        // Uses the same defaults as the JSON constructor: visible and not adult.
        this(id, name, matchingVodCount, true, false);
    }

    public VodFilterItem(String id, String name, int matchingVodCount, boolean isVisible, boolean isAdult) {
        this.id = id;
        this.name = name;
        this.matchingVodCount = matchingVodCount;
        this.isVisible = isVisible;
        this.isAdult = isAdult;
    }


    public VodFilterItem(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString(ID);
        name = jsonObject.getString(NAME);
        // A missing "matchingVods" key gives -1, which is also the default in VodFilterResult.
        matchingVodCount = jsonObject.optInt(MATCHING_VOD_COUNT, -1);
        isVisible = jsonObject.optBoolean(VISIBLE, true);
        isAdult = jsonObject.optBoolean(ADULT, false);
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    private VodFilterItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        matchingVodCount = in.readInt();
        isVisible = in.readByte() == 1;
        isAdult = in.readByte() == 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMatchingVodCount() {
        return matchingVodCount;
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeInt(matchingVodCount);
        out.writeInt((byte) (isVisible ? 1 : 0));
        out.writeInt((byte) (isAdult ? 1 : 0));
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two items with different names or counts but the same id are
        // equal.
        return o instanceof VodFilterItem && this.id.equals(((VodFilterItem)o).getId());
    }

    @Override
    public int hashCode() {
        // A null or empty id hashes to 0.
        if (TextUtils.isEmpty(this.id)) {
            return 0;
        }
        try {
            // Numeric ids hash as Long values: "1201" gives 1201, while "-1" gives 0, the same as
            // an empty id.
            return Long.valueOf(this.id).hashCode();
        } catch (NumberFormatException e) {
            // Non-numeric ids such as "system:category_download_yes"
            return this.id.hashCode();
        }
    }

    @Override
    public int compareTo(VodFilterItem another) {
        // Orders by the difference of the hashes; for ids "5" and "3" this returns 2, so "3" sorts
        // first.
        return this.hashCode() - another.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public static final Parcelable.Creator<VodFilterItem> CREATOR = new Parcelable.Creator<VodFilterItem>() {

        @Override
        public VodFilterItem createFromParcel(Parcel source) {
            return new VodFilterItem(source);
        }

        @Override
        public VodFilterItem[] newArray(int size) {
            return new VodFilterItem[size];
        }
    };
}
