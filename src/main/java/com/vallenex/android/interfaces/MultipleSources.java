package com.vallenex.android.interfaces;

/**
 * An object that supports multiple sources.
 */

public interface MultipleSources extends MultipleAvailableSources, MultipleSourcesUnit {

    /**
     * The unit that holds the sourced program data for this object.
     */
    MultipleSourcesUnit getMultipleSourcesUnit();

    void setMultipleSourcesUnit(MultipleSourcesUnit multipleSourcesUnit);
}
