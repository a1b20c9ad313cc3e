/*
 * Turns a JSON person record into one display name built from "firstName" and "lastName", and
 * rejects records that have neither. Equality and hashing use only that name, so two records that
 * produce the same text are equal.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.utils.Functions;

import org.json.JSONException;
import org.json.JSONObject;

public class ItvPersonObject {
	
    public final String name;

    public ItvPersonObject(final JSONObject what) throws JSONException {
        if (what == null) {
            throw new JSONException("Cannot construct ItvPersonObject from null JSON");
        }
        // The null fallback lets the checks below tell a missing key apart from a present one.
        final String firstName = what.optString("firstName", null);
        final String lastName = what.optString("lastName", null);
        // For example, "Ada" and "Lee" give "Ada Lee"; only "Lee" gives "Lee"; neither throws
        // below.
        if (firstName != null && lastName != null) {
            name = firstName + " " + lastName;
        } else if (firstName != null) {
            name = firstName;
        } else if (lastName != null) {
            name = lastName;
        } else {
            throw new JSONException("Cannot have person without a name");
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ItvPersonObject that = (ItvPersonObject) o;

        return Functions.equals(this.name, that.name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
