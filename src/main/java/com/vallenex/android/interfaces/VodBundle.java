/*
 * Wraps a VodBundleUnit and forwards reads and writes of both the contents list and the playable
 * to getVodBundleUnit(). setVodBundleUnit must be called before any of these defaults.
 */
package com.vallenex.android.interfaces;

import java.util.List;

public interface VodBundle extends
        VodBundleUnit {

    @Override
    default void setContents(List<CommonInfo> assets) {
        getVodBundleUnit().setContents(assets);
    }

    @Override
    default List<CommonInfo> getContents() {
        return getVodBundleUnit().getContents();
    }

    @Override
    default void setPlayable(Playable playable) {
        getVodBundleUnit().setPlayable(playable);
    }

    @Override
    default Playable getPlayable() {
        return getVodBundleUnit().getPlayable();
    }

    VodBundleUnit getVodBundleUnit();

    void setVodBundleUnit(VodBundleUnit vodbundleUnit);

}
