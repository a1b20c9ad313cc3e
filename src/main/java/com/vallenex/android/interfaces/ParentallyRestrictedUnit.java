package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.constants.ItvObjectType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Patterned unit describing an object that can be parentally restricted.
 */
public interface ParentallyRestrictedUnit extends Parcelable {

    /**
     * Key names for the restriction fields; they use the "ParentalyRestricted." prefix as spelled
     * here.
     */
    String RATING_DATA_CALCULATE_RESTRICTED = "ParentalyRestricted.rating_data_calculate_restricted";
    String RATING_DATA = "ParentalyRestricted.rating_data";
    String TYPE = "ParentalyRestricted.type";
    String ADULT = "ParentalyRestricted.adult";

    /**
     * Returns parental data with ratings information.
     * @return parental data with ratings information or null.
     */
    ParentalControlManager.AssetParentalData getRatingData();

    /**
     * Returns the type of the object.
     * @return the object type.
     */
    ItvObjectType getType();

    /**
     * Returns parental response data whether the asset is restricted.
     * @return an object with parental information or null.
     */
    ParentalControlManager.Response getParentalResponseObject();

    /**
     * Whether parental control restricts this object.
     */
    boolean isRestricted();

    /**
     * One of IS_ADULT, NON_ADULT or UNKNOWN.
     */
    int getAdult();

    /**
     * Returns boolean flag of whether the object is marked as "restricted".
     * @return true if marked as restricted.
     */
    boolean isMarkedAsRestricted();

    @Retention(RetentionPolicy.SOURCE)
    @interface Adult{}

    /**
     * Adult flag values: 1 adult, 2 not adult, 3 not known.
     */
    int IS_ADULT = 1;
    int NON_ADULT = 2;
    int UNKNOWN = 3;
    String getRating();

    /**
     * True when the object is flagged adult or its rating counts as adult.
     */
    boolean isAdultOrRatingIsAdult();
}
