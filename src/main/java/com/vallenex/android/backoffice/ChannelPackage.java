/*
 * Holds a channel package's id and name read from JSON, with equality and hashing by id alone, and
 * collects the ids of a session customer's subscribed packages into a JSON array.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.backoffice.session.SessionDataManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelPackage  {
    protected final String id;
    protected final String name;

    public ChannelPackage(JSONObject obj) {
        // optString gives an empty string for a missing key, so packages lacking an id all compare
        // equal.
        this.id = obj.optString("id");
        this.name = obj.optString("name");
    }


    /**
     * Returns an empty array when sdm is null; otherwise ids follow the customer result's list
     * order, duplicates included.
     */
    public static JSONArray getIdList(SessionDataManager sdm) {
        final JSONArray list = new JSONArray();
        if (sdm != null) {
            List<ChannelPackage> packages = sdm.getCustomerResult().getChannelPackageList();
            for (int i = 0; i < packages.size(); i++) {
                list.put(packages.get(i).getId());
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof ChannelPackage) {
            return this.id.equals(((ChannelPackage)object).id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
