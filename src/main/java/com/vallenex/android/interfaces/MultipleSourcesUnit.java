/*
 * Contract that returns ItvSourcedProgramObject entries for requested Source kinds, and sets
 * fields shared across all sources.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import com.vallenex.android.ItvCommonObject;
import com.vallenex.android.backoffice.tv.ItvSourcedProgramObject;

import java.util.List;

/** This is where all multiple source data come
 */

public interface MultipleSourcesUnit extends Parcelable {

    String SOURCES = "MultipleSourcesUnit.sources";

    /**
     * The request is varargs, so callers may pass zero or more kinds. What an empty request
     * returns is up to the implementation.
     */
    ItvSourcedProgramObject[] getSources(MultipleAvailableSources.Source... request);

    void setCommonSourcesFields(String programmeNumId, List<ItvCommonObject.Image> images);

}
