/*
 * Holds a video asset, its season and its list of sourced programme objects together in one
 * mutable object. The constructor and the setters store the given references as they are, with no
 * copying or null checks. The getters therefore return exactly what was last set, including null
 * or a list the caller still changes.
 */
package com.vallenex.android.backoffice.tv;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.VideoDetails;

import java.util.List;

/**
 * Data object which holds an asset together with its season and source list
 */
public class TvInfoBundleObject {

    private VideoDetails asset;
    private CommonInfo season;
    private List<ItvSourcedProgramObject> sourceList;

    public TvInfoBundleObject(VideoDetails asset, CommonInfo season,
            List<ItvSourcedProgramObject> sourceList) {
        this.asset = asset;
        this.season = season;
        this.sourceList = sourceList;
    }

    public VideoDetails getAsset() {
        return asset;
    }

    public void setAsset(VideoDetails asset) {
        this.asset = asset;
    }

    public CommonInfo getSeason() {
        return season;
    }

    public void setSeason(CommonInfo season) {
        this.season = season;
    }

    public List<ItvSourcedProgramObject> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<ItvSourcedProgramObject> sourceList) {
        this.sourceList = sourceList;
    }

}
