/*
 * Adds the Source kinds and the MainSource contract to the sources unit, along with accessors for
 * a held MultipleAvailableSourcesUnit. Unlike Episodic or Genre, it defines no default forwarding,
 * so implementers must still supply getAvailableSources and getMainSource.
 */
package com.vallenex.android.interfaces;

import android.os.Parcelable;

import java.util.List;

public interface MultipleAvailableSources extends MultipleAvailableSourcesUnit {

    /**
     * These are the kinds reported by getAvailableSources and requested from
     * MultipleSourcesUnit.getSources.
     */
    enum Source {
        LIVE_TV,
        FUTURE_LIVE_TV,
        CATCHUP_TV,
        RECORDINGS,
        UNKNOWN;
    }

    interface MainSource extends TimedUnit, Parcelable {
        String getChannelId();

        void setChannelId(String channelId);

        long getExpiresDateTime();

        boolean isCatchupEnabled();

        /**
         * This overload answers for a given moment in milliseconds rather than using no argument.
         */
        boolean isCatchupEnabled(long dateTimeMillis);

        int getBookmarkPosition();

        void setBookmarkPosition(int bookmarkPosition);

        String getContentId();

        void setStartDateTime(long startDateTime);

        List<PlayableResource> getPlayableResources();
    }

    MultipleAvailableSourcesUnit getMultipleAvailableSourcesUnit();

    void setMultipleAvailableSourcesUnit(MultipleAvailableSourcesUnit multipleAvailableSourcesUnit);
}
