/*
 * Wraps an org.json JSONArray so that reads do not throw. An out-of-range or mistyped entry comes
 * back as an empty string or an empty JSONObject, and failures are logged under the class tag. The
 * static toStringArray helper converts a raw JSONArray in the same forgiving way.
 */
package com.vallenex.android;

import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom JSON arrays
 *  
 */
public final class ItvArray {

    private static final String TAG = "ItvArray";

    private final JSONArray mArray;

    ItvArray() {
        mArray = new JSONArray();
    }

    ItvArray(final JSONArray array) {
        mArray = array;
    }

    /**
     * Stores the element at index 0; a JSONException from put is logged and leaves the array
     * empty.
     */
    ItvArray(final String element) {
        mArray = new JSONArray();
        try {
            mArray.put(0, element);
        } catch (JSONException e) {
            ItvLog.w(TAG, e.toString());
        }
    }

    private String getString(final int index) {
        if (index >= mArray.length()) {
            return "";
        }

        try {
            return mArray.getString(index);
        } catch (JSONException e) {
            ItvLog.w(TAG + "/getString", e.toString());
        }
        return "";
    }

    public JSONObject getJSONObject(final int index) {
        // An index past the end, or an entry that is not an object, yields a new empty JSONObject
        // rather than null.
        if (index >= mArray.length()) {
            return new JSONObject();
        }

        try {
        	JSONObject obj = mArray.optJSONObject(index);
        	if (obj != null){
        		return obj;
        	} else {
        		return new JSONObject();
        	}
        } catch (Exception e) {
            ItvLog.w(TAG + "/getItvObject", e.toString());
            return new JSONObject();
        }
    }

    public int length() {
        return mArray.length();
    }
    
    public static String[] toStringArray(final JSONArray jsonArray) {
    	// A null array gives a zero-length result; each entry goes through optString with an
    	// empty-string fallback.
    	if(jsonArray != null) {
    		String[] stringArray = new String[jsonArray.length()];
    		for (int i = 0; i < jsonArray.length(); i++) {
    			stringArray[i] = jsonArray.optString(i, "");
			}
    		return stringArray;
    	}
    	return new String[0];
    }

    @Override
    public String toString() {
        return mArray.toString();
    }

}
