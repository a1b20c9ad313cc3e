/*
 * Exposes accessors for a held NumberedItemUnit, but adds no default forwarding, so implementers
 * still write getNumber and getNumberAsString.
 */
package com.vallenex.android.interfaces;

/**
 * Generic program specifics representation
 */
public interface NumberedItem extends NumberedItemUnit {

    NumberedItemUnit getNumberedItemUnit();

    void setNumberedItemUnit(NumberedItemUnit numberedItemUnit);

}
