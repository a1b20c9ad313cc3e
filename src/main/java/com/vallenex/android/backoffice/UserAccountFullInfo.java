/*
 * Builds the full user account from server JSON on top of UserAccountObject, adding the pin, the
 * login-required flag, a parental-control default and an optional spending limit.
 * toServerJsonObject writes the last two back, and equals compares them along with the base
 * fields. A static helper maps TV rating flag keys to one-letter codes.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.ItvRating;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountFullInfo extends UserAccountObject {
    public static final String TV_RATING_FLAG_S = "sexRating";
    public static final String TV_RATING_FLAG_L = "language";
    public static final String TV_RATING_FLAG_D = "suggestiveDialog";
    public static final String TV_RATING_FLAG_V = "violence";
    public static final String TV_RATING_FLAG_F = "fantasyViolence";
    public static final String TV_RATING_FLAG_BLOCK_UNRATED = "blockUnrated";
    private static final String PARENTAL_CONTROL_DEFAULT_KEY = "parentalControlDefault";
    public static final String CUSTOMER_SPENDING_LIMIT = "customerSpendingLimit";
    private boolean parentalControlDefault;
    private Double customerSpendingLimit;

    /**
     * Builds a new map on each call, linking five rating keys to one-letter codes; the
     * blockUnrated key has no entry.
     */
    public static Map<String, String> getAllFlagsAsMap() {
        Map<String, String> map = new HashMap<>();
        map.put(TV_RATING_FLAG_S, "S");
        map.put(TV_RATING_FLAG_L, "L");
        map.put(TV_RATING_FLAG_D, "D");
        map.put(TV_RATING_FLAG_V, "V");
        map.put(TV_RATING_FLAG_F, "F");
        return map;
    }
    
    public UserAccountFullInfo(JSONObject json, List<ItvRating> packageRatings) throws JSONException {
        super(json, true);

        if (json.has("accountPin")) {
            // Fills the pin field inherited from UserAccountObject, and only when the key is
            // present.
            pin = json.getString("accountPin");
        }

        if (json.has("accountLoginRequired")) {
            setLoginRequired(json.optBoolean("accountLoginRequired"));
        }

        // getBoolean throws JSONException when the key is missing or not boolean, so construction
        // fails without it.
        parentalControlDefault = json.getBoolean(PARENTAL_CONTROL_DEFAULT_KEY);

        try {
            // getDouble throws when the key is absent or not numeric; the catch turns both cases
            // into a null limit.
            customerSpendingLimit = json.getDouble(CUSTOMER_SPENDING_LIMIT);
        } catch (JSONException e) {
            // Throws exception if no customer spending limit. ok
            customerSpendingLimit = null;
        }
    	
    }

    @Override
    public JSONObject toServerJsonObject(String version) throws JSONException {
        JSONObject json = super.toServerJsonObject(version);

        json.put(PARENTAL_CONTROL_DEFAULT_KEY, parentalControlDefault);
        // With org.json, putting a null value removes the key, so an account without a limit sends
        // no customerSpendingLimit.
        json.put(CUSTOMER_SPENDING_LIMIT, customerSpendingLimit);

        return json;
    }

    public boolean getParentalControlDefault() {
        return parentalControlDefault;
    }

    public void setParentalControlDefault(boolean parentalControlDefault) {
        this.parentalControlDefault = parentalControlDefault;
    }

    public void setCustomerSpendingLimit(Double customerSpendingLimit) {
        this.customerSpendingLimit = customerSpendingLimit;
    }

    public Double getCustomerSpendingLimit() {
        return customerSpendingLimit;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof UserAccountFullInfo)) return false;

        UserAccountFullInfo otherUserAccount = (UserAccountFullInfo)other;

        // Objects.equals lets two accounts that both lack a spending limit match on that field.
        return super.equals(other)
                && otherUserAccount.parentalControlDefault == this.parentalControlDefault
                && Objects.equals(otherUserAccount.customerSpendingLimit, this.customerSpendingLimit)
        ;
    }
}
