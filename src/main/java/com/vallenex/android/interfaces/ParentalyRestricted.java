/*
 * Forwards each of the eight non-Parcelable methods of ParentallyRestrictedUnit to a held unit. An
 * implementer therefore only stores the unit, and every restriction, rating and adult query is
 * answered by that unit.
 */
package com.vallenex.android.interfaces;

import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.constants.ItvObjectType;

/** An object that can be parentally restricted, delegating to its restriction unit.
 */
public interface ParentalyRestricted extends ParentallyRestrictedUnit {

    @Override
    default ParentalControlManager.AssetParentalData getRatingData() {
        return getParentallyRestrictedUnit().getRatingData();
    }

    @Override
    default ItvObjectType getType() {
        return getParentallyRestrictedUnit().getType();
    }

    @Override
    default ParentalControlManager.Response getParentalResponseObject() {
        return getParentallyRestrictedUnit().getParentalResponseObject();
    }

    @Override
    default boolean isRestricted() {
        return getParentallyRestrictedUnit().isRestricted();
    }

    /**
     * The unit declares IS_ADULT = 1, NON_ADULT = 2 and UNKNOWN = 3, which are the values this int
     * can be compared against.
     */
    @Override
    default int getAdult() {
        return getParentallyRestrictedUnit().getAdult();
    }

    /**
     * This is a separate call from isRestricted, and the two answers come from the unit
     * independently.
     */
    @Override
    default boolean isMarkedAsRestricted() {
        return getParentallyRestrictedUnit().isMarkedAsRestricted();
    }

    @Override
    default String getRating() {
        return getParentallyRestrictedUnit().getRating();
    }

    @Override
    default boolean isAdultOrRatingIsAdult() {
        return getParentallyRestrictedUnit().isAdultOrRatingIsAdult();
    }

    /**
     * Every default above dereferences this result, so it must be non-null before any of them is
     * called.
     */
    ParentallyRestrictedUnit getParentallyRestrictedUnit();

    /**
     * Nothing is cached here, so replacing the unit changes the result of all eight forwards at
     * once.
     */
    void setParentallyRestrictedUnit(ParentallyRestrictedUnit parentallyRestrictedUnit);
}
