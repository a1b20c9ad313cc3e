/*
 * Declares a Parcelable bundle holding a list of CommonInfo items and one Playable, each with a
 * getter and a setter.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import java.util.List;

public interface VodBundleUnit extends
        Parcelable {

    void setContents(List<CommonInfo> assets);

    List<CommonInfo> getContents();

    void setPlayable(Playable playable);

    Playable getPlayable();
}
