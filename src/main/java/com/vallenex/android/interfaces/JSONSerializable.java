/*
 * Lets an object render itself as a JSONObject. Callers must handle the checked JSONException.
 */
package com.vallenex.android.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface JSONSerializable {
    JSONObject toJSON() throws JSONException;
}
