/*
 * Episodic forwards the EpisodicUnit accessors to a separate EpisodicUnit object, so a class
 * holding season data only has to store that unit and return it from getEpisodicUnit. Every
 * default below calls getEpisodicUnit() first, so the unit must be set to a non-null value before
 * any of them is used. hasSeriesRecording builds on the forwarded series id to check a list of
 * scheduled recordings.
 */
package com.vallenex.android.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.vallenex.android.remotescheduler.ScheduleBrowse;

import java.util.List;

/** Generic episodic item. When put on object holding season data, exposes methods for object's own proper field, thus avoiding repetitive methods elsewhere,
 * i.e. episode number, season number
 */
public interface Episodic extends EpisodicUnit {

    @Override
    default String getSeasonEpisodeString(Context context) {
        return getEpisodicUnit().getSeasonEpisodeString(context);
    }

    @Override
    default String getEpisodeTitle() {
        return getEpisodicUnit().getEpisodeTitle();
    }

    @Override
    default void setEpisodeTitle(String episodeTitle) {
        getEpisodicUnit().setEpisodeTitle(episodeTitle);
    }

    @Override
    default int getEpisodeNumber() {
        return getEpisodicUnit().getEpisodeNumber();
    }

    @Override
    default int getSeasonNumber() {
        return getEpisodicUnit().getSeasonNumber();
    }

    @Override
    default String getEpisodeSeriesId() {
        return getEpisodicUnit().getEpisodeSeriesId();
    }

    @Override
    default String getEpisodeSeasonId() {
        return getEpisodicUnit().getEpisodeSeasonId();
    }

    /**
     * Returns false when this item's series id is null or empty, when the list is null, or when no
     * entry matches. Entries with a null series id are skipped, and the match is an exact equals.
     * For example, own id "S1" with a list of series ids [null, "S2", "S1"] returns true at the
     * third entry.
     */
    default boolean hasSeriesRecording(List<ScheduleBrowse> list) {
        if (!TextUtils.isEmpty(getEpisodeSeriesId())) {
            if (list != null) {
                for (ScheduleBrowse scheduleBrowse : list) {
                    if (scheduleBrowse.getSeriesId() != null && scheduleBrowse.getSeriesId().equals(getEpisodeSeriesId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    EpisodicUnit getEpisodicUnit();

    void setEpisodicUnit(EpisodicUnit episodicUnit);
}
