/*
 * Highlight clip variant of ItvTvAssetObject whose title and episode title can be overridden
 * through setters, with the empty string meaning no override, and whose playable resource list is
 * cut down to one chosen resource. Catch-up trickplay is reported as always enabled and no
 * analytics sub-object id is given.
 */
package com.vallenex.android.backoffice.tv;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.interfaces.PlayableResource;

import org.json.JSONObject;

public class ItvSmartHighlightObject extends ItvTvAssetObject {

    private String stripeName;
    /**
     * Both override strings start empty so the getters fall back to the superclass until a
     * non-empty value is set; setting an empty string again restores the fallback.
     */
    private String title = ""; //override title
    private String selectedHighlightName = ""; //override episode title
    /**
     * Not written to the parcel, so it is null again after unparceling.
     */
    private JSONObject stripeSelectedData = null;
    /**
     * Create a new {@link ItvSmartHighlightObject} from parcelable
     *
     * @param source base data
     */
    protected ItvSmartHighlightObject(Parcel source) {
        // Superclass state is read first, then the three strings in the order writeToParcel writes
        // them.
        super(source);
        stripeName = source.readString();
        title = source.readString();
        selectedHighlightName = source.readString();
    }

    public ItvSmartHighlightObject(ItvJSONParser<?> jsonParser, JSONObject responseData) {
        super(jsonParser, responseData);
    }

    public String getStripeName() {
        return stripeName;
    }

    public void setStripeName(String stripeName) {
        this.stripeName = stripeName;
    }

    @Override
    public String getTitle() {
        if(title.isEmpty()) {
            return super.getTitle();
        } else {
            return title;
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getEpisodeTitle() {
        if(selectedHighlightName.isEmpty()) {
            return super.getEpisodeTitle();
        } else {
            return selectedHighlightName;
        }
    }

    public String getSelectedHighlightName() {
        return selectedHighlightName;
    }

    public void setSelectedHighlightName(String selectedHighlightName) {
        this.selectedHighlightName = selectedHighlightName;
    }

    public JSONObject  getStripeSelectedData(){
        return this.stripeSelectedData;
    }
    public void setStripeSelectedData(JSONObject stripeSelectedData){
        this.stripeSelectedData = stripeSelectedData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stripeName);
        dest.writeString(title);
        dest.writeString(selectedHighlightName);
    }

    @Override
    public boolean isCatchupTrickplayEnabled() {
        return true;
    }


    @Override
    public String getAnalyticsSubObjectId() {
        return null;
    }

    public static final Parcelable.Creator<ItvSmartHighlightObject> CREATOR = new Parcelable.Creator<ItvSmartHighlightObject>() {
        @Override
        public ItvSmartHighlightObject createFromParcel(Parcel source) {
            return new ItvSmartHighlightObject(source);
        }

        @Override
        public ItvSmartHighlightObject[] newArray(int size) {
            return new ItvSmartHighlightObject[size];
        }
    };

    /**
     * Relies on getMultiplePlayableResources returning the same list on both calls; the clear and
     * add then leave this resource as that list's only entry.
     */
    public void setPlayableResource(PlayableResource resource){
        this.getMultiplePlayableResources().clear();
        this.getMultiplePlayableResources().add(resource);
    }
    /**
     * The resource set via {@link #setPlayableResource(PlayableResource)} is at index 0.
     */
    @Override
    public PlayableResource getDefaultPlayableResource() {
        // If no resource was ever added and the list is empty, get(0) throws
        // IndexOutOfBoundsException.
        return this.getMultiplePlayableResources().get(0);
    }
}
