/*
 * Extends the category object with a star rating and a flag that tells whether the source JSON
 * held a relatedRatings entry. It can be built from JSON, restored from a Parcel, or created empty
 * with rating 0 and rated false. writeToParcel and the Parcel constructor carry the two extra
 * fields after the superclass state.
 */
package com.vallenex.android.backoffice.recommendations;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenex.android.ItvCategoryObject;
import com.vallenex.android.ItvJSONParser;
import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONObject;

public class ItvRatedObject extends ItvCategoryObject {

    private final double rating;
    private final boolean rated;

	/**
	 * Reads in the same order writeToParcel writes: superclass fields, then the double, then a
	 * byte in which any nonzero value means rated.
	 */
	public ItvRatedObject(Parcel source) {
		super(source);
		rating = source.readDouble();
		rated = source.readByte() != 0;
	}
	
	public ItvRatedObject() {
		rating = 0;
		rated = false;
	}
	
    public ItvRatedObject(ItvObjectType objectType) {
        super(objectType);
        rating = 0;
        rated = false;
    }
	
    public ItvRatedObject(ItvJSONParser<?> parser, JSONObject json) {
    	super(parser, json);
    	// rated reflects only whether the key is present; the stars value is asked of the parser
    	// either way.
    	rated  = json.has("relatedRatings");
    	rating = parser.getDouble(json, "relatedRatings", "stars");
	}
    
    public double getStarRating() {
    	return rating;
    }
    
    public boolean isRated() {
    	return rated;
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeDouble(rating);
		// Must stay in step with the Parcel constructor, with each field at the same position on
		// both sides.
		dest.writeByte(rated ? (byte) 1 : (byte) 0);
	}
	
    public static final Parcelable.Creator<ItvRatedObject> CREATOR = new Parcelable.Creator<ItvRatedObject>() {
        public ItvRatedObject createFromParcel(Parcel in) {
            return new ItvRatedObject(in);
        }

        public ItvRatedObject[] newArray(int size) {
            return new ItvRatedObject[size];
        }
    };
    
    @Override
    public String toString() {
		// Prints only the two rating fields and leaves out superclass state.
		return "ItvRatedObject [rating=" + rating + ", rated=" + rated + "]";
	}
}
