/*
 * Holds the playable copy, sub-object and integer play mode passed to its constructor and returns
 * them through getters. There are no setters, so the fields keep their constructed references.
 */
package com.vallenex.android.analytics;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayableCopy;

public class AnalyticsBundle {

    private PlayableCopy playable;
    private CommonInfo subObject;
    private int playMode;

    public AnalyticsBundle(PlayableCopy playable, CommonInfo subObject, int playMode) {
        super();
        this.playable = playable;
        this.subObject = subObject;
        this.playMode = playMode;
    }

    public PlayableCopy getPlayable() {
        return playable;
    }

    public CommonInfo getSubObject() {
        return subObject;
    }

    public int getPlayMode() {
        return playMode;
    }

}
