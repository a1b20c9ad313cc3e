/*
 * Three String accessors for a person's birth date, birth place and description. The date is a
 * String, not a parsed type.
 */
package com.vallenex.android.interfaces;

public interface PersonDetails {
    String getDateOfBirth();
    String getPlaceOfBirth();
    String getDescription();
}
